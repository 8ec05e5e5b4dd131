/*
 * Shows an optional wait screen and then sends the request from a background thread once that
 * screen is displayed. With a null message, sendRequest runs at once on the new thread.
 */
package com.obtevio.operation;

import com.obtevio.Obtevio;
import com.obtevio.view.Navigator;

import javax.microedition.lcdui.Display;

/**
 * 先显示等待框再发送请求的操作
 */
public abstract class WaitingOperation extends NetOperation {
	
	/**
	 * 显示等待消息框
	 */
	private String message;

	public WaitingOperation(String message) {
		this.message = message;
	}
	
	public WaitingOperation() {
		this.message = null;
	}
	
	/**
	 * 执行操作
	 */
	public final void execute() {
		if(message != null) {
			Navigator.showWait(message);
		}
		
		// 等待显示完成
		Thread request = new Thread(new Runnable() {
			public final void run() {
				
				// Checks every 500 ms until the wait form is the current display. Interrupts are
				// ignored, and sendRequest always runs off the calling thread.
				while (getMessage() != null && Display.getDisplay(Obtevio.getMidlet()).getCurrent() != Navigator.getWaitForm()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException i) {
					}
				} 
				sendRequest();
			}
		});
		request.start();
	}
	
	/**
	 * 发送请求
	 */
	protected abstract void sendRequest();
	
	/**
	 * @return Returns the message.
	 */
	final String getMessage() {
		return message;
	}

}
