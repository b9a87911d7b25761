package cc.zuv.android.ui;

import android.os.Bundle;

/**
 * 基本父类UI，通过继承本类，所有的controls都会有一个触发骨架
 * 
 */
public interface ViewRender {

	/**
	 * 控制入口函数
	 */
	void create(Bundle bundle);

	/**
	 * 销毁函数
	 */
	void destroy();

	/**
	 * 阶段0：配置条件
	 */
	void prev(Bundle savedInstanceState);

	/**
	 * 阶段1：获取控件
	 */
	void find();

	/**
	 * 阶段2：绑定事件
	 */
	void bind();

	/**
	 * 阶段3：读取数据
	 */
	void rend();

	/**
	 * 阶段4：后续处理
	 */
	void post();
}
