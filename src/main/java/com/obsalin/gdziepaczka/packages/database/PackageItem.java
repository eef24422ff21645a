/*
 * Holds one tracked parcel: its row id, number, courier, description, the count of tracking
 * entries last seen and the newest status text. It also carries two display-only values, a View
 * visibility constant and a color resource id, which the database code never reads or writes.
 * PackagesDatabase fills it from the packages table and writes it back, and ServiceClass updates
 * the count and status after each tracking poll.
 */
package com.obsalin.gdziepaczka.packages.database;

import android.view.View;

import com.obsalin.gdziepaczka.R;

import java.io.Serializable;

public class PackageItem implements Serializable {
    int id;
    String packnum;
    String courier;
    String description;
    /**
     * Number of tracking entries seen at the last poll; ServiceClass compares a response's entry
     * count with it to detect new events.
     */
    int statuses;
    String last_status_text;
    /**
     * Holds a View visibility constant; every constructor starts it at View.GONE, so details begin
     * hidden.
     */
    int item_details_visible;
    /**
     * A color resource id, not a color value, so it must be resolved through resources before
     * drawing.
     */
    int background;

    public PackageItem(int id, String packnum, String courier, String description, int statuses, String last_status_text) {
        this.id = id;
        this.packnum = packnum;
        this.courier = courier;
        this.description = description;
        this.statuses = statuses;
        this.last_status_text = last_status_text;
        this.item_details_visible = View.GONE;
        this.background = R.color.grey_dark_opacity;
    }

    /**
     * Leaves id at 0 for an item not yet stored; addPackage does not send the id, so the database
     * assigns one.
     */
    public PackageItem(String packnum, String courier, String description, int statuses, String last_status_text) {
        this.packnum = packnum;
        this.courier = courier;
        this.description = description;
        this.statuses = statuses;
        this.last_status_text = last_status_text;
        this.item_details_visible = View.GONE;
        this.background = R.color.grey_dark_opacity;
    }

    /**
     * Gives statuses 0 and empty status text so an item built before any poll reads as having no
     * events.
     */
    public PackageItem() {
        statuses = 0;
        last_status_text = "";
        item_details_visible = View.GONE;
        background = R.color.grey_dark_opacity;
    }

    public int getStatuses() {
        return statuses;
    }

    public void setStatuses(int statuses) {
        this.statuses = statuses;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getVisible() {
        return item_details_visible;
    }

    public void setVisible(int visible) {
        this.item_details_visible = visible;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPacknum() {
        return packnum;
    }

    public void setPacknum(String packnum) {
        this.packnum = packnum;
    }

    public String getCourier() {
        return courier;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLast_status_text() {
        return last_status_text;
    }

    public void setLast_status_text(String last_status_text) {
        this.last_status_text = last_status_text;
    }
}
