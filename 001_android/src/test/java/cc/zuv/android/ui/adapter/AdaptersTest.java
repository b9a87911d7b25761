/*
 * Checks two list adapters: a multi-type adapter that asks a support object for each row's view
 * type and layout, and an expandable adapter that fills group and child rows through
 * ZuvViewHolder. Each test builds its adapter with an anonymous convert override and asks for
 * rows, first with no convertView and then with a used row. It then reads the TextViews back to
 * see which layout was inflated, that the text came from convert, and that a row handed back in is
 * reused rather than inflated again.
 */
package cc.zuv.android.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.zuv.android.ui.viewadapter.ExpendableAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * Each test object gets the application as the context for inflating rows, and one FrameLayout
	 * to pass as the parent of every view call.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(app);

	/** Headers ("#...") use a two-line row, the others a one-line row. */
	static class RowSupport implements ZuvMultiAdapterSupport<String> {
		/**
		 * Must match the number of distinct values getItemViewType returns, here 0 and 1; the
		 * adapter reports this count as its own.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position, String item) {
			// The type is chosen by the first character, so "#Fruit" gives 1 and "apple" gives 0;
			// a null item would throw NullPointerException here.
			return item.startsWith("#") ? 1 : 0;
		}

		public int getLayoutId(int position, String item) {
			// The two-line layout has a text2 view and the one-line layout has not, which is how
			// the test later tells which layout was inflated.
			return item.startsWith("#") ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
		}
	}

	@Test
	public void multiAdapterPicksEachRowsLayoutFromItsSupport() {
		// Position 0 is a header and positions 1 and 2 are plain rows, so both view types are
		// used.
		List<String> rows = Arrays.asList("#Fruit", "apple", "pear");
		// convert only sets text1, which both layouts have, so the header's text2 stays as
		// inflated.
		ZuvMultiAdapter<String> adapter = new ZuvMultiAdapter<String>(app, rows, new RowSupport()) {
			@Override
			public void convert(ZuvViewHolder holder, String item) {
				((TextView) holder.getView(android.R.id.text1)).setText(item);
			}
		};
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(1, adapter.getItemViewType(0));
		// With a null convertView the adapter has to inflate the layout its support names for
		// position 0.
		View header = adapter.getView(0, null, parent);
		assertNotNull(header.findViewById(android.R.id.text2));
		View apple = adapter.getView(1, null, parent);
		assertNull(apple.findViewById(android.R.id.text2));
		assertEquals("apple", ((TextView) apple.findViewById(android.R.id.text1)).getText().toString());

		// The apple row is passed back as the used row; pear has the same view type 0, so the same
		// View comes back with its text rewritten by convert.
		View pear = adapter.getView(2, apple, parent);
		assertSame(apple, pear);
		assertEquals("pear", ((TextView) pear.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void expendableAdapterBuildsGroupAndChildRowsThroughTheViewHolder() {
		// One group with two children; getChildrenCount ignores the group position, since only
		// group 0 is ever asked for.
		final List<String> groups = Arrays.asList("Fruit");
		final List<String> children = Arrays.asList("apple", "pear");
		ExpendableAdapter<String, String> adapter = new ExpendableAdapter<String, String>(app,
				new ExpendableAdapter.ExpendableData<String, String>() {
					public int getGroupCount() {
						return groups.size();
					}

					public String getGroup(int groupPosition) {
						return groups.get(groupPosition);
					}

					public long getGroupId(int groupPosition) {
						return groupPosition;
					}

					public int getChildrenCount(int groupPosition) {
						return children.size();
					}

					public String getChild(int groupPosition, int childPosition) {
						return children.get(childPosition);
					}

					public long getChildId(int groupPosition, int childPosition) {
						return childPosition;
					}
				}, android.R.layout.simple_expandable_list_item_1, android.R.layout.simple_list_item_1) {
			// Group rows use the expandable list layout and child rows the one-line layout, and
			// both of these have text1.
			@Override
			public void group_convert(ZuvViewHolder holder, String group, int groupPosition) {
				((TextView) holder.getView(android.R.id.text1)).setText(group);
			}

			// The child text joins the group and child positions, so "0:pear" shows that both
			// positions reached convert.
			@Override
			public void child_convert(ZuvViewHolder holder, String child, int groupPosition, int childPosition) {
				((TextView) holder.getView(android.R.id.text1)).setText(groupPosition + ":" + child);
			}
		};
		View group = adapter.getGroupView(0, true, null, parent);
		assertEquals("Fruit", ((TextView) group.findViewById(android.R.id.text1)).getText().toString());
		// Child 1 of group 0 is pear, so its row reads 0:pear.
		View child = adapter.getChildView(0, 1, true, null, parent);
		assertEquals("0:pear", ((TextView) child.findViewById(android.R.id.text1)).getText().toString());
		// Passing the pear row back for child 0 returns the same View, now rewritten to 0:apple,
		// which the next line reads through the same reference.
		assertSame(child, adapter.getChildView(0, 0, false, child, parent));
		assertEquals("0:apple", ((TextView) child.findViewById(android.R.id.text1)).getText().toString());
	}
}
