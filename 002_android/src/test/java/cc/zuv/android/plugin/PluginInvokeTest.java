/*
 * Checks the two paths of PluginInvoke: calling a method named in a PluginFeatureMethod on a class
 * named in a PluginFeature, and starting a PluginIntent from a host activity. The plugin package
 * here is the test app's own, so the nested Feature class can be named as the plugin class.
 * Results are read from static fields that the called methods set, and from the intents the
 * shadowed host activity recorded as started.
 */
package cc.zuv.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;


import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginInvokeTest {

	/** A plugin class as a plugin package would ship it. */
	public static class Feature {
		/**
		 * Static so the test can see what happened on whatever instance the call ran on; each call
		 * overwrites these, so every assert must follow its own call.
		 */
		static String called;
		static Context context;

		public void plain() {
			called = "plain";
		}

		public void withContext(Context c) {
			called = "withContext";
			context = c;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the least the invoker needs: the host package name, the feature's full class name,
	 * the method name, and whether the host context is passed as the method's one argument.
	 */
	private void invoke(String name, boolean needContext) throws Exception {
		Plugin plugin = new Plugin();
		plugin.setPluginPkgName(app.getPackageName());
		PluginFeature feature = new PluginFeature();
		feature.setFeatureName(Feature.class.getName());
		PluginFeatureMethod method = new PluginFeatureMethod();
		method.setMethodName(name);
		method.setNeedContext(needContext);
		new PluginInvoke(app).invoke(plugin, feature, method);
	}

	@Test
	public void invokesFeatureMethodsWithAndWithoutTheHostContext() throws Exception {
		invoke("plain", false);
		assertEquals("plain", Feature.called);

		invoke("withContext", true);
		assertEquals("withContext", Feature.called);
		// The context handed to the method is the very Application given to PluginInvoke.
		assertSame(app, Feature.context);
	}

	@Test
	public void startsIntentWithBundleExtraOnlyForOneKeyValuePair() {
		// the holder is the host's screen
		Activity holder = Robolectric.buildActivity(Activity.class).setup().get();
		PluginIntent intent = new PluginIntent();
		intent.setIntent(new Intent("cc.zuv.plugin.OPEN"));
		// One comma gives exactly one pair, key user and value 42, which is added as a string
		// extra.
		intent.setBundle("user,42");
		new PluginInvoke(holder).invoke(intent);
		Intent started = shadowOf(holder).getNextStartedActivity();
		assertEquals("cc.zuv.plugin.OPEN", started.getAction());
		assertEquals("42", started.getStringExtra("user"));

		// A fresh Intent is set because the first one now carries the user extra.
		intent.setIntent(new Intent("cc.zuv.plugin.OPEN"));
		// Three parts are not one key-value pair, so no extra is added and the started intent has
		// no extras at all.
		intent.setBundle("a,b,c");
		new PluginInvoke(holder).invoke(intent);
		started = shadowOf(holder).getNextStartedActivity();
		assertEquals(null, started.getExtras());
	}
}
