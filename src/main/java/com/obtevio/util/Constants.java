package com.obtevio.util;

import javax.microedition.lcdui.Command;

/**
 * Global constants.
 * 
 */
public final class Constants {

    /**
     * Default contact group names.
     */
    public static final String[] groupNames = {"New Imported",
            "Black List", "Strangers", "My Friends"};

    /**
     * Cancel command instance.
     */
    public static final Command cancelCommand = new Command("Cancel",
            Command.EXIT, 0);

    /**
     * Back command instance.
     */
    public static final Command backCommand = new Command("Back",
            Command.EXIT, 0);

    /**
     * Language code.
     */
    public static final String[] languageCodes = new String[] {"zh", "en"};

    /**
     * Language name. 
     */
    public static final String[] languageNames = new String[] {"Chinese",
            "English"};

    /**
     * GPRS enable/disable options.
     */
    public static final String[] gprsOptions = {"Yes(CMWap)", "No(CMNet)"};

    /**
     * Boolean items.
     */
    public static final boolean[] boolChoices = {true, false};

    /**
     * Default country code.
     */
    public static final String[] countryCodes = {"86", "91", "1", ""};

    /**
     * Login options.
     */
    public static final String[] loginOptions = {"Regist", "Login",
            "Get Password"};

    /**
     * Yes/No options.
     */
    public static final String[] yesNoLabels = {"Yes", "No"};

    /**
     * Yes/No options.
     */
    public static final boolean[] yesNoValues = {true, false};

    /**
     * The class only holds static values and is never instantiated. languageCodes and
     * languageNames are indexed in parallel, as are yesNoLabels and yesNoValues; ProfileForm maps
     * a selected label index to the value at the same index.
     */
    private Constants() {
    }
}
