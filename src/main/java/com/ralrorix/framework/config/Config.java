package com.ralrorix.framework.config;

/**
 * Compile-time switches for module configuration, with the asset file name read by ConfigParser.
 */
public class Config {
    /**
     * whether to enable config file for module checking.
     */
    public final static boolean ENABLE_MODULE_CONFIG = true;
    
    /**
     * asset file that lists the modules.
     */
    public final static String MODULE_CONFIG_FILE_NAME = "config.xml";
}
