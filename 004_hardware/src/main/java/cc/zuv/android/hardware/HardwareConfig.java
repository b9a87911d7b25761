/*
 * Holds the string keys that name the theme and animation modules.
 */
package cc.zuv.android.hardware;

public interface HardwareConfig {

	public static final String MODULE_THEME     = "theme";
	public static final String MODULE_ANIMATION = "animation";
}
