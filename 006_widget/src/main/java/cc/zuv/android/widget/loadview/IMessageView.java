/*
 * Contract for message displays: text from a string or a resource id, an optional image id, plus
 * show and hide.
 */
package cc.zuv.android.widget.loadview;

import cc.zuv.android.ZuvERRCode;

public interface IMessageView extends ZuvERRCode {
	public void message(String message);

	public void message(String message, int imageid);

	public void message(int textid, int imageid);

	public void hide();

	public void show();
}
