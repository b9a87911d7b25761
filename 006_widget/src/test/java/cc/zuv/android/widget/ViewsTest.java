/*
 * Exercises the widget module's title bar, loading and message views, toast and link text on a
 * plain Robolectric activity at mdpi, where one dp is one pixel, so the pixel sizes in the asserts
 * are fixed. Each test builds a widget, calls its setters and clicks its child views found by id.
 * Every click listener comes from click and appends its name to one shared list. A single string
 * assert can therefore check both which listeners fired and in what order.
 */
package cc.zuv.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zuv.android.widget.linktext.CLinkText;
import cc.zuv.android.widget.loadview.CLoadingProg;
import cc.zuv.android.widget.loadview.CMessageToast;
import cc.zuv.android.widget.loadview.CMessageView;
import cc.zuv.android.widget.titlebar.CTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class ViewsTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own started activity
	 * and an empty click list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * Returns a listener that records name in clicks on each click; a listener set on two views
	 * adds its name twice.
	 */
	private View.OnClickListener click(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void titleBar() {
		CTitleBar bar = new CTitleBar(activity);
		activity.setContentView(bar);
		bar.setTitleText("Inbox");
		bar.setBtnLeft(android.R.drawable.ic_menu_revert, "Back");
		bar.setBtnRight("Edit");
		bar.setBtnRightImage(android.R.drawable.ic_menu_edit, true);
		bar.setBtnLeftOnclickListener(click("left"));
		bar.setBtnRightOnclickListener(click("right"));
		assertEquals("Inbox", text(bar, R.id.title_center_txt));
		assertEquals("Back", text(bar, R.id.title_left_btn));
		Drawable left = ((TextView) bar.findViewById(R.id.title_left_btn)).getCompoundDrawables()[0];
		// The bar bounds the left button's icon to 20 px high here, whatever the intrinsic size of
		// the system drawable.
		assertEquals(20, left.getBounds().height());
		// Index 2 of the compound drawables is the right one (left, top, right, bottom), where
		// setBtnRightImage put the icon.
		assertNotNull(((TextView) bar.findViewById(R.id.title_right_btn)).getCompoundDrawables()[2]);
		bar.findViewById(R.id.title_left_btn).performClick();
		bar.findViewById(R.id.title_right_btn).performClick();
		assertEquals("[left, right]", clicks.toString());

		// After these arguments the single center title and the left button are gone and the
		// two-part title is shown.
		bar.setTwinVisibility(View.GONE, View.VISIBLE);
		bar.setTitleSubLeft("Mine");
		bar.setTitleSubRight("All");
		assertEquals(View.GONE, bar.findViewById(R.id.title_center_txt).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.title_center_twin_layout).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.title_left_btn).getVisibility());
		assertEquals("All", bar.getTitleSubRight().getText().toString());
		// setVisibility with two arguments brings the single title back and hides the two-part
		// layout again.
		bar.setVisibility(View.VISIBLE, View.VISIBLE);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.title_center_txt).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.title_center_twin_layout).getVisibility());

		PopupWindow popup = new PopupWindow(new TextView(activity), 100, 100);
		// setPopWindow toggles: the first call shows the popup with the bar's enter/exit style,
		// and the same call again dismisses it.
		bar.setPopWindow(popup, bar);
		assertTrue(popup.isShowing());
		assertEquals(R.style.zuv_anim_pop_enterexit, popup.getAnimationStyle());
		bar.setPopWindow(popup, bar);
		assertFalse(popup.isShowing());

		// destoryView empties every label, including the sub titles, rather than removing the
		// views.
		bar.destoryView();
		assertEquals("", text(bar, R.id.title_center_txt));
		assertEquals("", text(bar, R.id.title_left_btn));
		assertEquals("", bar.getTitleSubLeft().getText().toString());
	}

	@Test
	public void loadingProg() {
		CLoadingProg prog = new CLoadingProg(activity);
		prog.setText("Loading");
		assertEquals("Loading", text(prog, R.id.tv_loading));
		prog.hide();
		assertEquals(View.GONE, prog.getVisibility());
		prog.show();
		assertEquals(View.VISIBLE, prog.getVisibility());
		// A listener set on the whole loading view fires for clicks on both the progress bar and
		// the label, which gives two entries.
		prog.setOnClickListener(click("prog"));
		prog.findViewById(R.id.pb_loading).performClick();
		prog.findViewById(R.id.tv_loading).performClick();
		assertEquals("[prog, prog]", clicks.toString());
		prog.setIndeterminateDrawable(android.R.drawable.ic_popup_sync);
		// The indeterminate drawable is bounded to 30 px high at this density.
		assertEquals(30, ((ProgressBar) prog.findViewById(R.id.pb_loading)).getIndeterminateDrawable().getBounds().height());
	}

	@Test
	public void messageView() {
		CMessageView view = new CMessageView(activity);
		view.setOnRefreshListener(click("reload"));
		view.findViewById(R.id.tv_reload).performClick();
		assertEquals("[reload]", clicks.toString());
		// Three message overloads are covered: text with icon, text alone, and a string resource
		// with icon. The label is read after each one.
		view.message("Nothing here", android.R.drawable.ic_dialog_info);
		assertEquals("Nothing here", text(view, R.id.tv_loading));
		assertEquals(android.R.drawable.ic_dialog_info,
				shadowOf(((ImageView) view.findViewById(R.id.iv_loading)).getDrawable()).getCreatedFromResId());
		view.message("Offline");
		assertEquals("Offline", text(view, R.id.tv_loading));
		view.message(android.R.string.ok, android.R.drawable.ic_dialog_alert);
		assertEquals(activity.getString(android.R.string.ok), text(view, R.id.tv_loading));
		assertEquals(android.R.drawable.ic_dialog_alert,
				shadowOf(((ImageView) view.findViewById(R.id.iv_loading)).getDrawable()).getCreatedFromResId());
		view.hide();
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void messageToastShowsTextAndDropsAnEmptyMessage() {
		CMessageToast toast = new CMessageToast(activity);
		toast.message("Saved");
		// The toast is shown through the main looper, so it is idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
		assertEquals("Saved", shown.getText().toString());
		toast.message("");
		toast.message(null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither an empty string nor a null message with icon 0 shows a toast, so the count stays
		// at 1.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void linkTextIsUnderlinedAndClickable() {
		CLinkText link = new CLinkText(activity);
		link.setText(android.R.string.ok);
		link.setOnClckListener(click("link"));
		TextView url = (TextView) link.findViewById(R.id.tv_url_view);
		assertEquals(activity.getString(android.R.string.ok), url.getText().toString());
		// The label's paint must carry the underline flag set by the widget.
		assertTrue((url.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		url.performClick();
		assertEquals("[link]", clicks.toString());
	}
}
