/*
 * Runs plugin code for a host app in two ways: by loading a class from another installed package,
 * creating it with its no-argument constructor and calling one public method on it by reflection,
 * or by starting an Intent with at most one string extra. The Context given to the constructor is
 * the host's, and it is used for the package lookup, as the optional method argument and to start
 * activities.
 */
package cc.zuv.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginInvoke {
	private Context holdercontext;

	public PluginInvoke(Context context) {
		holdercontext = context;
	}

	/**
	 * Any failure in package lookup, class loading, instantiation, method lookup or the called
	 * method itself (wrapped in InvocationTargetException) reaches the caller uncaught.
	 */
	public void invoke(Plugin plugin, PluginFeature feature,
			PluginFeatureMethod method) throws ClassNotFoundException,
			PackageManager.NameNotFoundException, IllegalAccessException,
			InstantiationException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, InvocationTargetException {
		// 获取感兴趣插件的Context
		Context targetContext = holdercontext.createPackageContext(
				plugin.getPluginPkgName(),
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

		// 获取插件目标类
		Class<?> c = targetContext.getClassLoader().loadClass(
				feature.getFeatureName());

		// 实例化
		Object pluginActivity = c.newInstance();

		// 调用相应的插件方法
		if (method.needContext()) {
			// The method must be public and take exactly one Context parameter; it receives the
			// host context, not the plugin's package context.
			Method target = c.getMethod(method.getMethodName(), Context.class);
			target.invoke(pluginActivity, holdercontext);
		} else {
			Method target = c.getMethod(method.getMethodName());
			target.invoke(pluginActivity);
		}
	}

	/**
	 * 调用插件Intent
	 * 
	 * @param intent
	 *            插件Intent
	 */
	public void invoke(PluginIntent intent) {
		Intent i = intent.getIntent();

		String bundlestr = intent.getBundle();

		// Only a string with exactly one comma adds an extra: "key,value" puts key to value, while
		// "a,b,c" or "a," (split drops the trailing empty part) adds nothing.
		if (bundlestr != null && bundlestr.indexOf(",") != -1) {
			String[] bundles = bundlestr.split(",");
			if (bundles.length == 2) {
				String key = bundles[0];
				String value = bundles[1];
				i.putExtra(key, value);
			}
		}

		holdercontext.startActivity(i);
	}
}
