/*
 * Runs the package search screen: onCreateView inflates the layout into the field v, restores the
 * remembered courier from the "settings" preferences and binds the search and scanner buttons
 * through AQuery by method name. searchOnClickListener checks the typed number, maps the spinner
 * position to a courier code, adds a PackageItem through PackagesDatabase and swaps in
 * PackageDetailsFragment with the returned id. barcodeScanner starts a ZXing scan when a scanner
 * app is installed, otherwise it shows an install dialog; the scan result comes back through
 * onActivityResult and fills the number field. All handlers read v and preferences, so they depend
 * on onCreateView having run first.
 */
package com.obsalin.gdziepaczka;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obsalin.gdziepaczka.helpers.Analytics;
import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;

public class SearchFragment extends Fragment {
    /**
     * Root of the inflated layout; every click and result handler looks up its widgets through it.
     */
    protected View v;
    /**
     * Opened in onCreateView; searchOnClickListener uses it to save the courier choice.
     */
    SharedPreferences preferences;

    @Override
    public void onStart() {
        super.onStart();
        Analytics.screenEvent(getActivity(), "Wyszukiwanie");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_search, container, false);

        Naviagtion.setCanClick(false);
        Naviagtion.setActiveNav(R.id.nav_1);

        /* Zaznacz nawigacje na pasku */
        Naviagtion navigation = new Naviagtion(getActivity());
        navigation.selectNav(R.id.nav_1);

        // The "courier" flag in this file turns on remembering the courier, and "courier_select"
        // holds the saved spinner position.
        preferences = getActivity().getSharedPreferences(
                "settings", Context.MODE_PRIVATE);

        /* Zaznaczanie listy rozwijanej */
        if (preferences.getBoolean("courier", false)) {
            Spinner courierSpinner = (Spinner) v.findViewById(R.id.courierList);
            // With no saved position the default 0 selects the first spinner entry.
            courierSpinner.setSelection(preferences.getInt("courier_select", 0));
        }

        /* Animacje */
        YoYo.with(Techniques.FlipInX).duration(1400).playOn(v.findViewById(R.id.packnum_ll));
        YoYo.with(Techniques.FlipInX).duration(1400).playOn(v.findViewById(R.id.courier_lay));
        YoYo.with(Techniques.FlipInX).duration(1400).playOn(v.findViewById(R.id.searchBtn));

        Button search = (Button)v.findViewById(R.id.searchBtn);
        // The font is loaded from the assets folder on each view creation and is applied only to
        // the search button.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/EtelkaTextProBold.ttf");
        search.setTypeface(tf);

        /* obsluga zdarzen */
        AQuery aq = new AQuery(getActivity(), v);
        // AQuery calls these public no-argument methods by reflection, so renaming
        // searchOnClickListener or barcodeScanner breaks the buttons without a compile error.
        aq.id(R.id.searchBtn).clicked(this, "searchOnClickListener");
        aq.id(R.id.barcodeScanner).clicked(this, "barcodeScanner");

        return v;
    }

    /* Wyszukaj */
    public void searchOnClickListener() {
        EditText packnum = (EditText) v.findViewById(R.id.packnum);

        /* Gdy nic nie wpisano */
        if (packnum.getText().toString().trim().length() == 0) {
            YoYo.with(Techniques.Shake).playOn(v.findViewById(R.id.packnum));
            YoYo.with(Techniques.Shake).playOn(v.findViewById(R.id.courierList));
            YoYo.with(Techniques.Tada).playOn(v.findViewById(R.id.searchBtn));
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.packnum_null), Toast.LENGTH_SHORT);
            toast.show();
            Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Lokalizuj", "Brak numeru paczki");
        } else {
            /* Pobierz spinner, tablice kodów kurierów i kod zaznaczonego kuriera */
            Spinner courierSpinner = (Spinner) v.findViewById(R.id.courierList);
            String[] couriersCode = getResources().getStringArray(R.array.couriers_code);
            // couriers_code must list codes in the same order as the spinner entries; selecting
            // position 2 picks couriersCode[2].
            String courierCode = couriersCode[courierSpinner.getSelectedItemPosition()];

            /* Zapamiętaj wybranego kuriera w preferencjach */
            if (preferences.getBoolean("courier", false)) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putInt("courier_select", courierSpinner.getSelectedItemPosition());
                // commit writes synchronously, so the choice is stored before the fragment is
                // replaced below.
                preferencesEditor.commit();
            }

            Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Lokalizuj", "Wyszukiwanie: " + courierSpinner.getSelectedItem().toString() + " - " + packnum.getText().toString());

            /* Dodaj paczkę do bazy */
            PackagesDatabase packDb = new PackagesDatabase(getActivity().getApplicationContext());
            // The number is stored as typed, without trimming; addPackage returns the id that the
            // details screen is opened with.
            long packId = packDb.addPackage(new PackageItem(packnum.getText().toString(), courierCode, "", 0, ""));

            /* Pokaz detale */
            Bundle args = new Bundle();
            args.putLong("packId", packId);
            // The details fragment gets that id under "packId" and the origin marker "search"
            // through its arguments.
            args.putString("comeFrom", "search");
            PackageDetailsFragment packageDetails = new PackageDetailsFragment();
            packageDetails.setArguments(args);

            // The four animations are enter, exit, pop-enter and pop-exit; replace puts the
            // details fragment in the contentFragment container in place of this one.
            getActivity().getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, R.anim.card_flip_left_in, R.anim.card_flip_left_out)
                    .replace(R.id.contentFragment, packageDetails)
                    .commit();
        }
    }

    /* uzyj zxing skanera kodow kreskowych */
    public void barcodeScanner() {
        Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Skanowanie", "Kliknięcie w button");

        // Either of the two scanner packages is enough to start the scan.
        if (appInstalledOrNot("com.google.zxing.client.android") || appInstalledOrNot("com.srowen.bs.android")) {
            // Built with this fragment, so the scan result is delivered to this fragment's
            // onActivityResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
        } else {
            barcodeScannerShowDialog(); // jeśli nie ma - zainstaluj!
        }
    }

    /* zapisz wynik */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Contents are null when the scan is cancelled or returns nothing; the field then
            // keeps its old text and an error toast is shown.
            if (scanResult.getContents() != null) {
                TextView packnum = (TextView) v.findViewById(R.id.packnum);
                packnum.setText(scanResult.getContents());

                Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Skanowanie", "Zeskanowano");
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.scanner_error), Toast.LENGTH_SHORT);
                toast.show();

                Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Skanowanie", "Nie powiodło się");
            }
        }
    }

    /* sprawdz czy aplikacja zainstalowana - przekazujac jej nazwe */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed;

        try {
            // Only success matters here: getPackageInfo throws NameNotFoundException when no
            // package has that name, which maps to false.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /* pokaz okno dialogowe - uwaga o braku skanera i sposobie jego instalacji */
    private void barcodeScannerShowDialog() {
        final Dialog dialog = new Dialog(getActivity());

        // The no-title feature must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scanner_dialog);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button button = (Button)dialog.findViewById(R.id.install);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Wyszukiwanie", "Skanowanie", "Instalacja Barcode Scanner");

                /* zainstaluj skaner z PlayStore */
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI opens the store page of the scanner package; without a store app
                // the ActivityNotFoundException below is swallowed and the dialog stays open.
                intent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    /* brak sklepu z aplikacjami - pomiń */
                }
            }
        });

        Button buttonClose = (Button)dialog.findViewById(R.id.close);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this button dismisses the dialog; the install button leaves it showing.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
