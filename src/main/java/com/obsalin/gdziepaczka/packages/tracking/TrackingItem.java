/*
 * Holds one tracking event's status text, date and city as plain strings from the API. Nothing
 * here parses the date, so its format is whatever the server sends.
 */
package com.obsalin.gdziepaczka.packages.tracking;

import java.io.Serializable;

/**
 * Jeden status przesyłki z odpowiedzi API ({"tracking":[...]}).
 */
public class TrackingItem implements Serializable {
    String status;
    String date;
    String city;

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getCity() {
        return city;
    }
}
