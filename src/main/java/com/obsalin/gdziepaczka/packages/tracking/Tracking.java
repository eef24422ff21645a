package com.obsalin.gdziepaczka.packages.tracking;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Tracking implements Serializable {

    public TrackingItem[] tracking = new TrackingItem[0];

    /**
     * Gson maps the response's tracking array onto TrackingItem objects. A response without one
     * keeps the empty array.
     */
    public static Tracking fromJsonObject(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Tracking.class);
    }
}
