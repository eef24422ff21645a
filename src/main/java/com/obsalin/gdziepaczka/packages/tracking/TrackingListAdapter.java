/*
 * Binds an array of tracking events to a list view. setTracking replaces the adapter's contents,
 * and getView inflates the row layout once per recycled view and fills its three text fields. Rows
 * appear in the array's order, so any reordering has to happen before setTracking is called.
 */
package com.obsalin.gdziepaczka.packages.tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsalin.gdziepaczka.R;

/**
 * Lista statusów przesyłki: status, data i miasto w kolejności z API.
 */
public class TrackingListAdapter extends ArrayAdapter<TrackingItem> {
    private final LayoutInflater mInflater;
    private final int mResourceId;

    /**
     * The layout id is both the ArrayAdapter's default resource and the row layout that getView
     * inflates. It must contain status, date and city TextViews.
     */
    public TrackingListAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResourceId = resource;
    }

    /* Podłącz elementy tablicy z danymi do adaptera */
    public void setTracking(TrackingItem[] tracking) {
        // Clearing first means that a repeated call replaces the list rather than appending to it.
        clear();

        for (TrackingItem item : tracking) {
            add(item);
        }

        /* Zakończ operacje */
        if (isEmpty()) {
            // An empty result invalidates the data set instead of reporting a change, which tells
            // the list its previous data is no longer valid.
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TrackingItem item = getItem(i);
        ViewHolder viewHolder;

        /* View holder - ustaw obsługę widoków */
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with attachToRoot false lets the list attach the row itself while the
            // parent's layout params still apply.
            convertView = mInflater.inflate(mResourceId, viewGroup, false);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.city = (TextView) convertView.findViewById(R.id.city);
            // The holder is stored as the view's tag, so a recycled view skips the three
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /* Ustaw informacje */
        viewHolder.status.setText(item.getStatus());
        viewHolder.date.setText(item.getDate());
        viewHolder.city.setText(item.getCity());

        return convertView;
    }

    private class ViewHolder {
        TextView status; /* status */
        TextView date; /* data */
        TextView city; /* miasto */
    }
}
