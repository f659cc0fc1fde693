/*
 * Callback that receives GPS data on connection, or a timeout notice.
 */
package com.ralrorix.framework.location;

public interface GpsTaskCallBack {
	void gpsConnected(GpsTask.GpsData data);
	
	void gpsConnectedTimeOut();
	
}
