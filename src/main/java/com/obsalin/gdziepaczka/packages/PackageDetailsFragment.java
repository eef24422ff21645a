/*
 * Shows one saved package and its tracking history. onCreateView reads the package id and origin
 * from the fragment arguments, loads the record from PackagesDatabase, fills the header, wires the
 * toolbar buttons and starts an asynchronous tracking request. getTrackingData builds the request
 * from the package number, courier and the sort order taken from settings. Its callback either
 * shows an error panel, or fills the list and writes the entry count and one status text back into
 * the shared item. The description and delete options use that same item, and back and delete both
 * end by swapping in HistoryFragment.
 */
package com.obsalin.gdziepaczka.packages;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Analytics;
import com.obsalin.gdziepaczka.helpers.Images;
import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.obsalin.gdziepaczka.packages.tracking.Tracking;
import com.obsalin.gdziepaczka.packages.tracking.TrackingListAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageDetailsFragment extends Fragment {
    /**
     * Holds the inflated root so the click listeners and the network callback, which run later,
     * can look up views after onCreateView has returned.
     */
    View mainView;
    /**
     * Loaded once in onCreateView, then changed by both the tracking callback and the description
     * editor before each database update.
     */
    PackageItem item;
    TrackingListAdapter trackingAdapter;
    ListView lv;
    /**
     * Either asc or desc. It is sent to the server and also decides which tracking entry is stored
     * as the last status.
     */
    String sort;

    @Override
    public void onStart() {
        super.onStart();
        Analytics.screenEvent(getActivity(), "Tracking przesyłki");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_package_details, container, false);
        mainView = v;

        final Bundle bundle = getArguments();
        // Both keys are expected. comeFrom is compared with equals below, so a missing value would
        // throw a NullPointerException.
        long packId = bundle.getLong("packId");
        String comeFrom = bundle.getString("comeFrom");

        // Ustawianie aktywnego menu
        Naviagtion.setCanClick(true);
        Naviagtion naviagtion = new Naviagtion(getActivity());
        // Only search highlights nav_1. Every other origin, notification included, highlights
        // nav_2.
        if (comeFrom.equals("search")) {
            Naviagtion.setActiveNav(R.id.nav_1);
            naviagtion.selectNav(R.id.nav_1);
        } else {
            Naviagtion.setActiveNav(R.id.nav_2);
            naviagtion.selectNav(R.id.nav_2);
        }

        if (comeFrom.equals("notification")) {
            Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Powiadomienie", "");
        }

        // Sortowanie
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to false, so without a saved setting the history is requested in ascending
        // order.
        boolean rev = settings.getBoolean("sortdesc", false);
        if (rev) {
            sort = "desc";
        } else {
            sort = "asc";
        }

        // Dane paczki rysowane bezpośrednio po otwarciu zakładki
        PackagesDatabase packDb = new PackagesDatabase(getActivity().getApplicationContext());
        // The result is used below without a null check, so packId has to refer to a stored
        // package.
        item = packDb.getPackage(packId);

        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        TextView packnum = (TextView) v.findViewById(R.id.packnum);
        TextView description = (TextView) v.findViewById(R.id.description);
        packnum.setText(item.getPacknum());
        // Because of the trim, a description made only of spaces also shows the placeholder.
        if (item.getDescription().trim().length() == 0) {
            description.setText("Brak opisu");
        } else {
            description.setText(item.getDescription());
        }

        try {
            // The asset name is built from the courier value. If no such file exists, the
            // IOException is swallowed and the logo keeps whatever the layout gives it.
            Bitmap bm = Images.getBitmapFromAsset(getActivity().getApplicationContext(), "couriers/courier_img_" + item.getCourier() + ".png");
            logo.setImageBitmap(bm);
        } catch (IOException e) {
        }

        // Obsługa kliknięć w belkę
        ImageView backButton = (ImageView) v.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opcje", "Powrót");
                backToHistory();
            }
        });

        final ImageView refreshButton = (ImageView) v.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opcje", "Odśwież");
                // Both result panels are hidden before the new request, so only the progress bar
                // shows until the callback makes one of them visible again.
                LinearLayout errorLayout = (LinearLayout) mainView.findViewById(R.id.error);
                errorLayout.setVisibility(View.GONE);
                RelativeLayout trackingListLayout = (RelativeLayout) mainView.findViewById(R.id.trackingListLayout);
                trackingListLayout.setVisibility(View.GONE);
                getTrackingData();
            }
        });

        // Modal opisu przesyłki
        ImageView descriptButton = (ImageView) v.findViewById(R.id.descript);
        // Both option listeners capture the same item instance held in the field, so their changes
        // and the callback's changes stay in one object.
        descriptButton.setOnClickListener(optionDescription(item));

        // Usunięcie paczki
        ImageView deleteButton = (ImageView) v.findViewById(R.id.delete);
        deleteButton.setOnClickListener(optionDelete(item));

        // Pobierz dane statusów
        getTrackingData();

        // Przygotuj listę statusów
        trackingAdapter = new TrackingListAdapter(getActivity().getApplicationContext(), R.layout.tracking_list_item);
        lv = (ListView) v.findViewById(R.id.trackingList);

        // The wrapper fades list rows in. It is given the ListView before being set as that list's
        // adapter.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(trackingAdapter);
        animationAdapter.setAbsListView(lv);
        lv.setAdapter(animationAdapter);

        return v;
    }

    /**
     * Runs on every refresh as well as on open, and stores the result in the database each time
     * the server returns tracking data while this screen is still shown.
     */
    private void getTrackingData() {
        // Bound to mainView so that progress(R.id.progressBar) finds the bar inside this screen
        // and shows it while the request runs.
        AQuery mAQ = new AQuery(getActivity(), mainView);
        // Kolor paska postępu
        ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner's indeterminate drawable with the yellow colour.
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.MULTIPLY);
        // 2 * 60 * 1000 = 120000 ms. AQuery returns a cached response younger than this instead of
        // calling the server, so a refresh within two minutes shows the same data.
        long expire = 2 * 60 * 1000;
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Odpowiedź po opuszczeniu ekranu (powrót, usunięcie paczki) - pomiń
                if (getActivity() == null) return;
                // A null json means AQuery got no usable JSON response. The else branch then shows
                // the error panel with the layout's own image and caption.
                if (json != null) {
                    JSONArray error = json.optJSONArray("error");
                    // Any error array, even an empty one, is treated as no tracking data. The
                    // panel's image is switched to the tracking_null drawable, found by name at
                    // runtime.
                    if (error != null) {
                        ImageView errorImage = (ImageView) mainView.findViewById(R.id.errorImg);
                        TextView errorCaption = (TextView) mainView.findViewById(R.id.errorCaption);
                        int errorImageId = getActivity().getBaseContext().getResources().getIdentifier("tracking_null", "drawable", getActivity().getPackageName());
                        errorImage.setImageResource(errorImageId);
                        errorCaption.setText(getString(R.string.tracking_null));
                        LinearLayout errorResult = (LinearLayout) mainView.findViewById(R.id.error);
                        errorResult.setVisibility(View.VISIBLE);
                        Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Błąd pobierania danych", getString(R.string.tracking_null) + ": " + item.getCourier() + " - " + item.getPacknum());
                    } else {
                        Tracking res = Tracking.fromJsonObject(json);
                        // Pobierz dane o statusach
                        trackingAdapter.setTracking(res.tracking);
                        // Pokaż wynik
                        RelativeLayout trackingResult = (RelativeLayout) mainView.findViewById(R.id.trackingListLayout);
                        trackingResult.setVisibility(View.VISIBLE);

                        // Zapisz w bazie danych
                        PackagesDatabase db = new PackagesDatabase(getActivity().getApplicationContext());
                        // Stores how many entries the server returned.
                        item.setStatuses(res.tracking.length);
                        int idl = 0;
                        // Takes the last element under ascending order and the first under
                        // descending. For example, 5 entries with asc give idl 4, and with desc
                        // idl stays 0. For an empty array the ternary keeps idl at 0, and the
                        // length check below skips the text, so the previously stored status text
                        // is kept.
                        if (sort.equals("asc")) {
                            idl = res.tracking.length - 1 < 0 ? 0 : res.tracking.length - 1;
                        }
                        if (res.tracking.length > 0) {
                            item.setLast_status_text(res.tracking[idl].getStatus());
                        }
                        // Saves the count, and possibly the new text, on every successful
                        // response, even if nothing changed.
                        db.updatePackage(item);
                    }
                } else {
                    LinearLayout errorResult = (LinearLayout) mainView.findViewById(R.id.error);
                    errorResult.setVisibility(View.VISIBLE);
                    Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Błąd pobierania danych", "Nie można połączyć z serwerem.");
                }
            }
        };

        // The parameters are appended with a leading &, so api_url must already contain a query
        // string. The sort value is sent as well, so the server returns entries in the order the
        // idl choice above assumes.
        mAQ.progress(R.id.progressBar).ajax(getString(R.string.api_url) + "&packnum=" + item.getPacknum() + "&courier=" + item.getCourier() + "&sort=" + sort, JSONObject.class, expire, callback);
    }

    /**
     * Hides the keyboard first because the description editor may have opened it. getView must
     * still be non-null here.
     */
    private void backToHistory() {
        // Ukryj klawiaturę
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Powrót do historii
        FragmentManager fm = getActivity().getFragmentManager();
        // No addToBackStack call is made, so the system back button does not return to this screen
        // after the swap.
        fm.beginTransaction().setCustomAnimations(R.anim.card_flip_left_in, R.anim.card_flip_left_out, R.anim.card_flip_right_in, R.anim.card_flip_right_out).replace(R.id.contentFragment, new HistoryFragment()).commit();
    }

    /**
     * Each tap re-registers the save and close listeners. setOnClickListener replaces any earlier
     * listener, so repeated opens do not stack handlers.
     */
    private View.OnClickListener optionDescription(final PackageItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opcje", "Opis paczki");
                // Pokaż modal
                final LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                description_form.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.StandUp).duration(300).playOn(description_form);
                // Pobierz opis
                final EditText editDescript = (EditText) mainView.findViewById(R.id.description_input);
                // Reloads from item each time, so text typed and then cancelled does not carry
                // over to the next open.
                editDescript.setText(item.getDescription());
                // Pokaz klawiaturę
                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // A forced toggle is followed by showSoftInput on the field so the keyboard opens
                // for the editor.
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                imgr.showSoftInput(editDescript, 0);
                editDescript.requestFocus();
                // Puts the cursor after the existing description.
                editDescript.setSelection(item.getDescription().length());
                // Zapis opisu
                ImageView descriptSaveBtn = (ImageView) mainView.findViewById(R.id.description_btn);
                descriptSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        editDescript.clearFocus();
                        // Pobierz wartość
                        item.setDescription(editDescript.getText().toString());
                        // Zapisz wartość
                        PackagesDatabase db = new PackagesDatabase(getActivity().getApplicationContext());
                        db.updatePackage(item);
                        TextView description = (TextView) mainView.findViewById(R.id.description);
                        description.setText(item.getDescription());

                        LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                        // Hidden at once, without the StandUp animation used to show it.
                        description_form.setVisibility(View.GONE);

                        // Komunikat
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.description_save), Toast.LENGTH_SHORT).show();
                        Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opis paczki", "Zapisanie opisu");
                    }
                });
                // Anuluj
                ImageView descriptCloseBtn = (ImageView) mainView.findViewById(R.id.description_close);
                descriptCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                        description_form.setVisibility(View.GONE);
                        // Cancelling leaves item and the database untouched.
                        editDescript.clearFocus();
                        Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opis paczki", "Zamknięcie okna opisu");
                    }
                });
            }
        };
    }

    private View.OnClickListener optionDelete(final PackageItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Tracking przesyłki", "Opcje", "Usunięcie paczki");
                PackagesDatabase database = new PackagesDatabase(getActivity().getApplicationContext());
                // Runs on the first tap with no confirmation. The record is removed before the
                // screen is left, and any tracking response still pending is ignored by the
                // callback's activity check.
                database.deletePack(item.getId());
                backToHistory();
            }
        };
    }

}
