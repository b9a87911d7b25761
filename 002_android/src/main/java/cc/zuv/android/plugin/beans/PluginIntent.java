package cc.zuv.android.plugin.beans;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A screen the plugin offers, kept in Plugin under its category key. bundle is "key,value": one
 * string extra that PluginInvoke adds before starting the intent.
 */
public class PluginIntent {
	private Intent intent;
	private String bundle;
	private String title;
	/**
	 * False unless set. XMLParse gives false when the visible attribute is missing or is anything
	 * but "true".
	 */
	private boolean visible;
	/**
	 * A drawable resource name resolved in the plugin package, not a numeric id.
	 */
	private String iconid;
	/**
	 * Set apart from iconid. Nothing in this class derives the drawable from the name.
	 */
	private Drawable icon;

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getIconId() {
		return iconid;
	}

	public void setIconId(String iconid) {
		this.iconid = iconid;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
