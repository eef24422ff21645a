/*
 * Renders each CourierItem as a list row: getView sets the name, loads a logo from assets by
 * courier code, and applies the detail visibility and background colour stored on the item, so an
 * expanded row keeps its look when views are recycled. setCouriers replaces the whole content, and
 * ViewHolder caches each row's widgets.
 */
package com.obsalin.gdziepaczka.couriers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Images;

import java.io.IOException;

public class CouriersListAdapter extends ArrayAdapter<CourierItem> {
    private final LayoutInflater mInflater;
    private final int mResourceId;

    public CouriersListAdapter(Context context, int resource) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResourceId = resource;
    }

    /* Podłącz elementy tablicy z danymi do adaptera */
    public void setCouriers(CourierItem[] couriers) {
        // Clearing first makes repeated calls replace the list: two calls with 5 couriers each
        // leave 5 rows, not 10.
        clear();

        for (CourierItem courier : couriers) {
            add(courier);
        }

        /* Zakończ operacje */
        if (isEmpty()) {
            // An empty array invalidates the data set instead of reporting a change.
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        /* Zbierz informacje o obecnie przetwarzanym elemencie i adapter ... */
        CourierItem item = getItem(i);
        ViewHolder viewHolder;

        /* View holder - ustaw obsługę widoków */
        if (convertView == null) {
            // A new row is inflated and its widgets are looked up once; recycled rows reuse the
            // holder stored as the view's tag.
            viewHolder = new ViewHolder();

            /* Określ layout jednego pojedynczego wiersza */
            convertView = mInflater.inflate(mResourceId, viewGroup, false);

            /* Zbierz informacje i ustaw zmienne */
            viewHolder.courierLogo = (ImageView) convertView.findViewById(R.id.courierLogo);
            viewHolder.courierName = (TextView) convertView.findViewById(R.id.courierName);
            viewHolder.item_details_layout = (LinearLayout) convertView.findViewById(R.id.item_details);
            viewHolder.item_item = (RelativeLayout) convertView.findViewById(R.id.item_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /* Ustaw informacje */
        viewHolder.item_details_layout.setVisibility(item.getVisible());
        viewHolder.item_item.setBackgroundColor(getContext().getResources().getColor(item.getBackground()));
        viewHolder.courierName.setText(item.getName());

        try {
            // The asset name is built from the code, e.g. code "abc" gives
            // couriers/courier_img_abc.png.
            Bitmap bm = Images.getBitmapFromAsset(getContext(), "couriers/courier_img_"+ item.getCode() + ".png");
            viewHolder.courierLogo.setImageBitmap(bm);
        } catch (IOException e) {
            /* brak logo kuriera - wyczyść logo z poprzedniego wiersza */
            viewHolder.courierLogo.setImageDrawable(null);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView courierLogo; /* logo kuriera */
        TextView courierName; /* nazwa kuriera*/
        LinearLayout item_details_layout;
        RelativeLayout item_item;
    }
}
