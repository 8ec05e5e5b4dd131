package com.obtevio.view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.obtevio.util.Constants;

/**
 * 提示对话框。
 * 具体用法见各静态方法：show，showWithReturn，confirm。
 */
public class AlertDialog extends Alert implements CommandListener,
		ScreenLifecycle {

	protected Object target;

	protected boolean ready = true;


	/**
	 * 创建一个提示对话框。
	 * @param caption 提示对话框的标题，具体显示效果依赖于UI实现。
	 * @param alertText 提示的文本信息。
	 * @param target 在一些用法下，可以指定一个返回Screen，也可以是CommandListener，
	 * 具体行为依赖用法。
	 * @param okOnly 为true时不添加返回按钮，只提供确定按钮。
	 */
	public AlertDialog(String caption, String alertText, Object target,
			boolean okOnly) {
		super(caption, alertText, null, AlertType.INFO);
		// The dialog never times out, so it only closes through commandAction, which then decides
		// where navigation goes.
		this.setTimeout(Alert.FOREVER);
		this.target = target;
		setCommandListener(this);
		// setup the commands
		addCommand(new Command("OK", Command.SCREEN, 0));
		if (!okOnly) {
			addCommand(Constants.backCommand);
		}
	}

	/**
	 * 命令事件处理。
	 */
	public void commandAction(Command c, Displayable d) {
		// Only the first command is handled until onEnter sets ready again, so repeated key
		// presses can't pop history twice.
		if (ready) {
			ready = false;
			// A non-null target that isn't a Displayable is ignored here; confirm overrides this
			// method to send the command to such a target.
			if (c == Constants.backCommand || target == null) {
				Navigator.goBack();
			} else if (target instanceof Displayable) {
				Navigator.replaceTop((Displayable) target);
			}
		}
	}

	public final void onEnter() {
		ready = true;
	}

	public final void onExit() {
	}

	/**
	 * 显示一个通知新短信息的对话框。
	 */
	public static void showNewMessageAlert() {
		show("New SMS", "You have New Message");
	}

	/**
	 * 显示一个文本提示。
	 * 
	 * @param caption
	 *            标题
	 * @param alertText
	 *            提示信息
	 */
	public static void show(String caption, String alertText) {
		AlertDialog ad = new AlertDialog(caption, alertText, null, true);
		Navigator.pushAfterExit(ad);
	}

	/**
	 * 显示一个提示框，确定后切换到{@code handle}。
	 * 
	 * @param caption
	 *            对话框标题。
	 * @param alertText
	 *            对话框具体的文本信息。
	 * @param handle
	 *            对话框返回后的Displayable。
	 */
	public static void showWithReturn(String caption, String alertText, Displayable handle) {
		AlertDialog ad = new AlertDialog(caption, alertText, handle, true);
		Navigator.pushAfterExit(ad);
	}

	/**
	 * 显示一个提示，并产生确认回调，按下返回按钮以外的按钮后，
	 * 通过{@link Navigator}把该{@link Command}发给参数{@code listener}。
	 * 
	 * @param listener
	 *            确认后的调用目标。
	 * @param alertText
	 *            显示的确认信息。
	 * @param okOnly
	 *            是否显示返回按钮或者只提供确定按钮。
	 * @return 显示的确认对话框。
	 */
	public static Displayable confirm(final CommandListener listener, String alertText, boolean okOnly) {
		// The target must be a CommandListener. dispatchCommandTo pops this dialog first and
		// passes it as d, which is how a listener tells which confirmation answered.
		AlertDialog d = new AlertDialog("Confirm?", alertText, listener, okOnly) {
			public final void commandAction(Command c, Displayable d) {
				if (ready) {
					ready = false;
					if (c == Constants.backCommand) {
						Navigator.goBack();
					} else {
						Navigator.dispatchCommandTo(
								(CommandListener) target, c, d);
					}
				}
			}
		};
		// Uses navigateTo, not pushAfterExit, so the screen below gets no onExit call.
		Navigator.navigateTo(d);
		return d;
	}
}
