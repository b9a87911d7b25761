/*
 * Finds installed packages that share the host app's sharedUserId and turns each one into a
 * Plugin, built from package manager data and from a plugin.xml asset read out of that package.
 * search() fills the plugins list and sorts it, and getPlugins only returns what an earlier search
 * stored. getPluginFeatureByXML swaps the preliminary Plugin for the one parsed from XML, and
 * returns null when the package context, asset or XML fails, so that package is skipped. Icons
 * named in the XML are resolved from the plugin's own resources by getDrawable, with a framework
 * star as fallback.
 */
package cc.zuv.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class PluginSearch {

	private static final Logger logger = LoggerFactory.getLogger(PluginSearch.class.getSimpleName());
	private static final String PLUGIN_XML = "plugin.xml";
	
	private Context holdercontext;
	/**
	 * Overwritten for each plugin processed, so afterwards it holds only the last one; each Plugin
	 * keeps its own context through setContext.
	 */
	private Context plugincontext;
	/**
	 * Filled by search and ordered by Plugin's natural ordering.
	 */
	private List<Plugin> plugins;
	
	
	public PluginSearch(Context context) {
		super();
		this.holdercontext = context;
		this.plugins = new ArrayList<Plugin>();
	}
	
	/**
	 * Returns the field itself, so the caller sees and can change the stored list.
	 */
	public List<Plugin> getPlugins() {
		return plugins;
	}
	
	/**
	 * Builds a new list holding only the plugins whose isResource flag matches the argument.
	 */
	public List<Plugin> getPlugins(boolean isresource) {
		List<Plugin> rplugins = new ArrayList<Plugin>();
		for (Plugin plugin : plugins) {
			if(isresource==plugin.isResource()){
				rplugins.add(plugin);
			}
		}
		return rplugins;
	}

	public void search(){
		PackageManager pm  = holdercontext.getPackageManager();
		String holderpkgname = holdercontext.getPackageName();
		PackageInfo holderpackage = null;
		try {
			// If the host's own package cannot be found, holderpackage stays null and search only
			// sorts the existing list.
			holderpackage  = pm.getPackageInfo(holderpkgname, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Cann't Locate Package: "+holderpkgname);
		}
		if(holderpackage!=null){
			String sharedUID = holderpackage.sharedUserId;
			List<PackageInfo> pkgs  = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pkg : pkgs) {
				// A plugin must declare the same non-null sharedUserId as the host; a host without
				// one finds no plugins. The host package itself is excluded.
				if(sharedUID != null && sharedUID.equals(pkg.sharedUserId) && !holderpkgname.equals(pkg.packageName)){
					String applabel = pm.getApplicationLabel(pkg.applicationInfo).toString();
					Drawable appicon = pm.getApplicationIcon(pkg.applicationInfo);
					Plugin plugin = new Plugin();
					plugin.setPluginAppLable(applabel);
					plugin.setPluginAppIcon(appicon);
					plugin.setPluginVerName(pkg.versionName);
					plugin.setPluginVerCode(pkg.versionCode);
					plugin.setPluginPkgName(pkg.packageName);
					// This preliminary Plugin carries only package manager fields and is replaced
					// by the XML-parsed one, or by null when loading fails.
					plugin = getPluginFeatureByXML(plugin);
					if(plugin!=null){
						plugins.add(plugin);
					}
				}
			}
		}
		Collections.sort(plugins);
	}
	
	private Plugin getPluginFeatureByXML(Plugin plugin){
		try {
			// These flags let the context load the plugin's code and resources; this throws
			// NameNotFoundException if the package is gone.
			plugincontext = holdercontext.createPackageContext(plugin.getPluginPkgName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			XMLParse xp = new XMLParse();
			InputStream is = plugincontext.getAssets().open(PLUGIN_XML);
			Plugin pluginfinal;
			try {
				pluginfinal = xp.parsePluginXML(is);
			} finally {
				is.close();
			}
			pluginfinal.setContext(plugincontext);
			
			// The XML does not supply these fields, so they are copied from the preliminary
			// Plugin.
			pluginfinal.setPluginAppIcon(plugin.getPluginAppIcon());
			pluginfinal.setPluginAppLable(plugin.getPluginAppLable());
			pluginfinal.setPluginVerName(plugin.getPluginVerName());
			pluginfinal.setPluginVerCode(plugin.getPluginVerCode());
			pluginfinal.setPluginPkgName(plugin.getPluginPkgName());
			
			Drawable icon = getDrawable(plugincontext, pluginfinal.getPluginIconID(), plugin.getPluginPkgName());
			pluginfinal.setPluginIcon(icon);
			
			// Counts every method across all features: two features with 3 and 2 methods give 5.
			int allcount = 0;
			for (PluginFeature feature : pluginfinal.getFeatures()) {
				for (PluginFeatureMethod method : feature.getMethods()) {
					allcount++;
					icon = getDrawable(plugincontext, method.getIconId(), plugin.getPluginPkgName());
					method.setIcon(icon);
				}
			}
			pluginfinal.setFeatureMethodCount(allcount);
			
			Map<String, PluginIntent> intents = pluginfinal.getIntents();
			Iterator<Map.Entry<String, PluginIntent>> it = intents.entrySet().iterator(); 
			// The counter is reused; it now counts only visible intents, though every intent gets
			// an icon.
			allcount = 0;
			while(it.hasNext()){ 
				Map.Entry<String, PluginIntent> entry = it.next(); 
				PluginIntent intent = entry.getValue();
				if(intent.isVisible()){
					allcount++;
				}
				icon = getDrawable(plugincontext, intent.getIconId(), plugin.getPluginPkgName());
				intent.setIcon(icon);
				// Stores the same intent again under its existing key, so the map's key set does
				// not change while it is iterated.
				intents.put(entry.getKey(), intent);
			} 
			pluginfinal.setVisibleIntentCount(allcount);
			return pluginfinal;
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Cann't locate plugin's package");
			return null;
		} catch (IOException e) {
			logger.error("Cann't locate plugin's plugin.xml");
			return null;
		} catch (XmlPullParserException e) {
			logger.error("Cann't parser plugin's plugin.xml");
			return null;
		}
	}
	
	private Drawable getDrawable(Context context,String iconname,String pkgname){
		// getIdentifier returns 0 when the plugin package has no drawable with this name.
		int iconid = context.getResources().getIdentifier(iconname, "drawable", pkgname);
		if(iconid==0){
			// fall back to a built-in framework drawable
			Resources res = context.getResources();	
			Drawable defaultdraw = res.getDrawable(android.R.drawable.star_on);
			return defaultdraw;
		}
		return context.getResources().getDrawable(iconid);
	}
	
}
