/*
 * Builds a Plugin from a plugin package's XML by walking a pull parser over start tags in document
 * order. The plugin tag creates the Plugin that later tags attach to. Each feature tag becomes the
 * current feature, and method tags that follow it are added to it; each intent tag becomes a
 * PluginIntent stored under its category. Other tags inside plugin are skipped, and parser
 * exceptions and IOException pass to the caller.
 */
package cc.zuv.android.plugin.util;

import android.content.Intent;
import android.util.Xml;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeature;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a plugin package's assets/plugin.xml:
 * 
 * <pre>
 * &lt;plugin order="1" title="..." description="..." icon="drawable_name" resource="false"&gt;
 *   &lt;feature name="full.class.Name"&gt;
 *     &lt;method name="run" context="true" title="..." icon="drawable_name"/&gt;
 *   &lt;/feature&gt;
 *   &lt;intent category="key" action="..." package="..." class="..." title="..."
 *           icon="drawable_name" visible="true" bundle="key,value"/&gt;
 * &lt;/plugin&gt;
 * </pre>
 */
public class XMLParse {

	/**
	 * The stream is read as UTF-8 whatever the document declares, and the whole document is
	 * consumed before returning.
	 */
	public Plugin parsePluginXML(InputStream input) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		Plugin plugin = null;
		PluginFeature feature = null;
		// Only START_TAG events do work; text, end tags and the start-document event are skipped,
		// so nesting is tracked only through the plugin and feature variables.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("plugin".equals(tag)) {
				plugin = new Plugin();
				String order = parser.getAttributeValue(null, "order");
				// A missing order counts as 0, and a present one is trimmed, so " 3 " gives 3; a
				// non-number throws NumberFormatException out of this method.
				plugin.setPluginOrder(order == null ? 0 : Integer.parseInt(order.trim()));
				plugin.setPluginTitle(parser.getAttributeValue(null, "title"));
				plugin.setPluginDesc(parser.getAttributeValue(null, "description"));
				plugin.setPluginIconID(parser.getAttributeValue(null, "icon"));
				// Boolean.parseBoolean gives true only for "true", in any letter case, so a
				// missing or misspelt value means false.
				plugin.setResource(Boolean.parseBoolean(parser.getAttributeValue(null, "resource")));
			} else if (plugin == null) {
				// Any tag that comes before plugin stops the parse, because there is no Plugin yet
				// to hold it.
				throw new XmlPullParserException("<" + tag + "> outside <plugin>", parser, null);
			} else if ("feature".equals(tag)) {
				feature = new PluginFeature();
				feature.setFeatureName(parser.getAttributeValue(null, "name"));
				plugin.addFeature(feature);
			} else if ("method".equals(tag) && feature != null) {
				PluginFeatureMethod method = new PluginFeatureMethod();
				method.setMethodName(parser.getAttributeValue(null, "name"));
				method.setNeedContext(Boolean.parseBoolean(parser.getAttributeValue(null, "context")));
				method.setTitle(parser.getAttributeValue(null, "title"));
				method.setIconId(parser.getAttributeValue(null, "icon"));
				feature.addMethod(method);
			} else if ("intent".equals(tag)) {
				PluginIntent intent = new PluginIntent();
				// A missing action attribute gives an Intent with a null action.
				Intent target = new Intent(parser.getAttributeValue(null, "action"));
				String pkg = parser.getAttributeValue(null, "package");
				String cls = parser.getAttributeValue(null, "class");
				// The explicit component is set only when both package and class are given; with
				// just one of them the intent stays implicit and is matched by action.
				if (pkg != null && cls != null) {
					target.setClassName(pkg, cls);
				}
				intent.setIntent(target);
				intent.setTitle(parser.getAttributeValue(null, "title"));
				intent.setIconId(parser.getAttributeValue(null, "icon"));
				intent.setVisible(Boolean.parseBoolean(parser.getAttributeValue(null, "visible")));
				intent.setBundle(parser.getAttributeValue(null, "bundle"));
				// The category attribute is the key, passed as read and null when absent.
				plugin.putIntent(parser.getAttributeValue(null, "category"), intent);
			}
		}
		// An empty document, or one with no plugin tag, ends here with an exception rather than
		// returning null.
		if (plugin == null) {
			throw new XmlPullParserException("no <plugin> element");
		}
		return plugin;
	}
}
