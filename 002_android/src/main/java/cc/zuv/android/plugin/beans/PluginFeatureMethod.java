package cc.zuv.android.plugin.beans;

import android.graphics.drawable.Drawable;

/**
 * Describes one callable plugin method: its name and whether PluginInvoke passes the host Context
 * as its single argument, together with a display title and the icon.
 */
public class PluginFeatureMethod {
	private String methodName;
	private boolean needContext;
	private String title;
	/**
	 * Holds a drawable resource name, not a numeric id; PluginSearch resolves it into the icon
	 * below.
	 */
	private String iconid;
	private Drawable icon;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean needContext() {
		return needContext;
	}

	public void setNeedContext(boolean needContext) {
		this.needContext = needContext;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String description) {
		this.title = description;
	}

	public String getIconId() {
		return iconid;
	}

	public void setIconId(String iconid) {
		this.iconid = iconid;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
