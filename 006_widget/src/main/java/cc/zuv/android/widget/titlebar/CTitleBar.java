/*
 * Reusable title bar that inflates common_titlebar into itself and keeps references to left and
 * right text buttons, a center title, and a pair of center buttons inside their own layout. The
 * visibility setters switch between a single-title center mode and a twin-button center mode. The
 * text and image setters fill the buttons, and setPopWindow toggles a popup that drops below a
 * given bar.
 */
package cc.zuv.android.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.widget.R;

/**
 * 通用TitleBar条<p>
 * 布局请参考common_titlebar.xml
 * 
 */
public class CTitleBar extends RelativeLayout {

	/**
	 * _context is kept for resource lookup and for the dp conversion in the image setters.
	 */
	private Context _context;
	private TextView _btnleft, _btnright;
	private TextView _tvcenter;
	private LinearLayout _lltwincenter;
	private Button _llsubleft, _llsubright;

	public CTitleBar(Context context) {
		super(context);
		initialView(context);
	}

	public CTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public CTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initialView(Context context) {
		_context = context;
		// Inflating into this attaches the layout as children. The field lookups below depend on
		// that, so every constructor calls this method.
		LayoutInflater.from(_context).inflate(R.layout.common_titlebar, this);
		_btnleft = (TextView) findViewById(R.id.title_left_btn);
		_btnright = (TextView) findViewById(R.id.title_right_btn);
		_tvcenter = (TextView) findViewById(R.id.title_center_txt);
		_lltwincenter = (LinearLayout) findViewById(R.id.title_center_twin_layout);
		_llsubleft = (Button) findViewById(R.id.title_center_subleft);
		_llsubright = (Button) findViewById(R.id.title_center_subright);
	}

	/**
	 * 重置所有内容设置为null，避免遗留问题
	 */
	public void destoryView() {
		// Only the texts are cleared; compound images, listeners and visibility stay as they were.
		_btnleft.setText(null);
		_btnright.setText(null);
		_tvcenter.setText(null);
		_llsubleft.setText(null);
		_llsubright.setText(null);
	}

	/**
	 * 重写隐藏,中间文字和双按钮
	 */
	public void setVisibility(int leftbtn, int centertext, int centertwinlayout, int rightbtn) {
		// Each argument is a View visibility constant (VISIBLE, INVISIBLE or GONE). The two center
		// buttons follow their container _lltwincenter rather than being set one by one.
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		_tvcenter.setVisibility(centertext);
		_lltwincenter.setVisibility(centertwinlayout);
	}

	/**
	 * Single-title mode: the center text is forced visible and the twin layout gone, whatever was
	 * set before.
	 */
	public void setVisibility(int leftbtn, int rightbtn) {
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		_tvcenter.setVisibility(VISIBLE);
		_lltwincenter.setVisibility(GONE);
	}

	/**
	 * Twin mode, the reverse of the above: the center text is gone and the button pair is visible.
	 */
	public void setTwinVisibility(int leftbtn, int rightbtn) {
		_btnleft.setVisibility(leftbtn);
		_btnright.setVisibility(rightbtn);
		_tvcenter.setVisibility(GONE);
		_lltwincenter.setVisibility(VISIBLE);
	}

	public void setTitleText(int resid) {
		_tvcenter.setText(resid);
	}

	public void setTitleText(String text) {
		_tvcenter.setText(text);
	}

	public void setTitleSubLeft(int resid) {
		_llsubleft.setText(resid);
	}

	public void setTitleSubLeft(String text) {
		_llsubleft.setText(text);
	}

	public void setTitleSubRight(int resid) {
		_llsubright.setText(resid);
	}

	public void setTitleSubRight(String text) {
		_llsubright.setText(text);
	}

	public Button getTitleSubLeft() {
		return _llsubleft;
	}

	public Button getTitleSubRight() {
		return _llsubright;
	}

	/**
	 * 同时设置左边按钮的文字和图片
	 * 
	 * @param iconResId
	 *            图片
	 * @param textResId
	 *            文字
	 */
	public void setBtnLeft(int iconResId, int textResId) {
		// The image is set before the text. Both go on the same left TextView, with the image as
		// its left compound drawable.
		setBtnLeftImage(iconResId);
		setBtnLeft(textResId);
	}

	public void setBtnLeft(int iconResId, String text) {
		setBtnLeftImage(iconResId);
		setBtnLeft(text);
	}

	/**
	 * 对左边按钮直接设置事件
	 * 
	 * @param listener
	 */
	public void setBtnLeftOnclickListener(final View.OnClickListener listener) {
		_btnleft.setOnClickListener(listener);
	}

