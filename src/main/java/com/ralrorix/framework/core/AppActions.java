package com.ralrorix.framework.core;

/**
 * Keys and type codes for UI actions.
 */
public class AppActions {

    /**
     * UI action
     */
    public static final String ACTIONS_UI = "action_ui";

    /**
     * UI action type: finish activity
     */
    public static final int ACTIONS_UI_TYPE_FINISH_ACTIVITY = 0;
    /**
     * Type codes must stay distinct because they are compared as plain ints.
     */
    public static final int ACTIONS_UI_TYPE_RECEIVE_MESSAGE = 1;
}
