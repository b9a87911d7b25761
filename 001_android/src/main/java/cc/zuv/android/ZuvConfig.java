/*
 * Holds only constants, grouped by purpose: relative storage paths, app mode and channel names,
 * broadcast action, permission and extra names, pusher message and backend type codes,
 * shared-preference keys, manifest meta-data names, and event and step names. As interface fields
 * they are implicitly public, static and final, so a class that implements the interface can use
 * them unqualified. Nothing here holds state or runs code.
 */
package cc.zuv.android;

public interface ZuvConfig {

	/****************************** 文件系统配置 *******************************/
	
	// AppVendor
	public static final String	VENDOR_ZUV					= "zuv";
	// crash
	public static final String  CRASH_PATH					= "/crash";
	// cache
	public static final String  CACHE_COMMON_PATH			= "/cache/common";
	/**
	 * These three, like CACHE_COMMON_PATH, begin with a slash and sit under the same "/cache"
	 * segment, one subdirectory per media kind.
	 */
	public static final String  CACHE_IMAGES_PATH			= "/cache/images";
	public static final String  CACHE_VIDEOS_PATH			= "/cache/videos";
	public static final String  CACHE_AUDIOS_PATH			= "/cache/audios";
	// user
	public static final String  USER_PATH					= "/usr";
	// update
	public static final String  UPDATE_PATH					= "/update";
	// database
	public static final String  DB_PATH						= "/db";
	
	/****************************** 应用系统配置 *******************************/

	// app mode
	public static final String	APP_MODE_DEBUG				= "debug";
	/**
	 * The release value matches BuildConfig.BUILD_TYPE, which is "release" in this build.
	 */
	public static final String	APP_MODE_RELEASE			= "release";

	// app channel
	public static final String	APP_CHANNEL_MAINER			= "mainer";
	/**
	 * Channel values are plain lowercase strings, and String.equals is case-sensitive, so a
	 * comparison against them matches only that exact casing.
	 */
	public static final String	APP_CHANNEL_TECENT			= "tecent";
	public static final String	APP_CHANNEL_BAIDU			= "baidu";

	// demon server Action
	public static final String	ACTION_HEART_BEAT_MESSAGE	= "cc.zuv.android.action.heartbeat.message";
	/**
	 * Action names share the "cc.zuv.android.action." prefix, which begins with
	 * BuildConfig.APPLICATION_ID.
	 */
	public static final String	ACTION_DEMON_SERVICE_MESSAGE= "cc.zuv.android.action.demonservice.message";
	public static final String	ACTION_PUSHER_SERVICE_MESSAGE					= "cc.zuv.android.action.pusherservice.message";
	
	/**
	 * The permission name uses the same application-id prefix, with ".permission." in place of
	 * ".action.".
	 */
	public static final String	PERMISSION_PUSHER_SERVICE_MESSAGE				= "cc.zuv.android.permission.PUSHER_BROADCAST_PERMISSION";

	
	// demon server Extras
	public static final String	PUSHER_MESSAGE				= "cc.zuv.android.pusher.message";
	/**
	 * These extra keys share the "cc.zuv.android.pusher.extra." prefix, one level below the
	 * PUSHER_MESSAGE value.
	 */
	public static final String	PUSHER_EXTRA_NAME_APPKEY	= "cc.zuv.android.pusher.extra.appkey";
	public static final String	PUSHER_EXTRA_NAME_SOURCE	= "cc.zuv.android.pusher.extra.source";
	public static final String	PUSHER_EXTRA_NAME_DISTIN	= "cc.zuv.android.pusher.extra.distin";
	public static final String	PUSHER_EXTRA_NAME_TYPE		= "cc.zuv.android.pusher.extra.type";
	public static final String	PUSHER_EXTRA_NAME_DATA		= "cc.zuv.android.pusher.extra.data";

	/**
	 * Message type codes run from 10 to 12 and the backend codes below run from 0 to 2, so no
	 * value belongs to both groups.
	 */
	public static final int		PUSHER_MESSAGE_TYPE_COMMON	= 10;
	public static final int		PUSHER_MESSAGE_TYPE_KICKOFF	= 11;
	public static final int		PUSHER_MESSAGE_TYPE_SYSOPER	= 12;

	public static final int		PUSHER_TYPE_COMMON			= 0;
	public static final int		PUSHER_TYPE_JPUSH			= 1;
	public static final int		PUSHER_TYPE_GETUI			= 2;

	// SharePerfer
	public static final String	SHAREPERF_FILENAME			= "share";
	/**
	 * The prev_ and curr_ keys form three parallel pairs, for version code, install date and
	 * channel.
	 */
	public static final String	SHAREPERF_NAME_PREV_VERCODE	= "prev_vercode";
	public static final String	SHAREPERF_NAME_PREV_INSDATE	= "prev_insdate";
	public static final String	SHAREPERF_NAME_PREV_CHANNEL	= "prev_channel";
	public static final String	SHAREPERF_NAME_CURR_VERCODE	= "curr_vercode";
	public static final String	SHAREPERF_NAME_CURR_INSDATE	= "curr_insdate";
	public static final String	SHAREPERF_NAME_CURR_CHANNEL	= "curr_channel";
	public static final String	SHAREPERF_NAME_CRASH_DEAL	= "crash_deal";
	public static final String	SHAREPERF_NAME_CRASH_FILE	= "crash_file";

	public static final String	MAGICCODE_NAME_DEVICE_ID	= "_$zuvcode_";
	/**
	 * The device id key uses the same lowercase, underscore-separated form as the other preference
	 * keys.
	 */
	public static final String	SHAREPERF_NAME_DEVICE_ID	= "device_id";

