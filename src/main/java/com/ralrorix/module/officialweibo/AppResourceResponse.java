/*
 * Builds a list of AppResourceInfo objects from the "app_resources" array of a JSON object, one
 * per element and in array order, and callers read the list through getApiResources.
 */
package com.ralrorix.module.officialweibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResourceResponse {
    private List<AppResourceInfo> apiResources;

    public List<AppResourceInfo> getApiResources() {
        return apiResources;
    }

    public AppResourceResponse(JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("app_resources");
            // An empty array, or one whose first element is JSON null, leaves apiResources null
            // rather than empty. A missing key leaves it null too, and a JSONException partway
            // through the loop keeps the entries parsed so far.
            if (!jSONArray.isNull(0)) {
                this.apiResources = new ArrayList<AppResourceInfo>();
                int size = jSONArray.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject currentJSONObject = jSONArray.getJSONObject(i);
                    AppResourceInfo mApiResource = new AppResourceInfo(currentJSONObject);
                    this.apiResources.add(mApiResource);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
