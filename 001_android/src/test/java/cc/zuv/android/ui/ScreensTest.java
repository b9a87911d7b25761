package cc.zuv.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The base screens, each subclassed as an app would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static final List<String> calls = new ArrayList<String>();

	public static class AppCompatScreen extends ViewRenderAppCompatActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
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
	}

	public static class ListScreen extends ViewRenderListActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
	}

	public static class PreferenceScreen extends ViewRenderPreferenceActivity {
		public void prev(Bundle state) { calls.add("prev"); }
		public void find() { calls.add("find"); }
		public void bind() { calls.add("bind"); }
		public void rend() { calls.add("rend"); }
		public void post() { calls.add("post"); }
		public void _destroy() { calls.add("destroy"); }
		public void cancel_loaddata() { }
	}

	public static class Page extends ViewRenderFragment {
		final String name;

		public Page() {
			this("page");
		}

		Page(String name) {
			this.name = name;
		}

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
	}

	private static final List<String> CREATE = Arrays.asList("prev", "find", "bind", "rend", "post");

	/** Lifecycle, refresh on resume, the quit event and destroy, the same for each screen. */
	private static <A extends Activity & IViewRender> A lifecycle(Class<A> type) {
		calls.clear();
		ActivityController<A> controller = Robolectric.buildActivity(type).setup();
		assertEquals(type.getSimpleName(), CREATE, calls);
		controller.pause().resume();
		assertEquals(type.getSimpleName(), CREATE, calls);
		controller.get().setRefreshUiOnResume(true);
		controller.pause().resume();
		assertEquals(type.getSimpleName(), "post", calls.get(calls.size() - 1));
		assertEquals(6, calls.size());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("EVENT_APP_QUIT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(type.getSimpleName(), controller.get().isFinishing());
		controller.pause().stop().destroy();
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
		first.startActivity(new Intent(first, AppCompatScreen.class));
		Intent started = shadowOf(first).getNextStartedActivity();
		assertEquals(CommonScreen.class.getName(), started.getStringExtra(IViewRender.EXTRA_REFERER));
		AppCompatScreen next = Robolectric.buildActivity(AppCompatScreen.class, started).setup().get();
		assertEquals(CommonScreen.class.getName(), next.referer());
	}

	@Test
	public void fragmentHelpersReplaceFindShowAndHide() {
		AppCompatScreen screen = Robolectric.buildActivity(AppCompatScreen.class).setup().get();
		calls.clear();
		Page page = new Page("a");
		screen.replaceFragment(android.R.id.content, page, "a");
		screen.getSupportFragmentManager().executePendingTransactions();
		assertSame(page, screen.findFragmentByTag("a"));
		assertSame(page, screen.findFragmentById(android.R.id.content));
		assertEquals(Arrays.asList("a.prev", "a.find", "a.bind", "a.rend", "a.post"), calls);

		screen.hideFragment(page);
		screen.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page.isHidden());
		screen.showFragment(page);
		screen.getSupportFragmentManager().executePendingTransactions();
		assertFalse(page.isHidden());

		FragmentScreen host = Robolectric.buildActivity(FragmentScreen.class).setup().get();
		Page other = new Page("b");
		host.replaceFragment(android.R.id.content, other, "b");
		host.getSupportFragmentManager().executePendingTransactions();
		assertSame(other, host.findFragmentByTag("b"));
		assertTrue(calls.contains("b.post"));
	}

	@Test
	public void toastShowsAMessageAndDropsAnEmptyOne() {
		CommonScreen screen = Robolectric.buildActivity(CommonScreen.class).setup().get();
		screen.toast("saved");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		screen.toast("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
