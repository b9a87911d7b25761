/*
 * Per-row view type and layout choices that ZuvMultiAdapter delegates to.
 */
package cc.zuv.android.ui.adapter;

public interface ZuvMultiAdapterSupport<T> {

	int getViewTypeCount();

	int getItemViewType(final int position, final T item);

	int getLayoutId(final int position, final T item);
}
