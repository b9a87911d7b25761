/*
 * Runs frame animations: rend sets an animation-list resource as an ImageView background, and
 * build hands back that background so it can be started.
 */
package cc.zuv.android.widget.animrender;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * 帧动画执行类
 * 
 * 
 */
public class AniFrame {

	public void rend(ImageView imageview, int resid) {
		imageview.setBackgroundResource(resid);
	}

	/**
	 * 对frame动画的处理，如果需要使用一定在这个方法里
	 */
	public AnimationDrawable build(ImageView imageview) {
		// The cast throws ClassCastException unless the view's background is already an
		// AnimationDrawable, for example after rend.
		return (AnimationDrawable) imageview.getBackground();
	}
}
