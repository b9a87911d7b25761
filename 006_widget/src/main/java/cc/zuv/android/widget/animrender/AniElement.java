/*
 * Starts a given Animation directly on a given View, with no other setup.
 */
package cc.zuv.android.widget.animrender;

import android.view.View;
import android.view.animation.Animation;

public class AniElement {
	public void rend(View view, Animation animation) {
		view.startAnimation(animation);
	}
}
