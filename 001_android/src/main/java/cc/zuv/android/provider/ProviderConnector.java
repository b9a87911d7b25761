/*
 * Runs a listener-driven load on an AsyncTask. The listener's prepare runs before the work,
 * preload and loading run in the background, and render or cancel run afterwards. Background
 * failures are not thrown out of the task. Each is posted as a Message whose what is the status
 * and whose obj is the text, and a Handler passes it to the listener's error method. The task then
 * still completes with a null result, so render also receives null after error.
 */
package cc.zuv.android.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvERRCode;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.ios.support.provider.ProviderResult;

import java.lang.ref.WeakReference;

public class ProviderConnector<T extends ProviderResult> extends AsyncTask<Object, Void, T> implements ZuvERRCode {

	private ConnMan 	connman;
	private ProvicerHandler<T> m_handler;
	private ProviderListener<T> m_listener;

	static class ProvicerHandler<T extends ProviderResult> extends Handler {

		WeakReference<ProviderListener<T>> m_listenerref;

		ProvicerHandler(ProviderListener<T> listener) {
			m_listenerref = new WeakReference<ProviderListener<T>>(listener);
		}

		/**
		 * The Handler was built in the connector's constructor, so this runs on the looper of the
		 * thread that created the connector. It holds the listener only through a weak reference.
		 */
		public void handleMessage(Message msg) {
			ProviderListener<T> listener = m_listenerref.get();
			listener.error(msg.what, msg.obj.toString());
		}

	}

	public ProviderConnector(Context context, ProviderListener<T> listener) {
		connman = new ConnMan(context);
		m_listener = listener;
		m_handler = new ProvicerHandler<T>(listener);
	}

	@Override
	protected void onPreExecute() {
		m_listener.prepare();
	}

	@Override
	protected T doInBackground(Object... params) {
		// This is checked once, before any work starts; a cancel requested after this point does
		// not stop preload or loading.
		if (isCancelled()) {
			return null;
		}
		try {
			m_listener.preload(params);
		} catch (ZuvException ze) {
			// The status becomes msg.what and the exception's current message becomes msg.obj,
			// which handleMessage turns back into error(status, text).
			m_handler.obtainMessage(ze.getStatus(),
					ze.getCurrentMessage()).sendToTarget();
			return null;
		}
		// Connectivity is checked only after preload succeeds, so preload runs even when the
		// device is offline.
		if (!connman.isActiveAvailable()) {
			m_handler.obtainMessage(ERRCODE_NETWORK_UNAVALLABLE, ERRMSG_NETWORK_UNAVALLABLE).sendToTarget();
			return null;
		}
		try {
			return m_listener.loading();
		} catch (ZuvException ze) {
			m_handler.obtainMessage(ze.getStatus(),
					ze.getCurrentMessage()).sendToTarget();
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		m_listener.render(result);
	}

	@Override
	protected void onCancelled(T result) {
		m_listener.cancel(result);
	}

}
