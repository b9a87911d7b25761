/*
 * Holds one plugin's data. It stores what PluginSearch reads from the package manager (label,
 * icon, version, package name) and what plugin.xml supplies (order, title, description, icon name,
 * resource flag, features, intents). It also stores the counts, icon and package context that are
 * set after parsing. Instances sort by pluginOrder, and getDrawable works only after the context
 * and package name are set.
 */
package cc.zuv.android.plugin.beans;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件
 * 
 */
public class Plugin implements Comparable<Plugin> {

	/**
	 * 插件所属应用程序的标签
	 */
	private String pluginAppLable;

	/**
	 * 插件所属应用程序的图标
	 */
	private Drawable pluginAppIcon;

	/**
	 * 插件所属应用程序的版本名称
	 */
	private String pluginVerName;

	/**
	 * 插件所属应用程序的版本代码
	 */
	private int pluginVerCode;

	/**
	 * 插件所属应用程序的包名
	 */
	private String pluginPkgName;

	/**
	 * 插件排序号
	 */
	private int pluginOrder;

	/**
	 * 插件标题
	 */
	private String pluginTitle;

	/**
	 * 插件描述
	 */
	private String pluginDesc;

	/**
	 * 插件图标名称
	 */
	private String pluginIconID;

	/**
	 * 是否是资源好友管理 true：资源好友管理 false：插件管理
	 */
	private boolean isResource;

	/**
	 * 插件的方法和方法数量
	 */
	private List<PluginFeature> features = new ArrayList<PluginFeature>();
	/**
	 * Set by PluginSearch to the total number of methods across all features; addFeature and
	 * setFeatures don't update it.
	 */
	private int featureMethodCount;

	/**
	 * 可见Intent数量
	 */
	private int visibleIntentCount;

	/**
	 * 插件的Intent
	 */
	private Map<String, PluginIntent> intents = new HashMap<String, PluginIntent>();

	/**
	 * 插件图标
	 */
	private Drawable pluginIcon;

	/**
	 * 插件所属应用程序的上下文
	 */
	private Context pluginContext;

	public String getPluginAppLable() {
		return pluginAppLable;
	}

	public void setPluginAppLable(String pluginLable) {
		this.pluginAppLable = pluginLable;
	}

	public Drawable getPluginAppIcon() {
		return pluginAppIcon;
	}

	public void setPluginAppIcon(Drawable pluginAppIcon) {
		this.pluginAppIcon = pluginAppIcon;
	}

	public String getPluginVerName() {
		return pluginVerName;
	}

	public void setPluginVerName(String pluginVerName) {
		this.pluginVerName = pluginVerName;
	}

	public int getPluginVerCode() {
		return pluginVerCode;
	}

	public void setPluginVerCode(int pluginVerCode) {
		this.pluginVerCode = pluginVerCode;
	}

	public String getPluginPkgName() {
		return pluginPkgName;
	}

	public void setPluginPkgName(String pluginPkgName) {
		this.pluginPkgName = pluginPkgName;
	}

	public int getPluginOrder() {
		return pluginOrder;
	}

	public void setPluginOrder(int pluginOrder) {
		this.pluginOrder = pluginOrder;
	}

	public String getPluginTitle() {
		return pluginTitle;
	}

	public void setPluginTitle(String pluginTitle) {
		this.pluginTitle = pluginTitle;
	}

	public String getPluginDesc() {
		return pluginDesc;
	}

	public void setPluginDesc(String pluginDesc) {
		this.pluginDesc = pluginDesc;
	}

	public String getPluginIconID() {
		return pluginIconID;
	}

	public void setPluginIconID(String pluginIconID) {
		this.pluginIconID = pluginIconID;
	}

	public boolean isResource() {
		return isResource;
	}

	public void setResource(boolean isResource) {
		this.isResource = isResource;
	}

	/**
	 * Stays null until setContext is called, and getDrawable dereferences it.
	 */
	public Context getContext() {
		return pluginContext;
	}

	public void setContext(Context context) {
		this.pluginContext = context;
	}

	/**
	 * Returns the live list, so callers that change it or its items change this plugin;
	 * PluginSearch relies on this to set method icons.
	 */
	public List<PluginFeature> getFeatures() {
		return features;
	}

	public void addFeature(PluginFeature feature) {
		features.add(feature);
	}

	public void setFeatures(List<PluginFeature> features) {
		this.features = features;
	}

	public Map<String, PluginIntent> getIntents() {
		return intents;
	}

	public void setIntents(Map<String, PluginIntent> intents) {
		this.intents = intents;
	}

	/**
	 * Keyed by category, and a second intent with the same category replaces the first.
	 */
	public void putIntent(String category, PluginIntent intent) {
		this.intents.put(category, intent);
	}

	public Drawable getPluginIcon() {
		return pluginIcon;
	}

	public void setPluginIcon(Drawable pluginIcon) {
		this.pluginIcon = pluginIcon;
	}

	public int getFeatureMethodCount() {
		return featureMethodCount;
	}

	public void setFeatureMethodCount(int featureMethodCount) {
		this.featureMethodCount = featureMethodCount;
	}

	public int getVisibleIntentCount() {
		return visibleIntentCount;
	}

	public void setVisibleIntentCount(int visibleIntentCount) {
		this.visibleIntentCount = visibleIntentCount;
	}

	/**
	 * 获取插件指定Drawable，找不到时使用系统默认图标
	 * 
	 * @param iconname
	 *            Drawable名称
	 */
	public Drawable getDrawable(String iconname) {
		// Uses the same lookup as PluginSearch.getDrawable, with this plugin's stored context and
		// package name; unknown names give the star_on icon.
		int iconid = this.pluginContext.getResources().getIdentifier(iconname,
				"drawable", this.pluginPkgName);
		return this.pluginContext.getResources().getDrawable(
				iconid != 0 ? iconid : android.R.drawable.star_on);
	}

	@Override
	public int compareTo(Plugin p) {
		// Negative when this order is lower, so lower orders sort first: orders 1 and 3 give -2.
		// Equal orders give 0, and Collections.sort, which is stable, keeps them in the order they
		// were added.
		return this.pluginOrder - p.getPluginOrder();
	}
}
