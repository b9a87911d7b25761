/*
 * Adapts a List to rows built from one layout. getView reuses or inflates a row through
 * ZuvViewHolder, then hands it to the subclass's convert to fill.
 */
package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows all use one layout; subclasses bind each item in convert.
 */
public abstract class ZuvAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	protected int layoutId;

	public ZuvAdapter(Context context, List<T> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZuvViewHolder holder = ZuvViewHolder.get(context, convertView, parent, layoutId, position);
		// A recycled row still shows its previous item, so convert must set every child view it
		// uses.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ZuvViewHolder holder, T item);
}
