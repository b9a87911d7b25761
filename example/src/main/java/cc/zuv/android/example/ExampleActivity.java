/*
 * Builds the example screen through the hooks of ViewRenderAppCompatActivity. prev sets the
 * layout, and find looks up its title bar, message view and list, so prev must have run before
 * find. bind makes the left title button finish the activity. rend fills in the title, message and
 * a two-type list adapter over FRUITS. The remaining hooks are empty.
 */
package cc.zuv.android.example;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.ui.ViewRenderAppCompatActivity;
import cc.zuv.android.ui.adapter.ZuvMultiAdapter;
import cc.zuv.android.ui.adapter.ZuvMultiAdapterSupport;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.widget.loadview.CMessageView;
import cc.zuv.android.widget.titlebar.CTitleBar;

import java.util.Arrays;
import java.util.List;

/**
 * The example's screen: a title bar, a message and a list of fruits under their kinds.
 */
public class ExampleActivity extends ViewRenderAppCompatActivity {

	/**
	 * The list shows rows in this order, so each kind must come right before its own fruits.
	 * Arrays.asList gives a fixed-size list.
	 */
	static final List<Fruit> FRUITS = Arrays.asList(new Fruit("Berries", true), new Fruit("Strawberry", false),
			new Fruit("Blueberry", false), new Fruit("Citrus", true), new Fruit("Orange", false));

	private CTitleBar titlebar;
	private CMessageView messageview;
	private ListView listview;

	@Override
	public void prev(Bundle savedInstanceState) {
		setContentView(R.layout.example_main);
	}

	@Override
	public void find() {
		titlebar = (CTitleBar) findViewById(R.id.titlebar);
		messageview = (CMessageView) findViewById(R.id.messageview);
		listview = (ListView) findViewById(R.id.list);
	}

	@Override
	public void bind() {
		titlebar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void rend() {
		titlebar.setTitleText(R.string.app_name);
		titlebar.setBtnLeft("Back");
		messageview.message(getString(R.string.example_message));
		// Kinds use view type 1 and the two-line system layout, and fruits use type 0 and the
		// one-line layout. Each type returned must stay below getViewTypeCount, here 2.
		listview.setAdapter(new ZuvMultiAdapter<Fruit>(this, FRUITS, new ZuvMultiAdapterSupport<Fruit>() {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position, Fruit item) {
				return item.isKind() ? 1 : 0;
			}

			@Override
			public int getLayoutId(int position, Fruit item) {
				return item.isKind() ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
			}
		}) {
			@Override
			public void convert(ZuvViewHolder holder, Fruit item) {
				((TextView) holder.getView(android.R.id.text1)).setText(item.isKind() ? "[" + item.getName() + "]" : item.getName());
			}
		});
	}

	/**
	 * post, _destroy and cancel_loaddata have nothing to do on this screen.
	 */
	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
	}

	@Override
	public void cancel_loaddata() {
	}
}
