package cc.zuv.android.widget.animrender;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity动画类，collection
 * 
 * 
 */
public class AniActivity {

	/**
	 * 控制activity之前的切换具体逻辑
	 * 
	 * @param Activity
	 *            activity
	 * @param Intent
	 *            intent
	 * @param resenter
	 *            进入动画
	 * @param resexit
	 *            退出动画
	 * @param needfinish
	 *            是否结束当前页面
	 */
	public void rend(Activity activity, Intent intent, int resenter, int resexit, boolean needfinish) {
		// The transition must be overridden after startActivity and finish, or the platform
		// applies its default animation instead.
		activity.startActivity(intent);
		// Finishing here means pressing back will not return to the calling activity.
		if (needfinish) {
			activity.finish();
		}
		activity.overridePendingTransition(resenter, resexit);
	}

	/**
	 * 控制activity之前的切换具体逻辑
	 * 
	 * @param Activity
	 *            activity
	 * @param Intent
	 *            intent
	 * @param resenter
	 *            进入动画
	 * @param resexit
	 *            退出动画
	 */
	public void rend(Activity activity, Intent intent, int resenter, int resexit) {
		// Keeps the calling activity on the back stack.
		rend(activity, intent, resenter, resexit, false);
	}
}
