/*
 * Full-area message view that inflates a layout with an image, a tip text and a reload text, and
 * implements the message interface by writing into them. show and hide toggle the visibility of
 * this whole layout. Only the reload text receives the refresh listener.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 * 自定义loadingview,效果为image中间显示tips文本
 * 
 * 替换图片可在ui代码中调用setImage
 * 
 */
public class CMessageView extends RelativeLayout implements IMessageView {

	private Context _context;
	private ImageView _imageview;
	private TextView _textview;
	private TextView _reloadview;

	public CMessageView(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public CMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	public CMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(_context).inflate(R.layout.common_message_view, CMessageView.this);
		_imageview = (ImageView) findViewById(R.id.iv_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
		_reloadview = (TextView) findViewById(R.id.tv_reload);
	}

	/**
	 * 对重新加载按钮直接设置事件
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(final View.OnClickListener listener) {
		// Only the reload text gets the listener, so taps on the image or the tip text do nothing.
		_reloadview.setOnClickListener(listener);
	}

	/**
	 * 设置Loading下边的提示语
	 * 
	 * @param resid
	 */
	public void setText(int resid) {
		_textview.setText(resid);
	}

	public void setText(String msg) {
		_textview.setText(msg);
	}

	/**
	 * 替换Image
	 * 
	 * @param resid
	 */
	public void setImage(int resid) {
		_imageview.setImageResource(resid);
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * 显示
	 */
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void message(String message) {
		// Unlike the toast version, there is no empty check, so an empty or null message clears
		// the tip text.
		setText(message);
	}

	@Override
	public void message(String message, int imageid) {
		setText(message);
		setImage(imageid);
	}

	@Override
	public void message(int textid, int imageid) {
		// Text and image both come from resource ids, which the TextView and ImageView resolve.
		setText(textid);
		setImage(imageid);
	}

}
