package cc.zuv.android.ui.compent;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Wraps a horizontal ProgressBar whose range is 0 to 100; getView gives it to a layout.
 */
public class UIProgressBar {
    private static final int MAX_VALUE=100;
    private ProgressBar m_progress;

    public UIProgressBar(Context context) {
	  m_progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
	  m_progress.setMax(MAX_VALUE);
    }

	/**
	 * Values above 100 are clamped by ProgressBar to the maximum.
	 */
	public void process(int pos) {
		m_progress.setProgress(pos);
	}

	public ProgressBar getView() {
		return m_progress;
	}

	public void show() {
		m_progress.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the bar's space in the layout, unlike GONE.
		m_progress.setVisibility(View.INVISIBLE);
	}
}
