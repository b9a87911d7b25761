/*
 * Activity base that adds itself to ViewStack on creation and removes itself in finish. Its create
 * runs the ViewRender stages prev, find, bind, rend and post in that order, so subclasses only
 * fill in the stages.
 */
package cc.zuv.android.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基本父类UI，通过继承本类，所有的controls都会有一个触发骨架
 * 
 */
public abstract class ViewRenderActivity extends Activity implements ViewRender {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ViewStack.instance().pushActivity(this);
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	@Override
	public void finish() {
		ViewStack.instance().popActivity(this);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The subclass's destroy hook runs after the platform teardown has finished.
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
