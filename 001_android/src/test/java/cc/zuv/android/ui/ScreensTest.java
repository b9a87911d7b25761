/*
 * Checks the base screens an app extends. Each activity type runs prev, find, bind, rend and post
 * on creation, saves and restores state around a pause, reruns post on resume when asked, finishes
 * on the EVENT_APP_QUIT broadcast and calls _destroy last. ViewRenderFragment pages run the same
 * creation steps and state hooks. The subclasses here only log their hooks into calls and hooks,
 * which every screen and page shares. lifecycle runs one sequence against each activity type; the
 * other tests cover the referer extra, the fragment helpers, the progress bar and toast.
 */
package cc.zuv.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.zuv.android.ui.compent.UIProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The base screens, each subclassed as an app would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Static so that screens the runner builds with no-argument constructors still write to them;
	 * each check that reads them clears them first.
	 */
	static final List<String> calls = new ArrayList<String>();
	static final List<String> hooks = new ArrayList<String>();

	/**
	 * Each screen class logs its hooks and does nothing else, so the lists show only what the base
	 * class calls.
	 */
	public static class AppCompatScreen extends ViewRenderAppCompatActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add("save"); }
		protected void on_restore_state() { hooks.add("restore"); }
		/**
		 * Lets the referer test read _referer_ from the screen it starts.
		 */
		String referer() { return _referer_; }
	}

	public static class CommonScreen extends ViewRenderCommonActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add("save"); }
		protected void on_restore_state() { hooks.add("restore"); }
		String referer() { return _referer_; }
	}

	public static class FragmentScreen extends ViewRenderFragmentActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add("save"); }
		protected void on_restore_state() { hooks.add("restore"); }
	}

	public static class ListScreen extends ViewRenderListActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add("save"); }
		protected void on_restore_state() { hooks.add("restore"); }
	}

	public static class PreferenceScreen extends ViewRenderPreferenceActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add("save"); }
		protected void on_restore_state() { hooks.add("restore"); }
	}

	public static class Page extends ViewRenderFragment {
		final String name;

		/**
		 * The public no-argument constructor lets the fragment manager recreate the page under the
		 * name page.
		 */
		public Page() {
			this("page");
		}

		Page(String name) {
			this.name = name;
		}

		/**
		 * An empty FrameLayout is enough because only the order of callbacks is checked.
		 */
		public View create_view(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new FrameLayout(inflater.getContext());
		}

		public void prev(Bundle state) { calls.add(name + ".prev"); }
		public void find() { calls.add(name + ".find"); }
		public void bind() { calls.add(name + ".bind"); }
		public void rend() { calls.add(name + ".rend"); }
		public void post() { calls.add(name + ".post"); }
		public void _destroy() { }
		public void cancel_loaddata() { }
		protected void on_save_state() { hooks.add(name + ".save"); }
		protected void on_restore_state() { hooks.add(name + ".restore"); }
	}

	/**
	 * The order in which every screen and page runs its hooks on creation.
	 */
	private static final List<String> CREATE = Arrays.asList("prev", "find", "bind", "rend", "post");

	/** Lifecycle, refresh on resume, the quit event and destroy, the same for each screen. */
	private static <A extends Activity & IViewRender> A lifecycle(Class<A> type) {
		// The shared lists are cleared so that each screen type is counted from its own start.
		calls.clear();
		hooks.clear();
		// setup drives create, start and resume, which must log exactly the five creation steps.
		ActivityController<A> controller = Robolectric.buildActivity(type).setup();
		assertEquals(type.getSimpleName(), CREATE, calls);
		// Without the refresh flag, a pause and resume reruns none of them.
		controller.pause().resume();
		assertEquals(type.getSimpleName(), CREATE, calls);
		// state is saved when the screen pauses and restored when it comes back
		assertEquals(type.getSimpleName(), Arrays.asList("restore", "save", "restore"), hooks);
		// With the flag set, the next resume adds exactly one call, post, for 6 in all.
		controller.get().setRefreshUiOnResume(true);
		controller.pause().resume();
		assertEquals(type.getSimpleName(), "post", calls.get(calls.size() - 1));
		assertEquals(6, calls.size());

		// the app's own events are taken from no other app
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction("EVENT_APP_QUIT")) {
				assertEquals(type.getSimpleName(), Context.RECEIVER_NOT_EXPORTED, wrapper.flags);
			}
		}
		// The broadcast plus an idle looper are enough to make the screen finish.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("EVENT_APP_QUIT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(type.getSimpleName(), controller.get().isFinishing());
		controller.pause().stop().destroy();
		// _destroy runs once the controller reaches destroy.
		assertEquals("destroy", calls.get(calls.size() - 1));
		return controller.get();
	}

	@Test
	public void eachScreenRunsTheLifecycleAndQuitsOnTheQuitEvent() {
		lifecycle(AppCompatScreen.class);
		lifecycle(CommonScreen.class);
		lifecycle(FragmentScreen.class);
		lifecycle(ListScreen.class);
		lifecycle(PreferenceScreen.class);
	}

	@Test
	public void startActivityPutsTheRefererTheNextScreenReads() {
		CommonScreen first = Robolectric.buildActivity(CommonScreen.class).setup().get();
		// startActivity on a screen adds EXTRA_REFERER with the screen's own class name to the
		// intent.
		first.startActivity(new Intent(first, AppCompatScreen.class));
		Intent started = shadowOf(first).getNextStartedActivity();
		assertEquals(CommonScreen.class.getName(), started.getStringExtra(IViewRender.EXTRA_REFERER));
		// Built from that intent, the next screen reads the extra into _referer_.
		AppCompatScreen next = Robolectric.buildActivity(AppCompatScreen.class, started).setup().get();
		assertEquals(CommonScreen.class.getName(), next.referer());
	}

	@Test
	public void fragmentHelpersReplaceFindShowAndHide() {
		ActivityController<AppCompatScreen> controller = Robolectric.buildActivity(AppCompatScreen.class).setup();
		AppCompatScreen screen = controller.get();
		// Cleared after setup so that only the page's calls and the later pause and resume hooks
		// are counted.
		calls.clear();
		hooks.clear();
		Page page = new Page("a");
		// The transaction is run at once with executePendingTransactions so that the lookups below
		// see the page.
		screen.replaceFragment(android.R.id.content, page, "a");
		screen.getSupportFragmentManager().executePendingTransactions();
		assertSame(page, screen.findFragmentByTag("a"));
		assertSame(page, screen.findFragmentById(android.R.id.content));
		assertEquals(Arrays.asList("a.prev", "a.find", "a.bind", "a.rend", "a.post"), calls);
		controller.pause().resume();
		// The page restores when it is added; on pause it saves before its activity does, and on
		// resume the activity restores before the page.
		assertEquals(Arrays.asList("a.restore", "a.save", "save", "restore", "a.restore"), hooks);

		screen.hideFragment(page);
		screen.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page.isHidden());
		screen.showFragment(page);
		screen.getSupportFragmentManager().executePendingTransactions();
		assertFalse(page.isHidden());

		// FragmentScreen offers the same helper; b.post shows that its page was created there.
		FragmentScreen host = Robolectric.buildActivity(FragmentScreen.class).setup().get();
		Page other = new Page("b");
		host.replaceFragment(android.R.id.content, other, "b");
		host.getSupportFragmentManager().executePendingTransactions();
		assertSame(other, host.findFragmentByTag("b"));
		assertTrue(calls.contains("b.post"));
	}

	@Test
	public void progressBarShowsItsValue() {
		UIProgressBar bar = new UIProgressBar(RuntimeEnvironment.getApplication());
		bar.process(40);
		bar.show();
		// The value set with process before show is the one the shown bar displays.
		assertEquals(40, bar.getView().getProgress());
	}

	@Test
	public void toastShowsAMessageAndDropsAnEmptyOne() {
		CommonScreen screen = Robolectric.buildActivity(CommonScreen.class).setup().get();
		screen.toast("saved");
		// Idling runs any pending main-thread work before the toasts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		screen.toast("");
		shadowOf(Looper.getMainLooper()).idle();
		// The empty message shows no toast, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
