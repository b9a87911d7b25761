package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a row's view and the child views looked up in it; kept in the row's tag, so a recycled row
 * reuses both.
 */
public class ZuvViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ZuvViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get finds this holder again through the tag when the row is recycled. Anything else that
		// sets the row's tag breaks that cast.
		convertView.setTag(this);
	}

	/** The holder of convertView, or of a row newly inflated from layoutId when there is none. */
	public static ZuvViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// position is not used. A recycled row keeps its old child views, so convert must set
		// every child it shows.
		return (convertView == null) ? new ZuvViewHolder(context, parent, layoutId)
				: (ZuvViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A view id that is not found gives null and is looked up again on each call.
			views.put(viewId, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return convertView;
	}
}
