/*
 * Loading indicator that inflates a layout with a ProgressBar and a tip TextView, then exposes tip
 * text, click handling, a custom spinner image, and show/hide. Every constructor stores the
 * context before initView, because inflation uses it.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.widget.R;

/**
 * 自定义loadingview,效果为image左右显示tips文本
 * 
 * 个性化图片可在ui代码中调用setIndeterminateDrawable
 * 
 */
public class CLoadingProg extends RelativeLayout implements ILoadingView {

	private Context _context;
	private ProgressBar _progbar;
	private TextView _textview;

	public CLoadingProg(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public CLoadingProg(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	public CLoadingProg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(_context).inflate(R.layout.common_loading_prog, CLoadingProg.this);
		_progbar = (ProgressBar) findViewById(R.id.pb_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
	}

	/**
	 * 对内部组建直接设置事件
	 * 
	 * @param listener
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		// The listener goes to both inner views rather than to this layout, so a click on empty
		// space between them is not delivered.
		_progbar.setOnClickListener(listener);
		_textview.setOnClickListener(listener);
	}

	/**
	 * 设置Loading下边的提示语
	 * 
	 * @param resid
	 */
	public void setText(int resid) {
		_textview.setText(resid);
	}

	public void setText(String msg) {
		_textview.setText(msg);
	}

	/**
	 * 这个用来个性化设置，提供质量较好的图片即可
	 * 
	 * @param resid
	 */
	public void setIndeterminateDrawable(int resid) {
		// Height is 30 dp converted by WinMan.dip2px, and width keeps the drawable's aspect ratio.
		// Example: a 60 px height and a 40x20 intrinsic image give a width of 60*40/20 = 120.
		// Multiplying first limits integer truncation. The drawable must report a positive
		// intrinsic height.
		int dp_height = 30;
		Drawable d = getResources().getDrawable(resid);
		int height = new WinMan(_context).dip2px(dp_height);
		int width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
		d.setBounds(0, 0, width, height);
		_progbar.setIndeterminateDrawable(d);
	}

	/**
	 * 隐藏
	 */
	@Override
	public void hide() {
		// GONE also removes the view from layout, unlike INVISIBLE.
		setVisibility(GONE);
	}

	/**
	 * 显示
	 */
	@Override
	public void show() {
		setVisibility(VISIBLE);
	}

}
