/*
 * Shows messages through one reusable, centered Toast with a custom layout. Each message call
 * rewrites the text of its single TextView and shows that same toast again.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.widget.R;

public class CMessageToast implements IMessageView {

	private Context _context;
	private Toast toast;
	private TextView content;

	public CMessageToast(Context context) {
		_context = context;
		initalize(context);
	}

	private void initalize(Context context) {
		toast = new Toast(_context);
		View view = LayoutInflater.from(_context).inflate(R.layout.common_message_toast, null, false);
		// The custom layout must contain a TextView with the platform id android.R.id.message, or
		// content stays null.
		content = (TextView) view.findViewById(android.R.id.message);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	@Override
	public void message(String message) {
		// Null or empty text returns without showing anything.
		if (TextUtils.isEmpty(message))
			return;
		content.setText(message);
		toast.show();
	}

	@Override
	public void message(String message, int imageid) {
		if (TextUtils.isEmpty(message))
			return;
		content.setText(message);
		toast.show();
	}

	@Override
	public void message(int textid, int imageid) {
		// This overload has no empty check, and an unknown textid makes getString throw.
		String message = _context.getString(textid);
		content.setText(message);
		toast.show();
	}

	@Override
	public void hide() {
		toast.cancel();
	}

	@Override
	public void show() {
		toast.show();
	}

}
