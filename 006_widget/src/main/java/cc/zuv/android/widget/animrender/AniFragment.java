/*
 * Opens fragment transactions preset with a transition constant, a transition style resource, or
 * custom enter and exit animations, optionally with pop animations as well.
 */
package cc.zuv.android.widget.animrender;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment动画类
 * 
 * 
 */
public class AniFragment {

	/**
	 * Each overload returns an open transaction. The caller must add fragment operations and
	 * commit it, or no animation plays.
	 */
	public FragmentTransaction rend(FragmentManager manager, int transit) {
		return manager.beginTransaction().setTransition(transit);
	}

	public FragmentTransaction rendstyle(FragmentManager manager, int resstyle) {
		return manager.beginTransaction().setTransitionStyle(resstyle);
	}

	public FragmentTransaction rend(FragmentManager manager, int resenter, int resexit) {
		return manager.beginTransaction().setCustomAnimations(resenter, resexit);
	}

	public FragmentTransaction rend(FragmentManager manager, int resenter, int resexit, int respopenter, int respopexit) {
		return manager.beginTransaction().setCustomAnimations(resenter, resexit, respopenter, respopexit);
	}
}
