/*
 * Builds a wrap-content PopupWindow from an inflated layout, then shows it at a gravity position
 * with a chosen animation style.
 */
package cc.zuv.android.widget.animrender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * popupwindow动画实现
 * 
 * 
 */
public class AniPopupWin {
	public void rend(PopupWindow pupupwindow, View parent, int gravity, int styleid) {
		pupupwindow.showAtLocation(parent, gravity, 0, 0);
		// The style is set after showAtLocation, so update() is needed to apply it to a window
		// that is already on screen.
		pupupwindow.setAnimationStyle(styleid);
		pupupwindow.update();
	}

	public PopupWindow build(Context context, int layoutid) {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(layoutid, null);
		return new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
