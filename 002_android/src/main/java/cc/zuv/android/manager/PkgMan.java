package cc.zuv.android.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PkgMan {
	private Context context;

	public PkgMan(Context context) {
		this.context = context;
	}

	/**
	 * Flags 0 fill only the basic fields, which include versionName and versionCode. An unknown
	 * package gives null rather than an exception, and every getter here tests for that null.
	 */
	private PackageInfo getPackageInfo(String pkgname) {
		try {
			return context.getPackageManager().getPackageInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isInstalled(String pkgname) {
		return getPackageInfo(pkgname) != null;
	}

	/** The version name, or null when the package is not installed. */
	public String getVerName(String pkgname) {
		PackageInfo info = getPackageInfo(pkgname);
		return info == null ? null : info.versionName;
	}

	/** The version code, or -1 when the package is not installed. */
	public int getVerCode(String pkgname) {
		PackageInfo info = getPackageInfo(pkgname);
		return info == null ? -1 : info.versionCode;
	}
}
