/*
 * Lazily created singleton that supplies the server URL and the connection and socket timeouts.
 * Each getter asks the optional factory when one is set and otherwise falls back to the built-in
 * constants. The factory is held in a static field, so setting it through the instance affects
 * every caller.
 */
package com.ralrorix.framework.http;

public class ServerConfig {
	public enum CONFIG_TYPE {
		FOR_DEV_LAN, FOR_DEV, FOR_QA
	}

	public static final String SERVER_HTTP = "http://api.novelhub.example";
	public static final String TAG = ServerConfig.class.getSimpleName();

	public static final int HTTP_SO_TIMEOUT = 0;
	public static final int HTTP_CONNECTION_TIMEOUT = 0;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ServerConfig mInstance = null;
	private static ServerConfigFactory mServerConfigFactory;

	private String mServerURL;
	private int mConnectionTimeout;
	private int mSoTimeout;

	public static ServerConfig getInstance() {
		if (mInstance == null) {
			mInstance = new ServerConfig();
		}
		return mInstance;
	}

	public void setFactory(ServerConfigFactory factory) {
		mServerConfigFactory = factory;
	}

	/**
	 * Re-reads the factory on every call, so a factory set later takes effect on the next call.
	 * The cached field is overwritten each time rather than consulted.
	 */
	public String getServerURL() {
		if (mServerConfigFactory != null) {
			mServerURL = mServerConfigFactory.getServerURL();
		} else {
			mServerURL = SERVER_HTTP;
		}
		return mServerURL;
	}

	public int getConnectionTimeut() {
		if (mServerConfigFactory != null) {
			mConnectionTimeout = mServerConfigFactory.getConnectionTimeout();
		} else {
			mConnectionTimeout = HTTP_CONNECTION_TIMEOUT;
		}
		return mConnectionTimeout;
	}

	public int getSoTimeut() {
		if (mServerConfigFactory != null) {
			mSoTimeout = mServerConfigFactory.getSoTimeout();
		} else {
			mSoTimeout = HTTP_SO_TIMEOUT;
		}
		return mSoTimeout;
	}

	/**
	 * Per-environment settings source; this class reads only the URL and the two timeouts from it.
	 */
	public interface ServerConfigFactory {
		String getServerURL();

		boolean useHttps();

		CONFIG_TYPE getServerConfigType();
		
		int getConnectionTimeout();

		int getSoTimeout();
	}
}