	/****************************** 应用系统配置 *******************************/

	// android manifest meta-data names
	public static final String	META_ZUV_APP_VENDOR			= "ZUV_APP_VENDOR";
	/**
	 * Each meta-data value is its field name without the "META_" prefix, except for the two pusher
	 * entries further down.
	 */
	public static final String	META_ZUV_APP_MODE			= "ZUV_APP_MODE";
	public static final String	META_ZUV_APP_LOG				= "ZUV_APP_LOG";
	public static final String	META_ZUV_APP_DBVER			= "ZUV_APP_DBVER";
	public static final String	META_ZUV_APP_CHANNEL			= "ZUV_APP_CHANNEL";
	public static final String	META_ZUV_APP_PROPS			= "ZUV_APP_PROPS";
	/**
	 * For these two, the values contain an underscore that the field names leave out:
	 * META_ZUV_APP_PUSHERKEY holds "ZUV_APP_PUSHER_KEY", so search a manifest by the value, not by
	 * the field name.
	 */
	public static final String	META_ZUV_APP_PUSHERKEY		= "ZUV_APP_PUSHER_KEY";
	public static final String	META_ZUV_APP_PUSHERTYPE		= "ZUV_APP_PUSHER_TYPE";

	// app system events
	public static final String	EVENT_NET_CONNECT			= "EVENT_NET_CONNECT";
	/**
	 * Each event value equals its own field name; for example, EVENT_NET_DISCONN holds
	 * "EVENT_NET_DISCONN".
	 */
	public static final String	EVENT_NET_DISCONN			= "EVENT_NET_DISCONN";
	public static final String	EVENT_DATA_CONNECT			= "EVENT_DATA_CONNECT";
	public static final String	EVENT_DATA_DISCONN			= "EVENT_DATA_DISCONN";
	public static final String	EVENT_PHONE_RINGING			= "EVENT_PHONE_RINGING";
	public static final String	EVENT_PHONE_OFFHOOK			= "EVENT_PHONE_OFFHOOK";
	public static final String	EVENT_PHONE_IDLE				= "EVENT_PHONE_IDLE";
	public static final String	EVENT_SYS_LOWBAT				= "EVENT_SYS_LOWBAT";
	public static final String	EVENT_SYS_HEARTBEAT			= "EVENT_SYS_HEARTBEAT";
	public static final String	EVENT_APP_LAUNCH				= "EVENT_APP_LAUNCH";
	public static final String	EVENT_APP_QUIT				= "EVENT_APP_QUIT";

	// EVENT EXTRA
	public static final String	EVENT_EXTRA_NAME_MOBILE		= "MOBILE";
	/**
	 * These extra names are short uppercase words, unlike the package-qualified pusher extras
	 * above.
	 */
	public static final String	EVENT_EXTRA_NAME_WIFI		= "WIFI";
	public static final String	EVENT_EXTRA_NAME_BATVAL		= "BATVAL";

	/**
	 * Each step tag begins with a hyphen, so appending it to a step name adds one more segment:
	 * EVENT_STEPTAG_SRV_CREATE followed by EVENT_STEPTAG_START gives "DemonService-Create-START".
	 */
	public static final String	EVENT_STEPTAG_START			= "-START";
	public static final String	EVENT_STEPTAG_FINISH			= "-FINISH";
	public static final String	EVENT_STEPTAG_ERROR			= "-ERROR";
	public static final String	EVENT_STEPTAG_DEBUG			= "-DEBUG";

	// 守护进程
	public static final String	EVENT_STEPTAG_APP			= "DemonApplication";
	/**
	 * Each application step name is "DemonApplication" followed by a hyphen and a phase.
	 */
	public static final String	EVENT_STEPTAG_APP_PREV		= "DemonApplication-Prev";
	public static final String	EVENT_STEPTAG_APP_INITIAL	= "DemonApplication-Initial";
	public static final String	EVENT_STEPTAG_APP_STARTUP	= "DemonApplication-Startup";
	public static final String	EVENT_STEPTAG_APP_POST		= "DemonApplication-Post";
	// 守护服务
	public static final String	EVENT_STEPTAG_SRV			= "DemonService";
	/**
	 * Service step names have up to three segments; these four add a single phase to
	 * "DemonService".
	 */
	public static final String	EVENT_STEPTAG_SRV_CONSTRUCT	= "DemonService-Construct";
	public static final String	EVENT_STEPTAG_SRV_CREATE		= "DemonService-Create";
	public static final String	EVENT_STEPTAG_SRV_DESTROY	= "DemonService-Destroy";
	public static final String	EVENT_STEPTAG_SRV_RESTART	= "DemonService-Restart";
	/**
	 * The next three nest under Create and the last three under Destroy, even though the field
	 * names leave that segment out: EVENT_STEPTAG_SRV_INITIAL holds "DemonService-Create-Initial".
	 */
	public static final String	EVENT_STEPTAG_SRV_INITIAL	= "DemonService-Create-Initial";
	public static final String	EVENT_STEPTAG_SRV_REGISTER	= "DemonService-Create-Register";
	public static final String	EVENT_STEPTAG_SRV_STARTUP	= "DemonService-Create-Startup";
	public static final String	EVENT_STEPTAG_SRV_SHUTDOWN	= "DemonService-Destroy-Shutdown";
	public static final String	EVENT_STEPTAG_SRV_UNREGIST	= "DemonService-Destroy-Unregist";
	public static final String	EVENT_STEPTAG_SRV_SELFRESTART					= "DemonService-Destroy-SelfRestart";
}
