/*
 * Robolectric tests of UDemonApplication through its public methods, covering start-up metadata,
 * the heartbeat broadcast, the variable pool, the object cache, the database, preferences,
 * properties, notifications, crash reports and device ids. Each test takes the application
 * Robolectric creates. restart rewrites that app's package info in the shadow package manager and
 * calls onCreate again, so the app starts as if installed with new metadata and a new version
 * code. The nested classes are the cached and stored entities the tests use.
 */
package cc.zuv.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import cc.zuv.android.MountedStorageApplication;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.smartcache.Cachable;
import cc.zuv.utility.CodecUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs each test in its own Robolectric application environment.
 */
@RunWith(RobolectricTestRunner.class)
public class UDemonApplicationTest {

	/** An app that records its database upgrades. */
	public static class UpgradeApp extends MountedStorageApplication {
		/**
		 * Each upgrade recorded as "old->new", e.g. "1->2".
		 */
		final List<String> upgrades = new ArrayList<String>();

		@Override
		protected void on_db_upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			upgrades.add(oldVersion + "->" + newVersion);
		}
	}

	public static class Item implements Cachable {
		/**
		 * getIdentity returns this, so items with the same id replace each other within a catalog.
		 */
		String id;
		String name;

		Item(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getIdentity() {
			return id;
		}
	}

	public static class Person {
		/**
		 * An int field named id becomes the table's auto-increment key, set by DbSave.
		 */
		int id;
		String name;
		int age;
		boolean vip;

		/**
		 * Loading rows needs this constructor without arguments.
		 */
		Person() {
		}

		Person(String name, int age) {
			this.name = name;
			this.age = age;
		}
	}

	/** An entity without an id field. */
	public static class Tag {
		String name;
	}

	private UDemonApplication app() {
		return (UDemonApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the app again as a new install of it with this meta-data and version code would. */
	private static void restart(UDemonApplication app, Bundle meta, int versionCode) {
		// The info is changed in place, so the package manager returns the new metadata and
		// version code from then on.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = meta;
		info.versionCode = versionCode;
		app.onCreate();
	}

	/**
	 * props is the comma-separated list of property names, or null for none.
	 */
	private static Bundle meta(String mode, int dbver, String props) {
		Bundle meta = new Bundle();
		meta.putString("ZUV_APP_VENDOR", "acme");
		meta.putString("ZUV_APP_MODE", mode);
		meta.putBoolean("ZUV_APP_LOG", false);
		meta.putInt("ZUV_APP_DBVER", dbver);
		meta.putString("ZUV_APP_CHANNEL", "store");
		meta.putString("ZUV_APP_PROPS", props);
		meta.putString("ZUV_APP_PUSHER_KEY", "pk");
		meta.putInt("ZUV_APP_PUSHER_TYPE", 2);
		return meta;
	}

	@Test
	public void startFallsBackToDefaultsThenReadsMetaData() {
		UDemonApplication app = app();
		// With no metadata the app uses its defaults.
		assertEquals("zuv", app.getAppVendor());
		assertEquals("debug", app.getAppVerMode());
		assertEquals("mainer", app.getAppChannel());
		assertEquals(0, app.getAppDbVer());
		assertEquals("zuv", app.getPusherKey());

		restart(app, meta("release", 3, null), 1);
		assertEquals("acme", app.getAppVendor());
		assertEquals("release", app.getAppVerMode());
		assertFalse(app.isAppLog());
		assertEquals(3, app.getAppDbVer());
		assertEquals("store", app.getAppChannel());
		assertEquals("pk", app.getPusherKey());
		assertEquals(2, app.getPusherType());
	}

	@Test
	public void startSendsHeartbeatAbout500msLater() throws Exception {
		UDemonApplication app = app();
		// Polls every 50 ms for up to 3 s, which leaves room for the delay of about 500 ms.
		long deadline = System.currentTimeMillis() + 3000;
		boolean sent = false;
		while (!sent && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			// The broadcast list is copied before scanning, since the heartbeat may be added
			// meanwhile.
			for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
				sent |= "cc.zuv.android.action.heartbeat.message".equals(intent.getAction());
			}
		}
		assertTrue(sent);
	}

	@Test
	public void variablePool() {
		UDemonApplication app = app();
		app.VarSave("user", "b", "Bob");
		app.VarSave("user", "a", "Ann");
		// A second save under "a" replaces "Ann".
		app.VarSave("user", "a", "Amy");
		assertEquals("Amy", app.VarLoad("user", "a"));
		// Expected to give the value of the highest key, "b", not the one saved last; the keys
		// come back sorted.
		assertEquals("Bob", app.VarLoadLast("user"));
		assertTrue(app.VarContain("user", "b"));
		assertFalse(app.VarContain("user", "c"));
		// The default applies only to a missing catalog; a missing key in an existing catalog
		// gives null.
		assertNull(app.VarLoad("user", "c", "dflt"));
		assertEquals("dflt", app.VarLoad("none", "c", "dflt"));
		assertNull(app.VarLoadLast("none"));
		TreeMap<String, Object> user = app.VarLoad("user");
		assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(user.keySet()));
	}

	@Test
	public void objectCache() {
		UDemonApplication app = app();
		app.CacheSave("news", new Item("x", "old"));
		assertTrue(app.CacheContain("news", "x"));
		// The same identity "x" replaces the earlier item.
		app.CacheSave("news", new Item("x", "new"));
		assertEquals("new", app.CacheLoad("news", "x", Item.class).name);
		// Saving a list replaces the whole catalog, so "x" is gone, and keeps the list's order
		// instead of sorting by identity.
		app.CacheSave("news", Arrays.asList(new Item("2", "two"), new Item("1", "one")));
		assertFalse(app.CacheContain("news", "x"));
		List<Item> news = app.CacheLoad("news", Item.class);
		assertEquals(2, news.size());
		assertEquals("two", news.get(0).name);
		assertEquals("one", news.get(1).name);
		assertEquals("one", app.CacheLoad("news", "1", Item.class).name);
		assertNull(app.CacheLoad("news", "3", Item.class));
		// An empty list leaves the catalog as it was.
		app.CacheSave("news", new ArrayList<Item>());
		assertEquals(2, app.CacheLoad("news", Item.class).size());
	}

	@Test
	public void database() {
		UDemonApplication app = app();
		Person ann = new Person("ann", 30);
		app.DbSave(ann);
		app.DbSave(new Person("bob", 20));
		app.DbSave(new Person("cid", 40));
		// DbSave wrote the new row id back into the object.
		assertTrue(ann.id > 0);

		// Only cid (40) and ann (30) are over 25; age desc with limit 1 leaves cid.
		List<Person> older = app.DbLoad(Person.class, "age > 25", "age desc", "1");
		assertEquals(1, older.size());
		assertEquals("cid", older.get(0).name);

		// This form updates: the SET list first, then the where clause; vip stored as 1 reads back
		// as true.
		app.DbSave(Person.class, "age = 50, vip = 1", "name = 'bob'");
		Person bob = app.DbLoadWhere(Person.class, "name = 'bob'").get(0);
		assertEquals(50, bob.age);
		assertTrue(bob.vip);

		// Deleted by id, so only ann goes.
		app.DbDelete(ann);
		assertEquals(Arrays.asList("bob", "cid"), names(app.DbLoadOrder(Person.class, "name")));
		app.DbDrop(Person.class, "age = 40");
		assertEquals(Arrays.asList("bob"), names(app.DbLoad(Person.class)));
		// With only a class given, every row is deleted.
		app.DbDelete(Person.class);
		assertTrue(app.DbLoad(Person.class).isEmpty());

		Tag news = new Tag();
		news.name = "news";
		app.DbSave(news);
		// A Tag with no field set matches nothing, so the saved one stays.
		app.DbDelete(new Tag());
		assertEquals(1, app.DbLoad(Tag.class).size());
		// With no id, the row is matched on its set name.
		app.DbDelete(news);
		assertTrue(app.DbLoad(Tag.class).isEmpty());
	}

	private static List<String> names(List<Person> people) {
		List<String> names = new ArrayList<String>();
		for (Person person : people) {
			names.add(person.name);
		}
		return names;
	}

	@Test
	@Config(application = UpgradeApp.class)
	public void databaseUpgradeRunsWhenDbVersionRises() {
		UpgradeApp app = (UpgradeApp) app();
		// Expected: no call when version 1 first appears or repeats, and exactly one 1->2 call
		// when it rises.
		restart(app, meta("debug", 1, null), 1);
		restart(app, meta("debug", 1, null), 1);
		assertTrue(app.upgrades.isEmpty());
		restart(app, meta("debug", 2, null), 1);
		assertEquals(Arrays.asList("1->2"), app.upgrades);
	}

	@Test
	public void preferencesAndInstallHistory() {
		UDemonApplication app = app();
		app.SharePrefSave("s", "text");
		assertEquals("text", app.SharePrefLoad("s", ""));
		// committed to the file named after the vendor and mode
		assertEquals("text", app.getSharedPreferences("zuv.debug", Context.MODE_PRIVATE).getString("s", null));

		// Expected previous code: 0 on the first start, 5 after moving to 7, and still 5 after
		// going down to 6.
		restart(app, null, 5);
		assertEquals(0, app.SharePrefLoadPrevVerCode());
		restart(app, null, 7);
		assertEquals(5, app.SharePrefLoadPrevVerCode());
		assertTrue(app.SharePrefLoadPrevInsDate() > 0);
		restart(app, null, 6);
		assertEquals(5, app.SharePrefLoadPrevVerCode());
	}

	@Test
	public void propertiesFromTheRawResourceOfTheMode() {
		UDemonApplication app = app();
		// Without ZUV_APP_PROPS no properties are loaded.
		assertNull(app.PropertyLoad("server.name"));
		restart(app, meta("debug", 0, "conf"), 1);
		assertEquals("zuv-debug", app.PropertyLoad("server.name"));
		// A key not in the file gives the default passed in.
		assertEquals("none", app.PropertyLoad("server.host", "none"));
		// a listed name without a file for the mode is skipped
		restart(app, meta("debug", 0, "nothing,conf"), 1);
		assertEquals("zuv-debug", app.PropertyLoad("server.name"));
	}

	@Test
	public void notifications() {
		UDemonApplication app = app();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.notifierShow(new Intent(), "title", "text");
		assertNotNull(shadowOf(manager).getNotification(0));
		// vibration is off unless asked for; a chosen sound is the one played
		assertEquals(0, shadowOf(manager).getNotification(0).defaults & Notification.DEFAULT_VIBRATE);
		Uri bell = Uri.parse("content://sounds/bell");
		app.notifierSoundUri(bell);
		app.notifierShow(new Intent(), "title", "text");
		assertEquals(0, shadowOf(manager).getNotification(0).defaults & Notification.DEFAULT_SOUND);
		assertEquals(bell, shadowOf(manager).getNotification(0).sound);

		app.notifierSessionKey("ab");
		// For "ab" the id is 97 * 131 + 98 = 12805, from the char codes of 'a' and 'b'.
		assertEquals(97 * 131 + 98, app.notifierIdFromKey("ab"));
		// With a session key set, the notification is shown under that id instead of 0.
		app.notifierShow(new Intent(), "title", "text", "ticker");
		assertNotNull(shadowOf(manager).getNotification(97 * 131 + 98));

		app.notifierCancel(0);
		assertNull(shadowOf(manager).getNotification(0));
		// Cancel removed only id 0, and the one under 12805 remains.
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void crashCollection() throws Exception {
		UDemonApplication app = app();
		// A new app has handled no crash yet.
		assertFalse(app.isCrashDeal());
		// Calls the installed default handler directly, as a thread that dies would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		assertTrue(app.isCrashDeal());
		File crash = new File(app.getCrashFile());
		// MountedStorageApplication makes the root external storage, so reports go under its
		// zuv/crash folder.
		assertEquals(new File(StorageUtil.getAvaRoot() + "/zuv/crash"), crash.getParentFile());
		assertTrue(new String(Files.readAllBytes(crash.toPath()), "UTF-8").contains("boom"));
	}

	@Test
	public void deviceInfo() {
		UDemonApplication app = app();
		// The expected id is the md5 of a fixed string, also stored in preferences as "device_id".
		assertEquals(CodecUtils.md5("_$zuvcode_"), app.getDeviceId());
		assertEquals(app.getDeviceId(), app.SharePrefLoad("device_id", ""));
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), app.getAndroidId());
	}
}
