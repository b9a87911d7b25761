/*
 * Finds plugins by looking for installed packages that share the host's shared user ID. For each
 * one it reads assets/plugin.xml through XMLParse and turns icon names into Drawables, then keeps
 * the results in a list sorted by plugin order. search() fills the list, getPlugins() returns that
 * same list, and getPlugins(boolean) returns a filtered copy. The plugincontext field is
 * overwritten for each package that is examined.
 */
package cc.zuv.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;
import cc.zuv.android.plugin.util.XMLParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 搜索并解析plugin.xml文件，获取
 * 
 */
public class PluginSearch {
	private static final String TAG = PluginSearch.class.getName();
	private static final String PLUGIN_XML = "plugin.xml";
	private Context holdercontext;
	private Context plugincontext;
	private List<Plugin> plugins;

	public PluginSearch(Context context) {
		holdercontext = context;
		plugins = new ArrayList<Plugin>();
	}

	public List<Plugin> getPlugins() {
		return plugins;
	}

	/**
	 * Builds a new list each call, keeping only plugins whose resource flag equals the argument;
	 * the stored list is not changed.
	 */
	public List<Plugin> getPlugins(boolean isresource) {
		List<Plugin> rplugins = new ArrayList<Plugin>();

		for (Plugin plugin : plugins) {
			if (isresource == plugin.isResource()) {
				rplugins.add(plugin);
			}
		}

		return rplugins;
	}

	public void search() {
		PackageManager pm = holdercontext.getPackageManager();
		String holderpkgname = holdercontext.getPackageName();
		PackageInfo holderpackage = null;
		try {
			holderpackage = pm.getPackageInfo(holderpkgname,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cann't Locate Package: " + holderpkgname);
		}

		// If the host's own package can't be found, no plugins are added, but the list is still
		// sorted below.
		if (holderpackage != null) {
			// When the host declares no shared user ID this is null, so the test below rejects
			// every package.
			String sharedUID = holderpackage.sharedUserId;

			// 获得已安装的应用程序
			List<PackageInfo> pkgs = pm
					.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pkg : pkgs) {
				// 所有和插件宿主共享UID的APK，除了宿主自身可疑成为宿主的插件
				if (sharedUID != null && sharedUID.equals(pkg.sharedUserId)
						&& !holderpkgname.equals(pkg.packageName)) {
					String applabel = pm.getApplicationLabel(
							pkg.applicationInfo).toString(); // 插件的应用程序标签
					Drawable appicon = pm.getApplicationIcon(pkg.applicationInfo); // 插件的应用程序图标
					Plugin plugin = new Plugin();
					plugin.setPluginAppLable(applabel);
					plugin.setPluginAppIcon(appicon);
					plugin.setPluginVerName(pkg.versionName);
					plugin.setPluginVerCode(pkg.versionCode);
					plugin.setPluginPkgName(pkg.packageName);
					// Returns a new Plugin built from the XML with this metadata copied onto it,
					// or null when the package context, the asset or the XML fails; such packages
					// are skipped.
					plugin = getPluginFeatureByXML(plugin);
					if (plugin != null) {
						plugins.add(plugin);
					}
				}
			}
		}
		// Orders by pluginOrder ascending through Plugin.compareTo; search() never clears the
		// list, so entries from earlier calls stay in it.
		Collections.sort(plugins);
	}

	/**
	 * 获取插件功能信息
	 * 
	 * @return Plugin
	 */
	private Plugin getPluginFeatureByXML(Plugin plugin) {
		try {
			// 获取插件的Context
			plugincontext = holdercontext
					.createPackageContext(
							plugin.getPluginPkgName(),
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY);

			XMLParse parser = new XMLParse();
			// The file comes from the plugin package's assets; the finally block closes the stream
			// even when parsing throws.
			InputStream pluginXmlInput = plugincontext.getAssets().open(
					PLUGIN_XML);
			Plugin pluginFinal;
			try {
				pluginFinal = parser.parsePluginXML(pluginXmlInput);
			} finally {
				pluginXmlInput.close();
			}
			// The package-manager data gathered in search() is copied onto the parsed object,
			// which replaces the temporary Plugin.
			pluginFinal.setContext(plugincontext);
			pluginFinal.setPluginAppIcon(plugin.getPluginAppIcon());
			pluginFinal.setPluginAppLable(plugin.getPluginAppLable());
			pluginFinal.setPluginVerName(plugin.getPluginVerName());
			pluginFinal.setPluginVerCode(plugin.getPluginVerCode());
			pluginFinal.setPluginPkgName(plugin.getPluginPkgName());

			// 获取插件的图标
			Drawable icon = getDrawable(plugincontext,
					pluginFinal.getPluginIconID(), plugin.getPluginPkgName());
			pluginFinal.setPluginIcon(icon);

			// 设置Feature Method的图标，如果没有获取系统图标
			int count = 0;
			// Counts methods across all features and gives each one an icon; features with 3 and 1
			// methods give a count of 4.
			for (PluginFeature feature : pluginFinal.getFeatures()) {
				for (PluginFeatureMethod method : feature.getMethods()) {
					count++;
					icon = getDrawable(plugincontext, method.getIconId(),
							plugin.getPluginPkgName());
					method.setIcon(icon);
				}
			}

			pluginFinal.setFeatureMethodCount(count);

			// 设置Activities的图标，如果没有获取系统图标
			Map<String, PluginIntent> intents = pluginFinal.getIntents();

			Iterator<Map.Entry<String, PluginIntent>> iterator = intents.entrySet()
					.iterator();

			// Every intent gets an icon, but only visible ones are counted; three intents with one
			// hidden give 2.
			count = 0;

			while (iterator.hasNext()) {
				Map.Entry<String, PluginIntent> entry = iterator.next();
				PluginIntent intent = entry.getValue();
				if (intent.isVisible()) {
					count++;
				}
				icon = getDrawable(plugincontext, intent.getIconId(),
						plugin.getPluginPkgName());
				intent.setIcon(icon);

				// Puts the same object back under its existing key, so the map's contents stay the
				// same.
				intents.put(entry.getKey(), intent);
			}

			pluginFinal.setVisibleIntentCount(count);

			return pluginFinal;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cann't locate plugin's package");
		} catch (IOException e) {
			Log.e(TAG, "Cann't locate plugin's plugin.xml");
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Cann't parser plugin's plugin.xml");
		}

		return null;
	}

	/**
	 * Looks up a drawable by name in the given package; getIdentifier returns 0 when the name is
	 * unknown, and the built-in star_on icon is used instead.
	 */
	private Drawable getDrawable(Context context, String iconname,
			String pkgname) {
		int iconid = context.getResources().getIdentifier(iconname, "drawable",
				pkgname);
		// 找不到时使用系统默认图标
		return context.getResources().getDrawable(
				iconid != 0 ? iconid : android.R.drawable.star_on);

	}
}
