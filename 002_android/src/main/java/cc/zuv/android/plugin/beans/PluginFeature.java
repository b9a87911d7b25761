package cc.zuv.android.plugin.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of the plugin package, named by featureName, and the methods PluginInvoke may call on it.
 */
public class PluginFeature {
	private String featureName;
	/**
	 * The list starts empty and is never null. getMethods returns this list itself, so changes
	 * made through it change the feature.
	 */
	private List<PluginFeatureMethod> methods = new ArrayList<PluginFeatureMethod>();

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public List<PluginFeatureMethod> getMethods() {
		return methods;
	}

	public void addMethod(PluginFeatureMethod method) {
		methods.add(method);
	}
}
