/*
 * Checks that the native-backed Platform and Verdor classes report the ABI and bitness of the JVM
 * that runs the test, and the expected vendor.
 */
package cc.zuv.android.ndklib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NativeLibTest {

	@Test
	public void platformAndVendorComeFromTheNativeLibrary() {
		String arch = System.getProperty("os.arch");
		// Maps os.arch to an Android ABI name; for example, an amd64 host expects "x86_64", and
		// unknown arches fall back to "x86".
		String abi = arch.equals("aarch64") ? "arm64-v8a"
				: arch.startsWith("arm") ? "armeabi-v7a"
				: arch.equals("amd64") || arch.equals("x86_64") ? "x86_64" : "x86";
		Platform platform = new Platform();
		assertEquals(abi, platform.getPlatformName());
		assertEquals(Integer.parseInt(System.getProperty("sun.arch.data.model")), platform.getPlatformCode());
		assertEquals(NdkConfig.VENDOR_ZUV, new Verdor().getVerdorName());
	}
}
