/*
 * Checks the animrender helpers. AniActivity starts an intent with a pending transition and can
 * finish the caller. AniFragment returns support fragment transactions whose private animation
 * fields are read back by reflection. AniFrame builds a frame animation, AniElement attaches a
 * view animation, and AniPopupWin shows a popup with an animation style.
 */
package cc.zuv.android.widget.animrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.zuv.android.widget.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AnimRenderTest {

	@Test
	public void activityStartsWithTheTransitionAndFinishesWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent next = new Intent("cc.zuv.NEXT");
		// The four-argument form starts next and records the fade pair, but leaves the caller
		// running.
		new AniActivity().rend(activity, next, ZuvAniConfig.SYS_FADE_IN, ZuvAniConfig.SYS_FADE_OUT);
		ShadowActivity shadow = shadowOf(activity);
		assertSame(next, shadow.getNextStartedActivity());
		assertEquals(android.R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(android.R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
		assertTrue(!activity.isFinishing());
		// The trailing true also finishes the calling activity.
		new AniActivity().rend(activity, next, ZuvAniConfig.SYS_SLIDE_IN_LEFT, ZuvAniConfig.SYS_SLIDE_OUT_RIGHT, true);
		assertTrue(activity.isFinishing());
		assertEquals(android.R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
	}

	/** What a transaction was set up with: its transition, transition style and four animations. */
	private static List<Integer> setUp(FragmentTransaction trans) throws Exception {
		List<Integer> values = new ArrayList<Integer>();
		// getDeclaredField looks only at the runtime class itself, so these names must be declared
		// directly on the transaction class that the support library returns.
		for (String name : new String[] { "mTransition", "mTransitionStyle", "mEnterAnim", "mExitAnim", "mPopEnterAnim", "mPopExitAnim" }) {
			Field field = trans.getClass().getDeclaredField(name);
			field.setAccessible(true);
			values.add(field.getInt(trans));
		}
		return values;
	}

	@Test
	public void fragmentTransactionsCarryTheirAnimations() throws Exception {
		FragmentManager manager = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		int in = android.R.anim.fade_in, out = android.R.anim.fade_out;
		int popin = android.R.anim.slide_in_left, popout = android.R.anim.slide_out_right;
		// Each form sets only its own fields and leaves the rest at 0: a transit code, a style,
		// enter/exit, or enter/exit plus pop enter/exit.
		assertEquals(Arrays.asList(FragmentTransaction.TRANSIT_FRAGMENT_FADE, 0, 0, 0, 0, 0),
				setUp(new AniFragment().rend(manager, FragmentTransaction.TRANSIT_FRAGMENT_FADE)));
		assertEquals(Arrays.asList(0, R.style.zuv_anim_pop_enterexit, 0, 0, 0, 0),
				setUp(new AniFragment().rendstyle(manager, R.style.zuv_anim_pop_enterexit)));
		assertEquals(Arrays.asList(0, 0, in, out, 0, 0), setUp(new AniFragment().rend(manager, in, out)));
		assertEquals(Arrays.asList(0, 0, in, out, popin, popout), setUp(new AniFragment().rend(manager, in, out, popin, popout)));
	}

	@Test
	public void frameElementAndPopupWindow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView image = new ImageView(activity);
		AniFrame frame = new AniFrame();
		frame.rend(image, R.drawable.zuv_test_frames);
		// build reads the frames that rend set on the image; the test drawable has two of them.
		AnimationDrawable frames = frame.build(image);
		assertEquals(2, frames.getNumberOfFrames());

		TextView label = new TextView(activity);
		Animation fade = new AlphaAnimation(0f, 1f);
		new AniElement().rend(label, fade);
		// The very animation object passed in is attached to the label, not a copy of it.
		assertSame(fade, label.getAnimation());

		AniPopupWin popupwin = new AniPopupWin();
		PopupWindow popup = popupwin.build(activity, android.R.layout.simple_list_item_1);
		// The popup is shown centered on the decor view with the given animation style.
		popupwin.rend(popup, activity.getWindow().getDecorView(), Gravity.CENTER, R.style.zuv_anim_pop_enterexit);
		assertTrue(popup.isShowing());
		assertEquals(R.style.zuv_anim_pop_enterexit, popup.getAnimationStyle());
	}
}
