// Part of the stand-in server (see StubServer): the geolocation command AddressTask posts to, in
// place of a cell and Wi-Fi location service.
package stubserver;

import org.json.JSONObject;

class GeoApi {

    /**
     * mode 0 answers with the posted GPS fix; mode 1 looks the cell up as
     * "mcc-mnc-lac-cell_id" and mode 2 the access point by its MAC address, both in the
     * "geolocation" table of the data file. An unknown cell or access point is a 404.
     */
    static void register(final StubServer server) {
        final JSONObject table = server.store.data.optJSONObject("geolocation");

        server.api("geolocation.json", req -> {
            JSONObject place = null;
            switch (req.i("mode", -1)) {
            case 0:
                if (req.p("latitude") != null && req.p("longitude") != null) {
                    place = new JSONObject().put("latitude", req.d("latitude", 0)).put("longitude", req.d("longitude", 0));
                }
                break;
            case 1:
                place = table.getJSONObject("cells").optJSONObject(req.p("mobile_country_code") + "-"
                        + req.p("mobile_network_code") + "-" + req.p("location_area_code") + "-" + req.p("cell_id"));
                break;
            case 2:
                place = table.getJSONObject("access_points").optJSONObject(String.valueOf(req.p("mac_address")).toLowerCase());
                break;
            default:
                break;
            }
            return place == null ? null
                    : new JSONObject().put("latitude", place.getDouble("latitude")).put("longitude", place.getDouble("longitude"));
        });
    }
}
