/*
 * Loads the config.properties asset once into a static Properties table and serves string lookups
 * from it. The context-taking getInstance must run first, since the no-argument one only returns
 * what it built.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConfig {

	private static final String mFilePath = "config.properties";
	private static Properties properties;
	private static PropertiesConfig mPropertiesConfig = null;

	private PropertiesConfig(Context context) {
		AssetManager assetManager = context.getAssets();
		try {
			InputStream is = assetManager.open(mFilePath);
			properties = new Properties();
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static PropertiesConfig getInstance(Context context) {
		if (mPropertiesConfig == null) {
			mPropertiesConfig = new PropertiesConfig(context);
		} 
		return mPropertiesConfig;
		
	}

	/**
	 * Returns null until getInstance(Context) has been called.
	 */
	public static PropertiesConfig getInstance() {
		return mPropertiesConfig;
	}
	
	public String getValue(String key) {
		return properties.getProperty(key);
	}
	
	/**
	 * Changes the in-memory table only; nothing in this class writes it back to the asset.
	 */
	public void updateProperties(String key, String value) {
		properties.setProperty(key, value);
	}
}
