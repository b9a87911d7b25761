/*
 * Logs each connectivity change and rebroadcasts it as the app's own network event. A disconnect
 * event goes out when ConnMan reports no usable active network. Otherwise a connect event goes out
 * carrying whether Wi-Fi and mobile are connected.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.manager.ConnMan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectReceiver extends BroadcastReceiver implements ZuvConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ConnectReceiver.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		String datastring = intent.getDataString();
		logger.trace("Action : {}, Data : {}", actionname, datastring);
		ConnMan connman = new ConnMan(context);
		logger.trace(connman.getActiveInfo());
		logger.trace(connman.getWifiInfo());
		logger.trace(connman.getMobileInfo());
		if (!connman.isActiveAvailable()) {
			context.sendBroadcast(new Intent(EVENT_NET_DISCONN));
		} else {
			boolean wstate = connman.isWifiConnected();
			boolean mstate = connman.isMobileConnected();
			// If the active network is neither Wi-Fi nor mobile, no event is sent at all.
			if (wstate || mstate) {
				Intent event = new Intent(EVENT_NET_CONNECT);
				event.putExtra(EVENT_EXTRA_NAME_MOBILE, mstate);
				event.putExtra(EVENT_EXTRA_NAME_WIFI, wstate);
				context.sendBroadcast(event);
			}
		}
	}

}
