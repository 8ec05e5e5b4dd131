package com.obtevio.view;

/**
 * 屏幕显示前的检查接口。
 */
public interface ExitGuard {
	/**
	 * 是否允许显示该屏幕，如果不允许，Navigator不会切换到它。
	 * @return 是否允许显示。
	 */
	boolean canShow();
}
