/*
 * Fragment base that splits the ViewRender stages across two callbacks. onCreate runs only prev,
 * and find, bind, rend and post wait for onActivityCreated, after the host activity is created.
 * Unlike the activity bases, it never touches ViewStack.
 */
package cc.zuv.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 基本父类UI，通过继承本类，所有的controls都会有一个触发骨架
 * 
 */
public abstract class ViewRenderFragment extends Fragment implements ViewRender {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		acreate(savedInstanceState);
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
	}

	/**
	 * The four later stages run here rather than in create, so find can reach views that exist
	 * only once the activity is ready.
	 */
	private void acreate(Bundle bundle) {
		find();
		bind();
		rend();
		post();
	}

}
