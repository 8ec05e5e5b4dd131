/*
 * Base for server operations. It holds the status code a response must echo and the code actually
 * read. It also maps error results to recovery or alerts.
 */
package com.obtevio.operation;

import com.obtevio.network.NetworkManager;
import com.obtevio.database.UserProfile;
import com.obtevio.util.TimeUtil;
import com.obtevio.view.AlertDialog;
import com.obtevio.view.SetupForm;

/**
 * 网络操作基类
 */
public abstract class BaseOperation {

	protected byte expectedStatus = 0;
	
	protected byte responseStatus = 0;
	
	/**
	 * 判断命令码是否匹配
	 * @return
	 */
	public final boolean statusMatches() {
		// Compares the status echoed by the response with the one this operation expects.
		return responseStatus == expectedStatus;
	}
	
	/**
	 * 执行操作
	 */
	public abstract void execute();
	
	
	/**
	 * 错误处理（包括登出）
	 * @param status
	 * @param title
	 */
	protected final void handleError(byte status, String title) {
		// Errors are acted on only while the network manager is active. A subclass that
		// deactivated it must reactivate it first.
		if(NetworkManager.getInstance().isActive()) {
			switch(status) {
			// -4 marks the network inactive, logs in again with the stored code, name and secret,
			// and then runs this operation again. -3 marks it inactive and shows the kicked-out
			// alert, returning to setup form 1.
			case -4:
				NetworkManager.getInstance().setActive(false);
				UserProfile uProfile = UserProfile.getInstance();
				TimeUtil.log("relogin");
				(new LoginOperation(uProfile.getCode(), uProfile.getName(), uProfile.getSecret())).execute();
				this.execute();
				return;
			case -3:
				NetworkManager.getInstance().setActive(false);
				AlertDialog.showWithReturn(title, "Someone logged in the same account. You have been kicked.", new SetupForm(1));
				return;
			default:
				AlertDialog.show(title, "Net error, fail to connect to server.");
			}
		}
	}
}
