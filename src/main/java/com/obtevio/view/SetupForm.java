/*
 * Walks the user through network setup and then account access in two stages. Stage 0, built by
 * the public constructors, shows the proxy choice with Test, OK and Exit; any command but Exit
 * stores the proxy choice in UserProfile, and OK opens a new stage-1 form. That form is prefilled
 * from UserProfile, and its method choice switches between register (mode 0), login (mode 1) and
 * password recovery (mode 2), rebuilding its fields each time. Submitting validates the saved
 * field values and starts the matching operation. Each SetupForm this code navigates to is a new
 * instance, so Navigator collapses history to that form alone.
 */
package com.obtevio.view;

import com.obtevio.Obtevio;
import com.obtevio.database.UserProfile;
import com.obtevio.operation.LoginOperation;
import com.obtevio.operation.MessageSender;
import com.obtevio.operation.NetworkTestOperation;
import com.obtevio.operation.PasswordRecoveryOperation;
import com.obtevio.operation.RegisterOperation;
import com.obtevio.operation.WaitingOperation;
import com.obtevio.util.Constants;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * 配制表格界面，用于连接配制以及注册、登录和找回密码。
 */
public final class SetupForm extends Form implements CommandListener,
		ItemStateListener, ScreenLifecycle {
	// 配制面板中的控件
	private boolean ready = true;

	/**
	 * Its index lines up with Constants.boolChoices, which maps it to the proxy flag stored in
	 * UserProfile.
	 */
	private ChoiceGroup proxyChoice = new ChoiceGroup("Proxy: ", Choice.EXCLUSIVE,
			Constants.gprsOptions, null); 

	// 使用注册登录还是直接login
	private ChoiceGroup methodChoice = new ChoiceGroup("Choose", Choice.EXCLUSIVE,
			Constants.loginOptions, null);
	private TextField countryField = new TextField("Country Code: ", "", 4, TextField.NUMERIC);
	private TextField phoneField = new TextField("Phone Number: ", "", 17, TextField.PHONENUMBER);
	private TextField passwordField = new TextField("Password: ", "", 8, TextField.PASSWORD);
	private TextField userNameField = new TextField("User Name:", "", 17, TextField.ANY);

	// 临时保存的变量
	private String savedPhone;

	private String savedPassword;
	
	private String savedCountryCode;
	
	private String savedUserName;

	// 当前状态
	private int mode = 0;

	/**
	 * 0 for the proxy screen, 1 for the account screen; commandAction branches on it.
	 */
	private byte stage;
	// 登录后需要执行的操作
	private MessageSender callback;
	/**
	 * 创建一个新的连接配制表格。
	 */
	public SetupForm(int mode) {
		super("wap setup");
		// 设置是否使用代理
		for (int i = 0; i < Constants.boolChoices.length; i++) {
			// Preselects the entry whose flag equals the stored proxy setting; if none matches,
			// the default selection stays.
			if (UserProfile.getInstance().isCmwap() == Constants.boolChoices[i]) {
				proxyChoice.setSelectedIndex(i, true);
				break;
			}
		}
		setItemStateListener(this);
		setCommandListener(this);
		addCommand(new Command("Test", Command.SCREEN, 0));
		addCommand(new Command("OK", Command.SCREEN, 1));
		addCommand(new Command("Exit", Command.EXIT, 2));
		this.mode = mode;
		stage = 0;
		append(proxyChoice);
		append("Choose the correct connect method and BE SURE ACCEPT to connect to" +
				" internet. \r\n\r\n" +
				"Advice: When set up the network config for the first time, " +
				"please select the \"Test\" in the menu to make sure you can " +
				"connect to the internet correctly.");
	}
	
	public SetupForm(int mode, MessageSender callback) {
		this(mode);
		this.callback = callback;
	}

	private SetupForm(int mode, byte from, MessageSender callback) {
		super("Login");
		switch (mode) {
		case 2:
			setTitle("get password");
			break;
		case 0:
			setTitle("Regist");
			break;
		}
		// 设置是否使用代理
		for (int i = 0; i < Constants.boolChoices.length; i++) {
			if (UserProfile.getInstance().isCmwap() == Constants.boolChoices[i]) {
				proxyChoice.setSelectedIndex(i, true);
				break;
			}
		}
		savedPhone = UserProfile.getInstance().getName();
		savedPassword = UserProfile.getInstance().getSecret();
		// An empty stored code falls back to the first entry of Constants.countryCodes.
		savedCountryCode = UserProfile.getInstance().getCode().equals("")
				? Constants.countryCodes[0] : UserProfile.getInstance().getCode();
		savedUserName = UserProfile.getInstance().getNickname();
		restoreFields();
		setItemStateListener(this);
		setCommandListener(this);
		addCommand(new Command("OK", Command.SCREEN, 0));
		addCommand(new Command("Back", Command.BACK, 2));
		
		this.mode = mode;
		stage = from;
		refreshItems();
		this.callback = callback;
	}

	private void refreshItems() {
		// Size is read once because each delete(0) shrinks the form.
		for (int i = 0, size = size(); i < size; i++) {
			delete(0);
		}
		// Rebuilding re-enables commands so the new layout can be submitted.
		onEnter();
		append(methodChoice);
		append(countryField);
		append(phoneField);
		// Mode 2 adds no extra field, mode 1 the password and mode 0 the user name; the same field
		// objects are reused, so typed text survives a mode switch.
		switch (mode) {
		case 2:
			selectGetPasswordMode();
			break;
		case 1:
			selectLoginMode();
			break;
		case 0:
			selectRegistMode();
			break;
		}
	}

	private void selectGetPasswordMode() {
		methodChoice.setSelectedIndex(2, true);
	}

	private void selectLoginMode() {
		append(passwordField);
		methodChoice.setSelectedIndex(1, true);
	}

	private void selectRegistMode() {
		append(userNameField);
		methodChoice.setSelectedIndex(0, true);
	}

	private void saveFields() {
		savedUserName = userNameField.getString();
		savedPhone = phoneField.getString();
		savedPassword = passwordField.getString();
		savedCountryCode = countryField.getString();
	}

	private void restoreFields() {
		userNameField.setString(savedUserName);
		phoneField.setString(savedPhone);
		passwordField.setString(savedPassword);
		countryField.setString(savedCountryCode);
	}

	public final void commandAction(Command c, Displayable d) {
		switch (stage) {
		case 0:
			if (c.getLabel().equals("Exit")) {
				Obtevio.getMidlet().notifyDestroyed();
				return;
			}
			// Stage 0 does not consult ready, so Exit, Test and OK act on every press.
			ready = false;
			UserProfile.setCmwap(Constants.boolChoices[proxyChoice.getSelectedIndex()]);
			if (c.getLabel().equals("OK")) {
				stage = 1;
				// stage is also set on this form, so any later command here takes the stage-1
				// path.
				Navigator.navigateTo(new SetupForm(mode, stage, callback));
				
			} else if (c.getLabel().equals("Test")) {
				(new NetworkTestOperation(new SetupForm(mode
						, (byte) 1, callback))).execute();
			}
			break;
		case 1:
			if (ready) {
				ready = false;
				// Field text is copied into the saved values first, and submit checks only those
				// copies.
				saveFields();
				submit(c);
			}
		}
	}

	private void submit(Command c) {
		if (c.getLabel().equals("OK")) {
			// Checks run country code, phone, then the mode's own field; a failure shows an alert
			// and returns with ready false, and Navigator's onEnter call when this form returns
			// re-enables it.
			if (!UserProfile.isValidCode(savedCountryCode)) {
				AlertDialog
						.show("ERROR", "Country code can't be empty or more than 4!");
				return;
			}
			if (!UserProfile.isValidName(savedPhone)) {
				AlertDialog.show("ERROR", "Phonenumber can't be empty or more than 17!");
				return;
			}
			WaitingOperation op = null;
			switch (mode) {
			case 0:
				if (!UserProfile.isValidLabel(savedUserName)) {
					AlertDialog.show("ERROR", "User name can't be empty or more than 17!");
					return;
				}
				op = new RegisterOperation(savedCountryCode,savedPhone, savedUserName);
					
				break;
			case 1:
				if (!UserProfile.isValidSecret(savedPassword)) {
					AlertDialog.show("ERROR", "Password can't be empty or more than 8!");
					return;
				}
				(new LoginOperation(savedCountryCode, savedPhone, savedPassword)).execute();
				// The callback runs as soon as execute returns, before the main menu is shown.
				if (callback != null) {
					callback.execute();
				}
				// Navigating to the main menu collapses history down to it.
				Navigator.navigateTo(MainMenu.getInstance());
				return;
			case 2:
				op = new PasswordRecoveryOperation(savedCountryCode,savedPhone);
				break;
			default:
				return;
			}
			// Register and recovery start their operation without navigating from here.
			op.execute();
		} else if (c.getLabel().equals("Back")) {
			// Back replaces the account screen with a fresh stage-0 form in the current mode.
			Navigator.navigateTo(new SetupForm(mode, callback));
		}
	}

	public final void itemStateChanged(Item item) {
		// Indexes 0, 1 and 2 of the method choice are taken as register, login and password
		// recovery.
		if (item.equals(methodChoice)) {
			switch (methodChoice.getSelectedIndex()) {
			case 2:
				mode = 2;
				setTitle("get password");
				break;
			case 1:
				mode = 1;
				setTitle("Login");
				break;
			case 0:
				mode = 0;
				setTitle("Regist");
				break;
			default:
				break;
			}
			refreshItems();
		}
	}

	public final void onEnter() {
		ready = true;
	}

	public final void onExit() {
	}
}
