package cc.zuv.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's base library (not served): the clock's date in a given pattern.
 */
public class DateUtils {

	public static String curdate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A key for file names, down to the millisecond: yyyyMMddHHmmssSSS. */
	public static String renderDateKey() {
		return curdate("yyyyMMddHHmmssSSS");
	}
}
