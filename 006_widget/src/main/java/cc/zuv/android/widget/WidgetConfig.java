/*
 * Holds shared string keys naming the animation and theme resource modules.
 */
package cc.zuv.android.widget;

public interface WidgetConfig {
	/** 动画资源的module,实现时可为空 **/
	public static final String MODULE_ANIMATION = "animation";
	/** 主题资源的module，所有theme.xml在该module下 **/
	public static final String MODULE_THEME = "theme";

}
