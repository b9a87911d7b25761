package cc.zuv.android.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.zuv.android.plugin.beans.Plugin;
import cc.zuv.android.plugin.beans.PluginFeatureMethod;
import cc.zuv.android.plugin.beans.PluginIntent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class XMLParseTest {

	private static Plugin parse(String xml) throws Exception {
		return new XMLParse().parsePluginXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsPluginFeaturesAndIntents() throws Exception {
		Plugin plugin = parse("<plugin order=\"3\" title=\"Maps\" description=\"Shows maps\" icon=\"ic_maps\" resource=\"true\">"
				+ "<feature name=\"com.x.Maps\"><method name=\"open\" context=\"true\" title=\"Open\" icon=\"ic_open\"/>"
				+ "<method name=\"close\"/></feature>"
				+ "<intent category=\"main\" action=\"com.x.MAIN\" package=\"com.x\" class=\"com.x.Main\" visible=\"true\" bundle=\"k,v\" icon=\"ic_main\"/>"
				+ "</plugin>");
		assertEquals(3, plugin.getPluginOrder());
		assertEquals("Maps", plugin.getPluginTitle());
		assertEquals("Shows maps", plugin.getPluginDesc());
		assertEquals("ic_maps", plugin.getPluginIconID());
		assertTrue(plugin.isResource());
		assertEquals("com.x.Maps", plugin.getFeatures().get(0).getFeatureName());
		PluginFeatureMethod open = plugin.getFeatures().get(0).getMethods().get(0);
		assertEquals("open", open.getMethodName());
		assertTrue(open.needContext());
		assertEquals("ic_open", open.getIconId());
		assertFalse(plugin.getFeatures().get(0).getMethods().get(1).needContext());
		PluginIntent main = plugin.getIntents().get("main");
		assertEquals("com.x.MAIN", main.getIntent().getAction());
		assertEquals("com.x.Main", main.getIntent().getComponent().getClassName());
		assertTrue(main.isVisible());
		assertEquals("k,v", main.getBundle());
	}

	@Test(expected = XmlPullParserException.class)
	public void malformedXmlThrows() throws Exception {
		parse("<plugin order=\"1\"><feature name=\"a\"></plugin>");
	}
}
