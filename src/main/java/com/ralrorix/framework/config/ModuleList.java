/*
 * Holds string constants naming two login module variants and two main menu module variants.
 */
package com.ralrorix.framework.config;

public class ModuleList {
    /**
     * 1, login1, 2, login2, 
     * 1,mainmenu1, 2, mainmenu2,
     */
    public final static String MODULE_LOGIN_TYPE1 = "login_type1";
    public final static String MODULE_LOGIN_TYPE2 = "login_type2";
    public final static String MODULE_MAIN_MENU1 = "main_menu1";
    public final static String MODULE_MAIN_MENU2 = "main_menu2";
}
