package com.obtevio.view;

/**
 * UI屏幕或组件的生命周期接口，对生命周期接口的调用由{@link Navigator}
 * 负责，通过实现这一接口，Screen可以做一些切换前后的操作。
 */
public interface ScreenLifecycle {
	/**
	 * 当前ScreenLifecycle不可见。
	 */
	void onExit();

	/**
	 * ScreenLifecycle成为当前屏幕。
	 */
	void onEnter();
}
