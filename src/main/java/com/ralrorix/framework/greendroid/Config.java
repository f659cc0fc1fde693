package com.ralrorix.framework.greendroid;

/**
 * Config that includes log levels.
 */
public class Config {
    /**
     * Log levels
     */
    private static final int GD_LOG_LEVEL_NONE = 0;
    /**
     * Levels rise in verbosity: each enabled flag below holds for its own level and every higher
     * one, so new levels must keep this order.
     */
    private static final int GD_LOG_LEVEL_ERROR = 1;
    private static final int GD_LOG_LEVEL_WARNING = 2;
    private static final int GD_LOG_LEVEL_INFO = 3;

    /**
     * Global log level
     */
    private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;

    /**
     * Error logs are enabled for the error, warning and info levels
     */
    public static final boolean GD_ERROR_LOGS_ENABLED
            = (GD_LOG_LEVEL == GD_LOG_LEVEL_ERROR)
            || (GD_LOG_LEVEL == GD_LOG_LEVEL_WARNING)
            || (GD_LOG_LEVEL == GD_LOG_LEVEL_INFO);

    /**
     * Warning logs are enabled for the warning and info levels
     */
    public static final boolean GD_WARNING_LOGS_ENABLED
            = (GD_LOG_LEVEL == GD_LOG_LEVEL_WARNING)
            || (GD_LOG_LEVEL == GD_LOG_LEVEL_INFO);

    /**
     * Info logs are enabled for the info level
     */
    public static final boolean GD_INFO_LOGS_ENABLED = (GD_LOG_LEVEL == GD_LOG_LEVEL_INFO);

    /**
     * This class can only be used through its static members
     */
    private Config() {
    }
}
