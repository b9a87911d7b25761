/*
 * A list adapter that lets a ZuvMultiAdapterSupport choose the view type count, each row's view
 * type and its layout id. When no support is set, every override falls back to ZuvAdapter's
 * behaviour, and rows are still bound through the inherited convert.
 */
package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ZuvMultiAdapter<T> extends ZuvAdapter<T> {

	protected ZuvMultiAdapterSupport<T> support;

	public ZuvMultiAdapter(Context context, List<T> _list,
			ZuvMultiAdapterSupport<T> _support) {
		super(context, _list, -1);
		support = _support;
	}

	@Override
	public int getViewTypeCount() {
		if (support != null) {
			return support.getViewTypeCount();
		}
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(final int position) {
		if (support != null) {
			return support.getItemViewType(position, list.get(position));
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		if (support == null) {
			return super.getView(position, convertView, parent);
		}
		// The layout id comes from the support for each row, and the view type reported for that
		// position should match it, because the list only hands back convert views of the same
		// type.
		int layoutid = support.getLayoutId(position, getItem(position));
		ZuvViewHolder viewHolder = ZuvViewHolder.get(context, convertView, parent, layoutid, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}
}
