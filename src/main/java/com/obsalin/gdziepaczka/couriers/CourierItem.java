/*
 * Carries one courier's code, name, phone and site as they come from the API, together with the
 * mutable state of that courier's list row. Keeping the row state on the item lets the expanded or
 * collapsed look and the background survive when list views are recycled.
 */
package com.obsalin.gdziepaczka.couriers;

import android.view.View;

import com.obsalin.gdziepaczka.R;

import java.io.Serializable;

/**
 * Jeden kurier z odpowiedzi API ({"couriers":[...]}) oraz stan jego wiersza na liście.
 * Gson tworzy obiekt przez konstruktor bezargumentowy, więc stan wiersza startuje jak w PackageItem.
 */
public class CourierItem implements Serializable {
    String code;
    String name;
    String phone;
    String www;
    /**
     * Holds a View visibility constant rather than a flag, and starts as View.GONE, so rows begin
     * collapsed.
     */
    int item_details_visible;
    /**
     * A colour resource id, not a resolved colour value.
     */
    int background;

    /**
     * Every new item starts collapsed with the dark translucent grey background. The four text
     * fields stay null until they are filled.
     */
    public CourierItem() {
        item_details_visible = View.GONE;
        background = R.color.grey_dark_opacity;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getWww() {
        return www;
    }

    public int getVisible() {
        return item_details_visible;
    }

    public void setVisible(int visible) {
        this.item_details_visible = visible;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }
}
