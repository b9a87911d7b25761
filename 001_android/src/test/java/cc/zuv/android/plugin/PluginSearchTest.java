/*
 * Checks that PluginSearch lists as plugins the installed packages that share the holder app's
 * sharedUserId and carry a readable assets/plugin.xml, sorted by the order attribute. install
 * writes a real zip archive to a temporary folder and registers a PackageInfo pointing at it with
 * the shadow package manager, so the descriptor is read from disk. Packages with another shared
 * id, with no descriptor or with a malformed one are left out.
 */
package cc.zuv.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cc.zuv.android.plugin.beans.Plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginSearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Installs a package sharing sharedUserId whose apk carries assets/plugin.xml when xml is given. */
	private void install(String pkg, String sharedUserId, String xml) throws Exception {
		// newFile fails if the name is taken, so each package name can be installed once per test.
		File apk = folder.newFile(pkg + ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// Without xml the archive gets no descriptor entry: a package that shares the user id but
		// is not a plugin.
		if (xml != null) {
			zip.putNextEntry(new ZipEntry("assets/plugin.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.sharedUserId = sharedUserId;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Both source paths name the written archive, so the apk the search opens holds exactly
		// the entries written above.
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * One feature with two methods and two intents, only the first marked visible, which gives the
	 * expected counts of 2 methods and 1 visible intent.
	 */
	private static String xml(int order, String title) {
		return "<plugin order=\"" + order + "\" title=\"" + title + "\" icon=\"ic_none\">"
				+ "<feature name=\"com.x.F\"><method name=\"run\" icon=\"ic_run\"/><method name=\"stop\" icon=\"ic_stop\"/></feature>"
				+ "<intent category=\"main\" action=\"com.x.MAIN\" icon=\"ic_main\" visible=\"true\"/>"
				+ "<intent category=\"hidden\" action=\"com.x.HIDE\" icon=\"ic_hide\"/></plugin>";
	}

	@Test
	public void findsPackagesSharingTheHoldersUserIdWithPluginXmlSortedByOrder() throws Exception {
		// The holder is the test app itself; its installed record is edited in place so that it
		// shares cc.zuv.shared.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).sharedUserId = "cc.zuv.shared";
		install("com.x.second", "cc.zuv.shared", xml(2, "Second"));
		// It is installed after com.x.second, so only its order of 1 can put it first.
		install("com.x.first", "cc.zuv.shared", xml(1, "First"));
		install("com.x.stranger", "other.shared", xml(0, "Stranger"));
		install("com.x.plain", "cc.zuv.shared", null);
		// The mismatched closing tag makes the XML malformed; the expected size of 2 shows it is
		// skipped without failing the search.
		install("com.x.broken", "cc.zuv.shared", "<plugin order=\"3\" title=\"Broken\" icon=\"ic_none\"></feature>");

		PluginSearch search = new PluginSearch(app);
		search.search();
		List<Plugin> plugins = search.getPlugins();
		assertEquals(2, plugins.size());
		Plugin first = plugins.get(0);
		assertEquals("First", first.getPluginTitle());
		assertEquals("com.x.first", first.getPluginPkgName());
		assertEquals("1.0", first.getPluginVerName());
		assertEquals(2, first.getFeatureMethodCount());
		assertEquals(1, first.getVisibleIntentCount());
		assertNotNull(first.getPluginIcon());
		assertEquals("Second", plugins.get(1).getPluginTitle());
	}

	@Test
	public void holderWithoutSharedUserIdFindsNone() throws Exception {
		// Neither the holder nor the only candidate has a shared id; the empty result shows that
		// two missing ids are not treated as a match.
		install("com.x.first", null, xml(1, "First"));
		PluginSearch search = new PluginSearch(app);
		search.search();
		assertTrue(search.getPlugins().isEmpty());
	}
}
