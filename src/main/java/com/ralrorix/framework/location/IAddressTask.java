package com.ralrorix.framework.location;

/**
 * Finds where the device is, from a GPS fix, the serving cell or the connected Wi-Fi access point,
 * through the server's geolocation command.
 */
public interface IAddressTask {

    int DO_GPS = 0;
    int DO_APN = 1;
    int DO_WIFI = 2;

    MLocation doGpsPost(double latitude, double longitude) throws Exception;

    MLocation doApnPost() throws Exception;

    MLocation doWifiPost() throws Exception;

    class MLocation {
        public double Latitude;
        public double Longitude;

        @Override
        public String toString() {
            return "MLocation [Latitude=" + Latitude + ", Longitude=" + Longitude + "]";
        }
    }
}
