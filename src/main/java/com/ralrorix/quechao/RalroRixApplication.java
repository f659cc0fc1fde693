/*
 * Sets up process-wide state once when the application starts: a static reference to itself, the
 * access token store, and a server configuration whose values are read from the properties on each
 * request. It then starts ConfigParser and holds the module list set through setModuleConfigList.
 */
package com.ralrorix.quechao;

import com.ralrorix.framework.config.ConfigParser;
import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.PropertiesConfig;
import com.ralrorix.framework.greendroid.GDApplication;
import com.ralrorix.framework.http.ServerConfig;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.chatting.MessagesUnreadTask;

import java.util.List;

/**
 * The application: reads assets/config.properties, points ServerConfig at the configured server
 * and loads the module list from assets/config.xml.
 */
public class RalroRixApplication extends GDApplication {

    private static final String TAG = RalroRixApplication.class.getSimpleName();

    /**
     * Set in onCreate; getContext returns null before the application has been created.
     */
    private static RalroRixApplication mContext;

    private List<Object> mModuleConfigList;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AccessToken.getInstance(this);
        final PropertiesConfig config = PropertiesConfig.getInstance(this);
        // Each method reads the properties on every call, so a value is looked up only when it is
        // asked for.
        ServerConfig.getInstance().setFactory(new ServerConfig.ServerConfigFactory() {
            @Override
            public String getServerURL() {
                return config.getValue("server_url");
            }

            @Override
            public boolean useHttps() {
                return getServerURL().startsWith("https");
            }

            @Override
            public ServerConfig.CONFIG_TYPE getServerConfigType() {
                return ServerConfig.CONFIG_TYPE.FOR_DEV;
            }

            @Override
            public int getConnectionTimeout() {
                // A timeout that is not a decimal integer makes parseInt throw
                // NumberFormatException when it is read, not at start-up.
                return Integer.parseInt(config.getValue("connection_timeout"));
            }

            @Override
            public int getSoTimeout() {
                return Integer.parseInt(config.getValue("so_timeout"));
            }
        });
        new ConfigParser(null).start();
    }

    public static RalroRixApplication getContext() {
        return mContext;
    }

    public void setModuleConfigList(List<Object> moduleConfigList) {
        mModuleConfigList = moduleConfigList;
        // The list must not be null, since its size is logged.
        LogUtil.log(TAG, "modules: " + moduleConfigList.size());
    }

    public List<Object> getModuleConfigList() {
        return mModuleConfigList;
    }

    public static void setmSince_id(String sinceId) {
        // Only forwards to MessagesUnreadTask's static setter; the application keeps no copy.
        MessagesUnreadTask.setSince_id(sinceId);
    }
}
