/*
 * Show/hide contract for loading views, which also inherits ZuvERRCode.
 */
package cc.zuv.android.widget.loadview;

import cc.zuv.android.ZuvERRCode;

public interface ILoadingView extends ZuvERRCode {
	public void hide();

	public void show();
}
