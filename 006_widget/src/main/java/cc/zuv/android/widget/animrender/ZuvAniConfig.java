/*
 * Collects constants for the animation helpers: string keywords for animation kinds, build sources
 * and targets, platform fade and slide animation ids, interpolator class names, and Animation
 * relation names.
 */
package cc.zuv.android.widget.animrender;

public interface ZuvAniConfig {
	// 动画的默认关键字
	public static final String ANI_TWEEN = "tween";
	public static final String ANI_FRAME = "frame";
	public static final String ANI_BUILD_RESC = "resc";
	public static final String ANI_BUILD_CODE = "code";

	public static final String ANI_ACTIVITY = "activity";
	public static final String ANI_FRAGMENT = "fragment";
	public static final String ANI_POPUPWIN = "popupwin";
	public static final String ANI_ELEMENTS = "elements";

	// 系统默认Id配置
	public static final int SYS_FADE_IN = android.R.anim.fade_in;
	public static final int SYS_FADE_OUT = android.R.anim.fade_out;
	public static final int SYS_SLIDE_IN_LEFT = android.R.anim.slide_in_left;
	public static final int SYS_SLIDE_OUT_RIGHT = android.R.anim.slide_out_right;

	// 差动集合
	public static final String INTERPOLATOR_ADI = "AccelerateDecelerateInterpolator";// 开始和结束慢，中间快
	/**
	 * Interpolator values are simple class names from android.view.animation, without the package
	 * prefix.
	 */
	public static final String INTERPOLATOR_AI = "AccelerateInterpolator";// 逐渐加速
	public static final String INTERPOLATOR_DI = "DecelerateInterpolator";// 末尾减速
	public static final String INTERPOLATOR_LI = "LinearInterpolator";// 匀速
	public static final String INTERPOLATOR_CI = "CycleInterpolator";// 正弦曲线

	// 关联属性
	public static final String RELATION_ABSOLUTE = "Animation.ABSOLUTE";
	/**
	 * Relation values are strings spelling Animation constant names, not the int constants
	 * themselves, so they must be mapped to those ints before reaching an Animation constructor.
	 */
	public static final String RELATION_SELF = "Animation.RELATIVE_TO_SELF";
	public static final String RELATION_PARENT = "Animation.RELATIVE_TO_PARENT";
}
