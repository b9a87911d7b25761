/*
 * Compound view that inflates a layout holding one TextView and shows underlined, clickable link
 * text in it. Both constructors run the same inflation. After that, setText and the click setter
 * forward to that TextView.
 */
package cc.zuv.android.widget.linktext;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 * 文字连接，超链接文字
 * 
 */
public class CLinkText extends LinearLayout {
	private Context _context;
	private TextView url;

	public CLinkText(Context context) {
		super(context);
		initialView(context);
	}

	public CLinkText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	private void initialView(Context context) {
		_context = context;
		// Inflating with this as the root attaches the layout's views as children, so the
		// following findViewById can find tv_url_view.
		LayoutInflater.from(_context).inflate(R.layout.common_linktext, CLinkText.this);
		url = (TextView) findViewById(R.id.tv_url_view);
	}

	/**
	 * 设置UITEXT内容
	 * 
	 * @param txtRes
	 */
	public void setText(int txtRes) {
		url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		url.setText(txtRes);
	}

	/**
	 * 设置响应事件
	 * 
	 * @param listener
	 */
	public void setOnClckListener(View.OnClickListener listener) {
		url.setOnClickListener(listener);
	}
}
