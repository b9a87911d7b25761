package cc.zuv.lang;

/**
 * Stand-in for the maker's base library (not served): the string helpers its callers use.
 */
public class StringUtils {

	public static boolean IsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean NotEmpty(String str) {
		return !IsEmpty(str);
	}

	/**
	 * The text after the last dot of the file name, lower-cased when lower is true; "" when the
	 * name has no extension.
	 */
	public static String getFileExt(String path, boolean lower) {
		if (path == null) {
			return "";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		return lower ? ext.toLowerCase() : ext;
	}
}
