/*
 * FragmentActivity counterpart of ViewRenderActivity. It adds itself to ViewStack on creation and
 * removes itself in finish, and its create runs prev, find, bind, rend and post in order.
 */
package cc.zuv.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 基本父类UI，通过继承本类，所有的controls都会有一个触发骨架
 * 
 */
public abstract class ViewRenderFragmentActivity extends FragmentActivity implements ViewRender {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ViewStack.instance().pushActivity(this);
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	@Override
	public void finish() {
		// The activity leaves ViewStack before the platform finish, so the stack no longer holds
		// an activity that is finishing.
		ViewStack.instance().popActivity(this);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy();
	}

	/**
	 * 控制入口函数
	 */
	@Override
	public void create(Bundle bundle) {
		prev(bundle);
		find();
		bind();
		rend();
		post();
	}

}