	public void setBtnLeft(String text) {
		_btnleft.setText(text);
	}

	public void setBtnLeft(int resid) {
		_btnleft.setText(resid);
	}

	/**
	 * Icon height is 20 dp via WinMan.dip2px, and the width is scaled to the image's ratio. At a
	 * 40 px height, a 40x40 image stays 40x40 and a 60x30 image becomes 80x40. The icon always
	 * sits left of the text.
	 */
	public void setBtnLeftImage(int resid) {
		int dp_height = 20;
		Drawable img = _context.getResources().getDrawable(resid);
		int height = new WinMan(_context).dip2px(dp_height);
		int width = height * img.getIntrinsicWidth() / img.getIntrinsicHeight();
		img.setBounds(0, 0, width, height);
		_btnleft.setCompoundDrawables(img, null, null, null);
	}

	/**
	 * 同时设置右边按钮的文字和图片
	 * 
	 * @param iconResId
	 *            图片
	 * @param textResId
	 *            文字
	 */
	public void setBtnRight(int iconResId, int textResId) {
		// The order matches the left variant. The image lands left of the text because the
		// two-argument image setter is called with right set to false.
		setBtnRightImage(iconResId);
		setBtnRight(textResId);
	}

	public void setBtnRight(int iconResId, String text) {
		setBtnRightImage(iconResId);
		setBtnRight(text);
	}

	/**
	 * 对右边按钮直接设置事件
	 * 
	 * @param listener
	 */
	public void setBtnRightOnclickListener(final View.OnClickListener listener) {
		_btnright.setOnClickListener(listener);
	}

	public void setBtnRight(String text) {
		_btnright.setText(text);
	}

	public void setBtnRight(int resid) {
		_btnright.setText(resid);
	}

	/**
	 * 右边按钮的图片，显示在左侧;如果resid为-1，则删除所有图标
	 * 
	 * @param resid
	 */
	public void setBtnRightImage(int resid) {
		setBtnRightImage(resid, false);
	}

	/**
	 * 右边按钮的图片，right为true时显示在右侧;如果resid为-1，则删除所有图标
	 * 
	 * @param resid
	 * @param right
	 */
	public void setBtnRightImage(int resid, boolean right) {
		// -1 is the sentinel for clearing: it removes every compound drawable from the right
		// button, including any on other sides.
		if (resid != -1) {
			// 以高度为准，按比例计算宽度
			int dp_height = 20;
			Drawable img = _context.getResources().getDrawable(resid);
			// dp转px
			int height = new WinMan(_context).dip2px(dp_height);
			// setBounds is required because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, draws with the bounds exactly as given.
			int width = height * img.getIntrinsicWidth() / img.getIntrinsicHeight();
			img.setBounds(0, 0, width, height);
			// Setting one side passes null for the others, so an icon previously on the opposite
			// side is removed.
			if (right) {
				_btnright.setCompoundDrawables(null, null, img, null);
			} else {
				_btnright.setCompoundDrawables(img, null, null, null);
			}

		} else {
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 按指定宽高设置右边按钮的图片
	 * 
	 * @param resid
	 * @param width
	 * @param height
	 * @param right
	 */
	public void setBtnRightImage(int resid, int width, int height, boolean right) {
		// Width and height are used directly as pixel bounds, with no dp conversion or ratio
		// scaling.
		if (resid != -1) {
			Drawable img = _context.getResources().getDrawable(resid);
			img.setBounds(0, 0, width, height);
			if (right) {
				_btnright.setCompoundDrawables(null, null, img, null);
			} else {
				_btnright.setCompoundDrawables(img, null, null, null);
			}
		} else {
			_btnright.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Toggles the popup. It restyles the popup on each call, then shows it below titleBarView at
	 * zero offset if hidden, or dismisses it if showing. The anchor is the parameter, not
	 * necessarily this bar.
	 */
	public void setPopWindow(PopupWindow mPopWindow, CTitleBar titleBarView) {
		// Focusable plus outside-touchable lets a touch outside the window or the back key dismiss
		// it. The background drawable is what allows outside-touch dismissal on older platform
		// releases.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
		mPopWindow.setAnimationStyle(R.style.zuv_anim_pop_enterexit);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		// update() pushes the new style and flags to a window that is already showing, before the
		// toggle below may dismiss it.
		mPopWindow.update();
		if (!mPopWindow.isShowing()) {
			mPopWindow.showAsDropDown(titleBarView, 0, 0);
		} else {
			mPopWindow.dismiss();
		}
	}

}
