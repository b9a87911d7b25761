/*
 * Base receiver that lets subclasses start their services. It reacts to boot, user unlock,
 * connectivity changes, the app's keep-alive actions or an action named by the subclass. Each
 * matching intent calls three subclass hooks with the same context, action and data string, always
 * in the order start_demon, start_pusher, start_extra.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cc.zuv.android.ZuvConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DemonReceiver extends BroadcastReceiver implements
		ZuvConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(DemonReceiver.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		String datastring = intent.getDataString();
		logger.trace("Action : {}, Data : {}", actionname, datastring);
		// An intent without an action matches nothing. Returning here keeps the equalsIgnoreCase
		// call below from running on null.
		if (actionname == null) {
			return;
		}
		// Only the subclass-named action is compared ignoring case; every other action needs an
		// exact match.
		if (actionname.equalsIgnoreCase(get_extra_name())
				|| ACTION_HEART_BEAT_MESSAGE.equals(actionname)
				|| ACTION_DEMON_SERVICE_MESSAGE.equals(actionname)
				|| ACTION_PUSHER_SERVICE_MESSAGE.equals(actionname)
				|| Intent.ACTION_BOOT_COMPLETED.equals(actionname)
				|| Intent.ACTION_USER_PRESENT.equals(actionname)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(actionname)) {
			start_demon(context, actionname, datastring);
			start_pusher(context, actionname, datastring);
			start_extra(context, actionname, datastring);
		}
	}

	protected abstract void start_demon(Context context, String actionname,
			String datastring);

	protected abstract void start_pusher(Context context, String actionname,
			String datastring);

	protected abstract void start_extra(Context context, String actionname,
			String datastring);

	protected abstract String get_extra_name();

}
