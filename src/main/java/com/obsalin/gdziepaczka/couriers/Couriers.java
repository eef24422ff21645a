/*
 * Holds the courier array that Gson fills from a JSON object whose "couriers" key maps onto the
 * public field.
 */
package com.obsalin.gdziepaczka.couriers;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class Couriers implements Serializable {
    public CourierItem[] couriers;

    public static Couriers fromJsonObject(JSONObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), Couriers.class);
    }
}
