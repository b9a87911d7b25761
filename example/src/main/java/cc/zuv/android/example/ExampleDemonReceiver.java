/*
 * Fills DemonReceiver's hooks: the demon hook starts UDemonService and the pusher hook starts
 * UPusherService. The extra hook does nothing, and the extra action name is set here. Which
 * broadcast calls which hook is decided by DemonReceiver.
 */
package cc.zuv.android.example;

import android.content.Context;
import android.content.Intent;

import cc.zuv.android.receiver.DemonReceiver;
import cc.zuv.android.service.UDemonService;
import cc.zuv.android.service.UPusherService;

/**
 * Starts the framework's two services on every wake-up broadcast.
 */
public class ExampleDemonReceiver extends DemonReceiver {

	@Override
	protected void start_demon(Context context, String actionname, String datastring) {
		context.startService(new Intent(context, UDemonService.class));
	}

	@Override
	protected void start_pusher(Context context, String actionname, String datastring) {
		context.startService(new Intent(context, UPusherService.class));
	}

	@Override
	protected void start_extra(Context context, String actionname, String datastring) {
	}

	/**
	 * The action name that DemonReceiver uses for the extra hook; start_extra ignores it here.
	 */
	@Override
	protected String get_extra_name() {
		return "cc.zuv.android.example.action.WAKE";
	}
}
