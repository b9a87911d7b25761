/*
 * Contract for a view that offers refresh and load-more actions. Each action reports the View it
 * came from to a registered listener. Boolean flags switch refresh and load-more on or off, and a
 * further flag selects automatic load-more.
 */
package cc.zuv.android.ui;

import android.view.View;

public interface IViewDataLoader {

	public interface OnRefreshListener {
		public void onRefresh(View view);
	}

	public interface OnLoadMoreListener {
		public void onLoadMore(View view);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener);

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

	public void setCanLoadMore(boolean CanLoadMore);

	public boolean isCanLoadMore();

	public void setCanRefresh(boolean CanRefresh);

	public boolean isCanRefresh();

	public void setAutoLoadMore(boolean autoLoadMore);

	public boolean getAutoLoadMore();
}
