package cc.zuv.android.widget.animrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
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
		new AniActivity().rend(activity, next, ZuvAniConfig.SYS_FADE_IN, ZuvAniConfig.SYS_FADE_OUT);
		ShadowActivity shadow = shadowOf(activity);
		assertSame(next, shadow.getNextStartedActivity());
		assertEquals(android.R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(android.R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
		assertTrue(!activity.isFinishing());
		new AniActivity().rend(activity, next, ZuvAniConfig.SYS_SLIDE_IN_LEFT, ZuvAniConfig.SYS_SLIDE_OUT_RIGHT, true);
		assertTrue(activity.isFinishing());
		assertEquals(android.R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void fragmentTransactionsCarryTheirAnimations() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager manager = host.getSupportFragmentManager();
		Fragment first = new Fragment();
		FragmentTransaction trans = new AniFragment().rend(manager, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		trans.add(first, "first").commit();
		manager.executePendingTransactions();
		assertSame(first, manager.findFragmentByTag("first"));
		new AniFragment().rend(manager, android.R.anim.fade_in, android.R.anim.fade_out).remove(first).commit();
		new AniFragment().rendstyle(manager, R.style.zuv_anim_pop_enterexit).add(new Fragment(), "second").commit();
		new AniFragment().rend(manager, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
				android.R.anim.fade_out).add(new Fragment(), "third").commit();
		manager.executePendingTransactions();
		assertEquals(null, manager.findFragmentByTag("first"));
		assertTrue(manager.findFragmentByTag("third") != null);
	}

	@Test
	public void frameElementAndPopupWindow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView image = new ImageView(activity);
		AniFrame frame = new AniFrame();
		frame.rend(image, R.drawable.zuv_test_frames);
		AnimationDrawable frames = frame.build(image);
		assertEquals(2, frames.getNumberOfFrames());

		TextView label = new TextView(activity);
		Animation fade = new AlphaAnimation(0f, 1f);
		new AniElement().rend(label, fade);
		assertSame(fade, label.getAnimation());

		AniPopupWin popupwin = new AniPopupWin();
		PopupWindow popup = popupwin.build(activity, android.R.layout.simple_list_item_1);
		popupwin.rend(popup, activity.getWindow().getDecorView(), Gravity.CENTER, R.style.zuv_anim_pop_enterexit);
		assertTrue(popup.isShowing());
		assertEquals(R.style.zuv_anim_pop_enterexit, popup.getAnimationStyle());
	}
}
