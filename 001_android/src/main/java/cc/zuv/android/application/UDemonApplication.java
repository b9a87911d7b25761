/*
 * Sets up the app process at launch and then acts as a shared service point for the rest of the
 * app. onCreate logs the process, then initial reads manifest meta-data and permissions into
 * fields, opens two preference files, installs a crash handler, creates the database, the cache
 * built on it and the notifier, and loads property files. After that, startup schedules a one-shot
 * heartbeat broadcast. Later setup steps read fields that earlier ones set, so the order inside
 * initial matters. Other code then reaches the in-memory variable pool, the JSON cache, the
 * database, preferences and notifications through the public wrapper methods.
 */
package cc.zuv.android.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.crash.CrashCollectListener;
import cc.zuv.android.crash.CrashHandler;
import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.SharePref;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.SrvMan;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.smartcache.Cachable;
import cc.zuv.android.smartcache.impl.CacheDbEntity;
import cc.zuv.android.smartcache.impl.CacheDbMan;
import cc.zuv.android.ui.notifier.NotifierManager;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses can override or call the protected members: post, on_low_memory, on_db_upgrade and
 * the logging helpers. The rest is fixed setup or pass-through access.
 */
public class UDemonApplication extends Application implements ZuvConfig
{
	private static final Logger		logger			= LoggerFactory.getLogger(UDemonApplication.class.getSimpleName());

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Each step logs a start line and a finish line tagged with its step name, so if one step
		// throws, the log shows where startup stopped.
		log_start(EVENT_STEPTAG_APP);
		final Context context = getApplicationContext();
		prev(context);
		// initial runs before startup, so the heartbeat is scheduled only after preferences,
		// database, cache and notifier exist.
		initial(context);
		startup();
		post();
		log_finish(EVENT_STEPTAG_APP);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		on_low_memory();
	}

	protected void log_start(String steptag)
	{
		log_start(steptag, "");
	}

	protected void log_finish(String steptag)
	{
		log_finish(steptag, "");
	}

	/**
	 * Log lines take the form [tag plus suffix], then a tab, then the message; the suffix marks
	 * start, finish, error or debug.
	 */
	protected void log_start(String steptag, String message)
	{
		logger.info("[" + steptag + EVENT_STEPTAG_START + "] \t" + message);
	}

	protected void log_finish(String steptag, String message)
	{
		logger.info("[" + steptag + EVENT_STEPTAG_FINISH + "] \t" + message);
	}

	protected void log_error(String steptag, String message)
	{
		logger.error("[" + steptag + EVENT_STEPTAG_ERROR + "] \t" + message);
	}

	/**
	 * log_trace, log_info and log_debug all use the debug suffix and differ only in SLF4J level,
	 * so trace lines appear only when that level is enabled.
	 */
	protected void log_trace(String steptag, String message)
	{
		logger.trace("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	protected void log_info(String steptag, String message)
	{
		logger.info("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	protected void log_debug(String steptag, String message)
	{
		logger.debug("[" + steptag + EVENT_STEPTAG_DEBUG + "] \t" + message);
	}

	private void prev(Context context)
	{
		log_start(EVENT_STEPTAG_APP_PREV);
		// An app with several processes runs onCreate once in each process, and the process name
		// looked up by pid tells those runs apart in the log.
		int processid = android.os.Process.myPid();

		SrvMan srvman = new SrvMan(context);
		String processname = srvman.getProcessName(processid);
		String packagename = getPackageName();
		log_info(EVENT_STEPTAG_APP_PREV, "Package (" + packagename + ") : Process (" + processid + "-" + processname + ")");
		log_finish(EVENT_STEPTAG_APP_PREV);
	}

	private void initial(Context context)
	{
		log_start(EVENT_STEPTAG_APP_INITIAL);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial meta info");
		init_metainfo(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "loading share prefence");
		init_sharepref(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial crash handler");
		init_crashhandler(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial memleak");
		init_memleak(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial netstate");
		init_netstate(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial storage");
		init_storage(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial smartrecord");
		init_smartrecord(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial smartcache");
		init_smartcache(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial notiferman");
		init_notiferman(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial imageloader");
		init_imageloader(context);
		init_picasso(context);
		init_glide(context);
		log_debug(EVENT_STEPTAG_APP_INITIAL, "initial properties");
		init_properties(context);
		log_finish(EVENT_STEPTAG_APP_INITIAL);
	}

	private void startup()
	{
		log_start(EVENT_STEPTAG_APP_STARTUP);
		// One-shot timer: the task fires once after 500 ms and cancels its own timer, so the
		// timer's background thread ends after the single heartbeat.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run()
			{
				log_trace(EVENT_STEPTAG_APP_STARTUP, "send heart-beat broadcase");
				Intent intent = new Intent(ACTION_HEART_BEAT_MESSAGE);
				// Lets the broadcast also reach receivers in packages that are in the stopped
				// state.
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
				timer.cancel();
			}
		};
		timer.schedule(task, 500l);
		log_finish(EVENT_STEPTAG_APP_STARTUP);
	}

	protected void post()
	{
		log_start(EVENT_STEPTAG_APP_POST);
		log_info(EVENT_STEPTAG_APP_POST, "post");
		log_finish(EVENT_STEPTAG_APP_POST);
	}

	protected void on_low_memory()
	{
		// Drops Glide's in-memory image cache when the system reports low memory.
		Glide.get(this).clearMemory();
	}

	private void init_metainfo(Context context)
	{
		String pkgname = context.getPackageName();
		// androidId is always read, but macAddress is read only when the Wi-Fi state permission is
		// granted; otherwise it stays null.
		androidId = new DevMan(context).getAndroidID();
		// Access_Wifi_State permission
		if (checkWifiStatePermission(context)) {
			macAddress = new WifiMan(context).getMacAddress();
		}
		try {
			// If the manifest has no meta-data block, metaData is null and the first get throws
			// NullPointerException, which lands in the catch below. A single missing key instead
			// yields the Bundle default: null, 0 or false.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
			appVerCode = context.getPackageManager().getPackageInfo(pkgname, 0).versionCode;
			appVerName = context.getPackageManager().getPackageInfo(pkgname, 0).versionName;
			appVerMode = appInfo.metaData.getString(META_ZUV_APP_MODE);
			appVendor = appInfo.metaData.getString(META_ZUV_APP_VENDOR);
			appLog = appInfo.metaData.getBoolean(META_ZUV_APP_LOG);
			appDbVer = appInfo.metaData.getInt(META_ZUV_APP_DBVER);
			appChannel = appInfo.metaData.getString(META_ZUV_APP_CHANNEL);
			appProps = appInfo.metaData.getString(META_ZUV_APP_PROPS);
			pusherKey = appInfo.metaData.getString(META_ZUV_APP_PUSHERKEY);
			pusherType = appInfo.metaData.getInt(META_ZUV_APP_PUSHERTYPE);
			log_trace(EVENT_STEPTAG_APP_INITIAL, "MetaInfo (" + pkgname + ") : vercode=" + appVerCode + ", vername=" + appVerName + ", verMode=" + appVerMode + ", log=" + appLog + ", dbver=" + appDbVer + ", channel=" + appChannel + ", props=" + appProps + "");
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			// Falls back to debug defaults. Fields assigned before the failure keep their values,
			// and appProps is not reset, so with no meta-data it stays null and init_properties
			// loads nothing.
			logger.error("Could not found package : " + pkgname);
			appVerMode = APP_MODE_DEBUG;
			appVendor = VENDOR_ZUV;
			appLog = true;
			appDbVer = 0;
			appChannel = APP_CHANNEL_MAINER;
			pusherKey = "zuv";
			pusherType = 0;
		}
		// Read_Phone_State permission
		if (checkPhoneStatePermission(context)) {
			deviceId = new TeleMan(context).getDeviceID();
		} else {
			// Without phone state permission, the id comes from preferences instead. The file name
			// is vendor plus mode, so this needs the meta-data read above. sharepref is created
			// here early, and init_sharepref reuses it through its own null check.
			String spfile = appVendor + "." + appVerMode;
			if (sharepref == null) {
				sharepref = new SharePref(context, spfile);
			}
			deviceId = SharePrefLoad(SHAREPERF_NAME_DEVICE_ID, "");
			if (StringUtils.IsEmpty(deviceId)) {
				// On the first start without the permission, the id becomes the MD5 of a fixed
				// constant and is saved, so later starts read back the stored value.
				deviceId = CodecUtils.md5(MAGICCODE_NAME_DEVICE_ID);// zuv md5 key
				SharePrefSave(SHAREPERF_NAME_DEVICE_ID, deviceId);
			}
		}
	}

	private void init_sharepref(Context context)
	{
		String spfile = appVendor + "." + appVerMode;
		if (sharepref == null) {
			sharepref = new SharePref(context, spfile);
		}
		// A second file with a fixed name, kept apart from the vendor.mode file; it holds the
		// version history and the crash record.
		share_sharepref = new SharePref(context, SHAREPERF_FILENAME, Context.MODE_PRIVATE);
		// when upgrade app to new version, record current info
		// to previous storage
		int curr_vercode = share_sharepref.getInt(SHAREPERF_NAME_CURR_VERCODE, 0);
		long curr_insdate = share_sharepref.getLong(SHAREPERF_NAME_CURR_INSDATE, 0);
		String curr_channel = share_sharepref.getString(SHAREPERF_NAME_CURR_CHANNEL, "");
		// Example: a stored current code of 3 with manifest code 5 makes current 5 with the
		// present time and this channel, and previous 3 with the old date and channel. On first
		// install the stored values are 0, 0 and empty, so previous gets those. An equal or lower
		// code changes nothing.
		if (curr_vercode < appVerCode) {
			// These writes call the setters directly, without the trans_begin and trans_commit
			// pair that SharePrefSave uses.
			share_sharepref.setInt(SHAREPERF_NAME_CURR_VERCODE, appVerCode);
			share_sharepref.setLong(SHAREPERF_NAME_CURR_INSDATE, System.currentTimeMillis());
			share_sharepref.setString(SHAREPERF_NAME_CURR_CHANNEL, appChannel);

			share_sharepref.setInt(SHAREPERF_NAME_PREV_VERCODE, curr_vercode);
			share_sharepref.setLong(SHAREPERF_NAME_PREV_INSDATE, curr_insdate);
			share_sharepref.setString(SHAREPERF_NAME_PREV_CHANNEL, curr_channel);
		}
	}

	public void init_crashhandler(Context context)
	{
		// Builds the path from StorageUtil.getAvaRoot directly, not from storageRoot, because
		// init_storage has not run yet; it also needs appVendor from init_metainfo.
		String crashDir = StorageUtil.getAvaRoot() + "/" + appVendor + CRASH_PATH;
		FileIoUtil.makeFolder(crashDir);
		CrashHandler handler = CrashHandler.instance();
		handler.initial(context, crashDir, new CrashCollectListener() {
			@Override
			public void notifyLogger(String filePath)
			{
				// Records the crash file path with the deal flag set in share_sharepref, where
				// isCrashDeal and getCrashFile read it back, also on a later launch. An empty path
				// is ignored.
				logger.trace("crash filepath : {}", filePath);
				if (StringUtils.NotEmpty(filePath)) {
					CrashAppend(true, filePath);
				}
			}
		});
		// Becomes the handler for threads that have no handler of their own, replacing any earlier
		// default handler.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public void init_memleak(Context context)
	{
	}

	private void init_netstate(Context context)
	{
		// Access_Network_State permission
		if (checkNetworkStatePermission(context)) {
			// Without network state permission, this block is skipped and connected keeps its
			// initial value of true.
			ConnMan connman = new ConnMan(context);
			boolean conn = connman.isActiveConnected();
			log_trace(EVENT_STEPTAG_APP_INITIAL, "netstate : " + conn);
			setConnected(conn);
		}
	}

	private void init_storage(Context context)
	{
		// Write_External_Storage permission
		if (checkWriteExternalStoragePermission(context)) {
			// Without write permission, storageExist stays false and storageRoot stays null.
			// init_smartrecord and init_smartcache read the root through getStorageRoot, so this
			// step must come before them.
			storageExist = StorageUtil.isExtExist();
			storageRoot = StorageUtil.getAvaRoot();
			log_trace(EVENT_STEPTAG_APP_INITIAL, "storage : " + storageExist + "," + storageRoot);
		}
	}

	private void init_smartrecord(Context context)
	{
		String dbDir = getStorageRoot() + "/" + appVendor + DB_PATH;
		FileIoUtil.makeFolder(dbDir);
		// The database is named vendor.mode; for example, vendor v and mode m give v.m. appDbVer
		// is passed as the version, and dbupdatelistener routes upgrade calls to on_db_upgrade.
		String dbFile = appVendor + "." + appVerMode;
		smartrecord = SmartRecord.create(context, null, dbFile, appLog, appDbVer, dbupdatelistener);
	}

	private void init_smartcache(Context context)
	{
		String cacheDir = getStorageRoot() + "/" + appVendor + CACHE_COMMON_PATH;
		FileIoUtil.makeFolder(cacheDir);
		cacheman = new CacheDbMan();
		// The cache manager is configured with the smartrecord instance, so this step must follow
		// init_smartrecord.
		cacheman.configureCache(context, smartrecord);
	}

	public void init_notiferman(Context context)
	{
		notifierman = new NotifierManager(context);
	}

	private void init_imageloader(Context context)
	{
	}

	private void init_picasso(Context context)
	{
	}

	private void init_glide(Context context)
	{
	}

	public void init_properties(Context context)
	{
		// properties is replaced even when no names are configured, so after this step
		// PropertyLoad never takes its null-properties branch.
		properties = new Properties();
		if (StringUtils.IsEmpty(appProps) || appProps.split(",").length <= 0) {
			return;
		}
		String[] props = appProps.split(",");
		for (String prop : props) {
			// Each name maps to the raw resource name_mode; for example, appProps "server,push" in
			// mode m opens server_m and then push_m.
			int id = getResources().getIdentifier(prop + "_" + appVerMode, "raw", getPackageName());
			// All files load into one Properties, so a key in a later file overrides the same key
			// from an earlier one; a name with no raw resource (id 0) is skipped.
			try (InputStream in = getResources().openRawResource(id)) {
				properties.load(in);
			} catch (IOException | Resources.NotFoundException e) {
				logger.error("Could not find the properties file." + e.getMessage(), e);
			}
		}
	}

	public void VarSave(String catalog, String identity, Object value)
	{
		// Catalogs live in a concurrent map, and each catalog's entries are a TreeMap sorted by
		// identity string.
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (data == null) {
			data = new TreeMap<String, Object>();
		}
		data.put(identity, value);
		_var_pool_.put(catalog, data);
	}

	public Object VarLoad(String catalog, String identity)
	{
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		return (data == null) ? null : data.get(identity);
	}

	/**
	 * The default is returned only when the whole catalog is missing; a catalog that exists but
	 * lacks the identity gives null.
	 */
	public Object VarLoad(String catalog, String identity, Object value)
	{
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		return (data == null) ? value : data.get(identity);
	}

	public Object VarLoadLast(String catalog)
	{
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		// Returns the value under the greatest identity in string order. With identities 9 and 10
		// it returns the value for 9, because "9" sorts after "10".
		if ((data != null) && (data.size() > 0)) {
			Map.Entry<String, Object> entry = data.lastEntry();
			return entry.getValue();
		}
		return null;
	}

	public TreeMap<String, Object> VarLoad(String catalog)
	{
		// Returns the pool's own map, not a copy, so changes to it show up in later VarLoad calls.
		return _var_pool_.get(catalog);
	}

	public boolean VarContain(String catalog, String identity)
	{
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		return (data != null) && (data.containsKey(identity));
	}

	public <T extends Cachable> void CacheSave(String catalog, T object)
	{
		// Stores the object as Gson JSON under the catalog and its identity, with a timestamp of
		// now and sequence 0.
		String identity = object.getIdentity();

		CacheDbEntity entity = new CacheDbEntity();
		entity.setKey(catalog, identity);
		entity.setValue(new Gson().toJson(object));
		entity.setEmpired(false);
		entity.setTimestamp(System.currentTimeMillis());
		entity.setSequence(0);

		cacheman.put(entity);
	}

	public <T extends Cachable> void CacheSave(String catalog, List<T> objects)
	{
		// A null or empty list returns early and leaves the old catalog entries in place.
		// Otherwise the catalog is cleared first, so the list replaces it.
		if ((objects == null) || (objects.size() <= 0)) {
			return;
		}
		cacheman.clear(catalog);
		int size = objects.size();
		for (int i = 0; i < size; i++) {
			T object = objects.get(i);
			String identity = object.getIdentity();

			CacheDbEntity entity = new CacheDbEntity();
			entity.setKey(catalog, identity);
			entity.setValue(new Gson().toJson(object));
			entity.setEmpired(false);
			entity.setTimestamp(System.currentTimeMillis());
			// The sequence is the list index, starting at 0 for the first object.
			entity.setSequence(i);

			cacheman.put(entity);
		}
	}

	public <T extends Cachable> List<T> CacheLoad(String catalog, Class<T> clazz)
	{
		List<T> data = new ArrayList<T>();
		List<CacheDbEntity> entities = cacheman.getCatalog(catalog);
		if ((entities == null) || (entities.size() <= 0)) {
			return data;
		}
		for (CacheDbEntity entity : entities) {
			// Entries with a null value are skipped, so the result can be shorter than the stored
			// catalog. An empty or missing catalog gives an empty list, not null.
			if (entity.getValue() != null) {
				String value = entity.getValue();
				T object = new Gson().fromJson(value, clazz);
				data.add(object);
			}
		}
		return data;
	}

	public <T extends Cachable> T CacheLoad(String catalog, String identity, Class<T> clazz)
	{
		// The lookup key is the MD5 of catalog, a dash and identity; for example, catalog user and
		// identity 42 hash the text user-42.
		String prekey = catalog + "-" + identity;
		String key = CodecUtils.md5(prekey);
		CacheDbEntity entity = cacheman.get(key);
		if ((entity != null) && (entity.getValue() != null)) {
			String value = entity.getValue();
			T object = new Gson().fromJson(value, clazz);
			return object;
		}
		return null;
	}

	public boolean CacheContain(String catalog, String identity)
	{
		String prekey = catalog + "-" + identity;
		String key = CodecUtils.md5(prekey);
		return cacheman.contain(key);
	}

	public String PropertyLoad(String name, String defaultName)
	{
		// Both forms return null until init_properties has run; after that, a missing name yields
		// the given default, or null in the one-argument form.
		return (properties == null) ? null : properties.getProperty(name, defaultName);
	}

	public String PropertyLoad(String name)
	{
		return (properties == null) ? null : properties.getProperty(name);
	}

	public void notifierShow(int notifierid, Intent intent, String title, String text, String ticker, String info)
	{
		// The notifier methods forward to the NotifierManager built in init_notiferman, so they
		// need initial to have run.
		notifierman.notify(notifierid, intent, title, text, ticker, info);
	}

	public void notifierShow(Intent intent, String title, String text, String ticker, String info)
	{
		notifierman.notify(intent, title, text, ticker, info);
	}

	public void notifierShow(Intent intent, String title, String text, String ticker)
	{
		notifierman.notify(intent, title, text, ticker);
	}

	public void notifierShow(Intent intent, String title, String text)
	{
		notifierman.notify(intent, title, text);
	}

	public void notifierCancel(int notifierid)
	{
		notifierman.cancel(notifierid);
	}

	public void notifierCancelAll()
	{
		notifierman.cancelAll();
	}

	public void notifierSessionKey(String key)
	{
		notifierman.setSessionKey(key);
	}

	public int notifierIdFromKey(String key)
	{
		return notifierman.getNotifieridBySession(key);
	}

	public void notifierSmallIcon(int resid)
	{
		notifierman.setSmallIcon(resid);
	}

	public void notifierLargeIcon(Bitmap bmp)
	{
		notifierman.setLargeIcon(bmp);
	}

	public void notifierUseVibra(boolean vibra)
	{
		notifierman.setUseVibra(vibra);
	}

	public void notifierSoundUri(Uri uri)
	{
		notifierman.setSoundUri(uri);
	}

	public void notifierAutoCancel(boolean auto)
	{
		notifierman.setAutoCancel(auto);
	}

	public SmartRecord SmartRecord()
	{
		return smartrecord;
	}

	public void DbSave(Object entity)
	{
		// The Db methods forward to the SmartRecord created in init_smartrecord, passing where,
		// order and limit strings through unchanged.
		smartrecord.save(entity);
	}

	public void DbSave(Class<?> clazz, String setter, String where)
	{
		smartrecord.update(clazz, setter, where);
	}

	public void DbDelete(Object entity)
	{
		smartrecord.delete(entity);
	}

	public void DbDelete(Class<?> clazz)
	{
		smartrecord.deleteAll(clazz);
	}

	public void DbDrop(Class<?> clazz, String where)
	{
		smartrecord.deleteByWhere(clazz, where);
	}

	public <T> List<T> DbLoad(Class<T> clazz)
	{
		return smartrecord.findAll(clazz);
	}

	public <T> List<T> DbLoad(Class<T> clazz, String where, String order)
	{
		return smartrecord.findAllByWhere(clazz, where, order);
	}

	public <T> List<T> DbLoad(Class<T> clazz, String where, String order, String limit)
	{
		return smartrecord.findAllByWhere(clazz, where, order, limit);
	}

	public <T> List<T> DbLoadOrder(Class<T> clazz, String order)
	{
		return smartrecord.findAll(clazz, order);
	}

	public <T> List<T> DbLoadWhere(Class<T> clazz, String where)
	{
		return smartrecord.findAllByWhere(clazz, where);
	}

	/**
	 * Created by the field initializer when the instance is constructed, so it already exists when
	 * onCreate reaches init_smartrecord.
	 */
	private SmartRecord.DbUpdateListener dbupdatelistener = new SmartRecord.DbUpdateListener() {
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			on_db_upgrade(db, oldVersion, newVersion);
		}
	};

	/**
	 * Only logs here; a subclass can override it to migrate tables between versions.
	 */
	protected void on_db_upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		logger.trace("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
	}

	public int SharePrefLoadPrevVerCode()
	{
		// Returns the previous version code that init_sharepref recorded, or 0 if no upgrade has
		// been stored.
		return share_sharepref.getInt(SHAREPERF_NAME_PREV_VERCODE, 0);
	}

	public long SharePrefLoadPrevInsDate()
	{
		return share_sharepref.getLong(SHAREPERF_NAME_PREV_INSDATE, 0L);
	}

	public boolean SharePrefLoad(String name, boolean defValue)
	{
		return sharepref.getBoolean(name, defValue);
	}

	public void SharePrefSave(String name, boolean value)
	{
		// Each save wraps one setter in trans_begin and trans_commit on the vendor.mode file.
		sharepref.trans_begin();
		sharepref.setBoolean(name, value);
		sharepref.trans_commit();
	}

	public String SharePrefLoad(String name, String defValue)
	{
		return sharepref.getString(name, defValue);
	}

	public void SharePrefSave(String name, String value)
	{
		sharepref.trans_begin();
		sharepref.setString(name, value);
		sharepref.trans_commit();
	}

	public int SharePrefLoad(String name, int defValue)
	{
		return sharepref.getInt(name, defValue);
	}

	public void SharePrefSave(String name, int value)
	{
		sharepref.trans_begin();
		sharepref.setInt(name, value);
		sharepref.trans_commit();
	}

	public long SharePrefLoad(String name, long defValue)
	{
		return sharepref.getLong(name, defValue);
	}

	public void SharePrefSave(String name, long value)
	{
		sharepref.trans_begin();
		sharepref.setLong(name, value);
		sharepref.trans_commit();
	}

	public float SharePrefLoad(String name, float defValue)
	{
		return sharepref.getFloat(name, defValue);
	}

	public void SharePrefSave(String name, float value)
	{
		sharepref.trans_begin();
		sharepref.setFloat(name, value);
		sharepref.trans_commit();
	}

	public String getAppVendor()
	{
		return appVendor;
	}

	public int getAppVerCode()
	{
		return appVerCode;
	}

	public String getAppVerName()
	{
		return appVerName;
	}

	public String getAppVerMode()
	{
		return appVerMode;
	}

	public boolean isAppLog()
	{
		return appLog;
	}

	public int getAppDbVer()
	{
		return appDbVer;
	}

	public String getAppChannel()
	{
		return appChannel;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getAndroidId()
	{
		return androidId;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public String getPusherKey()
	{
		return pusherKey;
	}

	public int getPusherType()
	{
		return pusherType;
	}

	private boolean checkPhoneStatePermission(Context context)
	{
		return checkPermission(context, Manifest.permission.READ_PHONE_STATE);
	}

	private boolean checkWriteExternalStoragePermission(Context context)
	{
		return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private boolean checkWifiStatePermission(Context context)
	{
		return checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
	}

	private boolean checkNetworkStatePermission(Context context)
	{
		return checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	private boolean checkPermission(Context context, String permission)
	{
		int checkPermission = ContextCompat.checkSelfPermission(context, permission);
		return checkPermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Stays true unless init_netstate, with permission granted, or a caller changes it.
	 */
	private boolean	connected	= true;

	public boolean isConnected()
	{
		return connected;
	}

	public void setConnected(boolean _connected)
	{
		this.connected = _connected;
	}

	private boolean		storageExist	= false;
	private String		storageRoot		= null;

	public boolean isStorageExist()
	{
		return storageExist;
	}

	public String getStorageRoot()
	{
		return storageRoot;
	}

	public void setStorageExist(boolean exist)
	{
		storageExist = exist;
	}

	public void setStorageRoot(String root)
	{
		storageRoot = root;
	}

	public String getStorageRoot(String sub)
	{
		String dir = getStorageRoot();
		// Adds a slash when sub lacks one, so root /r with sub img or /img gives /r/img; the
		// folder is created before the path is returned.
		dir = dir + (sub.startsWith("/") ? sub : ("/" + sub));
		FileIoUtil.makeFolder(dir);
		return dir;
	}

	public String getStoragePath(String sub)
	{
		// Joins the same way but under root plus vendor: root /r, vendor v and sub img give
		// /r/v/img.
		String dir = getStorageRoot() + "/" + appVendor;
		dir = dir + (sub.startsWith("/") ? sub : ("/" + sub));
		FileIoUtil.makeFolder(dir);
		return dir;
	}

	public boolean isCrashDeal()
	{
		return share_sharepref.getBoolean(SHAREPERF_NAME_CRASH_DEAL, false);
	}

	public String getCrashFile()
	{
		return share_sharepref.getString(SHAREPERF_NAME_CRASH_FILE, null);
	}

	public void CrashAppend(boolean deal, String path)
	{
		// Written straight to share_sharepref, without the transaction pair.
		share_sharepref.setBoolean(SHAREPERF_NAME_CRASH_DEAL, deal);
		share_sharepref.setString(SHAREPERF_NAME_CRASH_FILE, path);
	}

	/**
	 * Maps each catalog to its entries; only this outer map is concurrent.
	 */
	private Map<String, TreeMap<String, Object>>	_var_pool_	= new ConcurrentHashMap<String, TreeMap<String, Object>>();
	private CacheDbMan							cacheman;

	private Properties							properties;

	private NotifierManager						notifierman;

	private SmartRecord							smartrecord;

	/**
	 * share_sharepref is the fixed-name file; sharepref is the vendor.mode file used by the
	 * SharePrefLoad and SharePrefSave methods and by the stored device id.
	 */
	private SharePref							share_sharepref;

	private SharePref							sharepref;

	/**
	 * appVendor through pusherType come from manifest meta-data in init_metainfo, or from its
	 * fallback defaults.
	 */
	private String								appVendor;

	private int									appVerCode;

	private String								appVerName;

	private String								appVerMode;

	private boolean								appLog;

	private int									appDbVer;

	private String								appChannel;

	private String								appProps;

	private String								pusherKey;

	private int									pusherType;

	/**
	 * Comes from telephony when phone permission is granted, otherwise from the value stored in
	 * sharepref.
	 */
	private String								deviceId;

	private String								androidId;

	private String								macAddress;
}
