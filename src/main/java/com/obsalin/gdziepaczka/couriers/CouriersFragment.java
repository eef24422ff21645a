/*
 * Shows the courier list: onCreateView requests all couriers from the API through AQuery, showing
 * the progress bar meanwhile, and attaches a CouriersListAdapter wrapped in a
 * ScaleInAnimationAdapter. AQuery delivers the response to jsonCallback by name, which fills the
 * adapter or reveals the error layout. Clicking a row expands its details and collapses the
 * previous one; that state lives on the CourierItem objects and in currentItem, and the adapter
 * redraws rows from it. Each expansion attaches dial and website handlers for the clicked courier.
 */
package com.obsalin.gdziepaczka.couriers;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Analytics;
import com.obsalin.gdziepaczka.helpers.Naviagtion;

import org.json.JSONException;
import org.json.JSONObject;

public class CouriersFragment extends Fragment {
    ListView lv;
    CouriersListAdapter couriersAdapter;
    View mainView;
    /**
     * Position of the expanded row, or -1 when none is; clicking the already expanded row does
     * nothing, so a row never collapses on its own.
     */
    private int currentItem = -1;

    @Override
    public void onStart() {
        super.onStart();
        Analytics.screenEvent(getActivity(), "Lista kurierów");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inicjalizacja */
        View v = inflater.inflate(R.layout.fragment_couriers, container, false);
        // Kept so jsonCallback, which runs later, can reach the error layout.
        mainView = v;

        Naviagtion.setCanClick(false);
        Naviagtion.setActiveNav(R.id.nav_3);

        /* Zaznacz nawigacje na pasku */
        Naviagtion naviagtion = new Naviagtion(getActivity());
        naviagtion.selectNav(R.id.nav_3);

        /* Pobierz listę kurierów */
        AQuery mAQ = new AQuery(getActivity(), v);

        /* Ustaw kolor ProgressBar */
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate drawable with the yellow colour.
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.MULTIPLY);
        // AQuery reuses a cached response younger than a day instead of fetching again.
        long expire = DateUtils.DAY_IN_MILLIS;
        // The suffix starts with "&", so api_url must already carry a query string. AQuery calls
        // jsonCallback by reflection, so its name and its (String, JSONObject, AjaxStatus)
        // signature must stay as they are; progress shows the bar until the response arrives.
        mAQ.progress(R.id.progressBar).ajax(getString(R.string.api_url) + "&all-couriers", JSONObject.class, expire, this, "jsonCallback");

        // The adapter starts empty; rows appear only once jsonCallback supplies data.
        couriersAdapter = new CouriersListAdapter(getActivity().getApplicationContext(), R.layout.couriers_list_item);
        lv = (ListView) v.findViewById(R.id.courierList);
        lv.setOnItemClickListener(itemOnClick());

        /* Dodaj animacje + listner */
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(couriersAdapter);
        // The animation adapter needs the list view to run its scale-in animations on appearing
        // rows.
        animationAdapter.setAbsListView(lv);

        /* Podłącz adapter */
        lv.setAdapter(animationAdapter);

        return v;
    }

    /* Odbierz listę kurierów z API */
    public void jsonCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
        /* Przydziel dane do adaptera */
        if (json != null) {
            // AQuery passes a null json when the request or its parsing fails, which leads to the
            // else branch.
            Couriers res = Couriers.fromJsonObject(json);

            couriersAdapter.setCouriers(res.couriers);
        } else {
            LinearLayout error = (LinearLayout) mainView.findViewById(R.id.error);
            // The error layout is shown while the list stays empty.
            error.setVisibility(View.VISIBLE);

            Analytics.clickEvent(getActivity(), "Lista kurierów", "Błąd pobierania danych", "");
        }
    }

    /* Obsluga zdarzenia kliknięcia */
    private AdapterView.OnItemClickListener itemOnClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Jeżeli kliknięto w inny item niż poprzedni */
                if (currentItem != position) {
                    Analytics.clickEvent(getActivity(), "Lista kurierów", "Kliknięcie w item kuriera", "Pokazanie opcji");

                    /* Ukryj poprzednio zaznaczony item */
                    if (currentItem != -1) {
                        // The old row is reset only on its model; notifyDataSetChanged below makes
                        // getView redraw it collapsed with the dark background.
                        CourierItem previousItem = couriersAdapter.getItem(currentItem);
                        previousItem.setVisible(View.GONE);
                        previousItem.setBackground(R.color.grey_dark_opacity);
                    }

                    /* Pobierz kliknięty item */
                    final CourierItem item = couriersAdapter.getItem(position);

                    /* Pokaż szczegóły */
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.item_details);
                    item.setVisible(View.VISIBLE);
                    // The clicked view is also updated at once, so the slide-in animation has a
                    // visible target before the adapter refresh.
                    ll.setVisibility(item.getVisible());

                    RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.item_item);
                    item.setBackground(R.color.grey_light_opacity);
                    // The item stores a colour resource id, which is resolved here to a colour
                    // value.
                    rl.setBackgroundColor(getResources().getColor(item.getBackground()));

                    /* Animacja */
                    YoYo.with(Techniques.SlideInRight).duration(200).playOn(view.findViewById(R.id.item_details));

                    /* Operacje na przyciskach */
                    LinearLayout callButton = (LinearLayout) view.findViewById(R.id.courier_call);
                    // item is final, so these handlers use this courier's phone and site even
                    // after currentItem moves on.
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.clickEvent(getActivity(), "Lista kurierów", "Opcja", "Telefon do kuriera");

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL with a tel: URI opens the dialer with the number filled
                            // in, without placing the call.
                            intent.setData(Uri.parse("tel:" + item.getPhone()));
                            startActivity(intent);
                        }
                    });
                    LinearLayout siteButton = (LinearLayout) view.findViewById(R.id.courier_site);
                    siteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.clickEvent(getActivity(), "Lista kurierów", "Opcja", "Strona internetowa kuriera");

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // getWww is parsed as it is, so it needs a full address with a scheme
                            // for a browser to handle it.
                            intent.setData(Uri.parse(item.getWww()));
                            startActivity(intent);
                        }
                    });

                    /* Ustaw kliknięty jako aktualny */
                    currentItem = position;

                    /* Aktualizuj zmiany */
                    couriersAdapter.notifyDataSetChanged();
                }
            }
        };
    }
}
