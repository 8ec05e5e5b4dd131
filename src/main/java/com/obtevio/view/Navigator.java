/*
 * Keeps a history stack of displayables and drives every screen change through it. Each change
 * pushes or pops history entries, and showScreen hands the target to a fresh thread that calls
 * onEnter, asks any ExitGuard, and sets it on the display, while also asking NetworkManager to
 * start networking. While the wait form is up, the waiting flag makes the public navigation calls
 * return without acting, until endWait, endWaitAndPop or the wait form's Cancel clears it.
 * SetupForm and the main menu collapse history instead of stacking.
 */
package com.obtevio.view;

import com.obtevio.Obtevio;
import com.obtevio.network.NetworkManager;
import com.obtevio.util.Constants;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Screen切换管理器，当Screen从一个跳入另一个时，调用
 * {@link Navigator#navigateTo(Displayable)}。Screen从另一个退回当前时，
 * 调用{@link Navigator#goBack()}，一个记录着屏幕转换历史的 {@code history}
 * 保留了所有的Screen或Alert。
 */
public final class Navigator implements Runnable, CommandListener {
	/**
	 * The top of the stack is the last element; the constructor puts the main menu at the bottom.
	 */
	private static Vector history = new Vector(8);

	private static boolean waiting = false;
	// 显示UI的单例对象。
	private static Navigator instance = new Navigator();

	/**
	 * Its command listener is the instance, so Cancel on the wait form reaches commandAction
	 * below; instance is initialised above this field, so getInstance is not null here.
	 */
	private static final Form waitForm = new Form("") {
		{
			append(new Gauge("Please wait..", false, Integer.MAX_VALUE, 0));
			setCommandListener(Navigator.getInstance());
		}
	};

	private Displayable current;

	/**
	 * 创建Navigator实例，私有的默认构造函数，把主菜单压入Screen切换历史记录堆栈。
	 */
	private Navigator() {
		history.addElement(MainMenu.getInstance());
	}

	/**
	 * 获取一个用于等待的Form界面。
	 */
	public static Displayable getWaitForm() {
		return waitForm;
	}

	/**
	 * 退回到{@code history}的前一个屏幕，这个动作不能折叠。
	 */
	public static void goBack() {
		if (waiting) {
			return;
		}
		// 历史为空时回到主菜单。
		if (history.isEmpty()) {
			navigateTo(MainMenu.getInstance());
			return;
		}
		popScreen();
		if (history.isEmpty()) {
			navigateTo(MainMenu.getInstance());
		} else {
			Displayable pre = (Displayable) history.lastElement();
			showScreen(pre);
		}
	}

	/**
	 * 从一个Screen切换到目标Screen，根据目标所指示的特殊性，这个切换
	 * 操作可能会被折叠。
	 * 
	 * @param to
	 *            目标屏幕。
	 */
	public static void navigateTo(Displayable to) {
		if (waiting) {
			return;
		}
		showScreen(to);
		// Example: with history [Main, A, B], navigateTo(Main) pops B and A; a new SetupForm not
		// yet in history pops everything and is then pushed alone by popUntil.
		if ((to instanceof SetupForm || to == MainMenu.getInstance())
				&& !history.isEmpty()) {
			popUntil(to);
		} else {
			// Pushes unless the target is already on top, so showing the same screen twice leaves
			// one entry.
			if (history.isEmpty()
					|| !to.equals(history.lastElement())) {
				history.addElement(to);
			}
		}
	}

	/**
	 * 结束等待并弹出栈顶界面。
	 */
	public static void endWaitAndPop() {
		if (waiting) {
			waiting = false;
			popScreen();
		}
	}

	/**
	 * 将{@code to}屏幕放置到{@code history}中。
	 */
	public static void replace(Displayable to) {
		if (waiting) {
			return;
		}
		// popUntil leaves to on top, pushing it if the stack emptied, so it is re-shown without a
		// duplicate entry.
		popUntil(to);
		if (history.isEmpty()
				|| !to.equals(history.lastElement())) {
			navigateTo(to);
		} else {
			showScreen(to);
		}
	}

	/**
	 * 不断出栈，直到栈顶的Screen为{@code target}。
	 * 
	 * @param target
	 *            要折叠的目标。
	 */
	private static void popUntil(Displayable target) {
		// 不断出栈，直到栈顶的Screen为target。
		while (history.size() > 0
				&& !target.equals(history.lastElement())) {
			popScreen();
		}
		if (history.size() == 0) {
			history.addElement(target);
		}
	}

	/**
	 * 弹出栈顶，然后向{@code history}新的栈顶Screen发起一个{@link Command}。
	 * 比如{@link PhoneBookList}常常附带这种操作。
	 * 
	 * @param c
	 *            指令事件
	 * @param d
	 *            发出指令的界面
	 */
	public static void dispatchCommand(Command c, Displayable d) {
		if (waiting) {
			return;
		}
		popScreen();
		// Assumes an entry remains after the pop; the listener receives d unchanged, usually the
		// screen that was just popped.
		Displayable top = (Displayable) history.lastElement();
		if (top instanceof CommandListener) {
			((CommandListener) top).commandAction(c, d);
		}
	}

	/**
	 * 弹出栈顶，然后向目标发起一个指令事件。
	 * 
	 * @param screen
	 *            界面的目标
	 * @param c
	 *            指令事件
	 * @param d
	 *            附属界面
	 */
	public static void dispatchCommandTo(CommandListener screen, Command c,
			Displayable d) {
		if (waiting) {
			return;
		}
		popScreen();
		screen.commandAction(c, d);
	}

	/**
	 * 弹出栈顶并切换到{@code to}。
	 * 
	 * @param to
	 *            目标屏幕。
	 */
	public static void replaceTop(Displayable to) {
		popScreen();
		navigateTo(to);
	}

	/**
	 * 在ScreenLifecycle退出当前界面后压入一个新的Screen。
	 * 
	 * @param to
	 *            将要压入的界面
	 */
	public static void pushAfterExit(Displayable to) {
		// 如果有旧的界面，先通知它退出
		if (history.size() > 0) {
			Displayable oldTop = (Displayable) history.lastElement();

			if (oldTop instanceof ScreenLifecycle) {
				((ScreenLifecycle) oldTop).onExit();
			}
		}
		navigateTo(to);
	}

	public static void showWait(String text) {
		showWaitForm(text);
		waitForm.addCommand(Constants.cancelCommand);
	}

	/**
	 * 显示等待form
	 */
	private static void showWaitForm(String t) {
		waitForm.setTitle(t);
		// waiting is set only after navigateTo, since navigateTo returns early while waiting;
		// Cancel is removed here and added back only by showWait.
		waitForm.removeCommand(Constants.cancelCommand);
		navigateTo(waitForm);
		waiting = true;
	}

	/**
	 * 结束一个Task阻塞中的form
	 */
	public static void endWait() {
		if (waiting) {
			// Cleared before goBack, which would otherwise return without doing anything.
			waiting = false;
			goBack();
		}
	}

	public static void popScreen() {
		if (history.isEmpty()) {
			return;
		}
		history.removeElementAt(history.size() - 1);
	}

	private static boolean canShow(Displayable d) {
		// onEnter runs before the guard is asked, even when the guard then refuses.
		if (d instanceof ScreenLifecycle) {
			((ScreenLifecycle) d).onEnter();
		}
		if (d instanceof ExitGuard) {
			return ((ExitGuard) d).canShow();
		}
		return true;
	}

	private static void showScreen(Displayable to) {
		instance.current = to;
		Thread t = new Thread(instance);
		t.start();
		NetworkManager.getInstance().startNetwork();
	}

	public final void run() {
		if (canShow(current)) {
			Display.getDisplay(Obtevio.getMidlet()).setCurrent(current);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// 用户按下Cancel按钮，取消等待，停止网络连接，并回到之前的Screen。
		endWait();
		NetworkManager.getInstance().stopNetwork();
	}

	static Navigator getInstance() {
		return instance;
	}

}
