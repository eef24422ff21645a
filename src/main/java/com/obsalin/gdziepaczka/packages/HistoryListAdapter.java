/*
 * Adapts package items to list rows for the history screen. setPackagesList replaces the whole
 * content, and getView fills recycled or newly inflated rows through a ViewHolder. Each row's
 * detail visibility and background are read from the item itself, so state changed on an item by
 * the fragment appears after the next redraw.
 */
package com.obsalin.gdziepaczka.packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Images;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;

import java.io.IOException;
import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<PackageItem> {

    private final LayoutInflater mInflater;
    private final int mResourceId;
    PackagesDatabase packDb;

    public HistoryListAdapter(Context context, int resource) {
        super(context, resource);

        packDb = new PackagesDatabase(context);
        mInflater = LayoutInflater.from(context);
        mResourceId = resource;
    }

    /**
     * Clears and reloads the adapter; an empty result sends an invalidation instead of a change
     * notice.
     */
    public void setPackagesList(List<PackageItem> packs) {
        clear();
        for (PackageItem pack : packs) {
            add(pack);
        }
        if (isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views on the row through its tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView logo;
        TextView packnum;
        TextView description;
        TextView last_status_text;
        LinearLayout item_details_layout;
        LinearLayout item_item;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final PackageItem item = getItem(i);
        final ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(mResourceId, viewGroup, false);

            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.packnum = (TextView) convertView.findViewById(R.id.packnum);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.last_status_text = (TextView) convertView.findViewById(R.id.last_status_text);
            viewHolder.item_details_layout = (LinearLayout) convertView.findViewById(R.id.item_details);
            viewHolder.item_item = (LinearLayout) convertView.findViewById(R.id.item_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility and background are set on every bind, so a recycled row never keeps the
        // expanded look of the item it showed before.
        viewHolder.item_details_layout.setVisibility(item.getVisible());
        viewHolder.item_item.setBackgroundColor(getContext().getResources().getColor(item.getBackground()));
        viewHolder.packnum.setText(item.getPacknum());
        // A description that is empty or only whitespace is shown as an italic placeholder
        // instead.
        viewHolder.description.setText((item.getDescription().trim().length() == 0) ? Html.fromHtml("<i>Brak opisu</i>") : item.getDescription());
        String lastStatus = (item.getLast_status_text() != null) ? item.getLast_status_text() : "";
        // Statuses longer than 15 characters are cut to their first 14: a 20-character status
        // shows 14 characters, while one of exactly 15 is shown whole.
        lastStatus = (lastStatus.length() > 15) ? lastStatus.substring(0, 14) : lastStatus;
        viewHolder.last_status_text.setText(lastStatus);

        try {
            // The logo file name is built from the courier value; if the asset can't be read, the
            // IOException is swallowed and the ImageView is left as it was.
            Bitmap bm = Images.getBitmapFromAsset(getContext(), "couriers/courier_img_" + item.getCourier() +  ".png");
            viewHolder.logo.setImageBitmap(bm);
        }
        catch (IOException e) {

        }

        return convertView;
    }
}
