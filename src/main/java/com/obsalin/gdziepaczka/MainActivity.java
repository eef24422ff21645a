/*
 * Hosts the app's screens. On creation it loads one start fragment: the search screen by default,
 * or the details of a package when the intent carries a "packId" that still exists in the
 * database. It then routes the four nav buttons to Naviagtion.getFragment, shows a one-time advert
 * dialog and hides the banner if adverts were turned off. Every onStart makes sure MonitorService
 * is running. A second back press within two seconds closes the activity.
 */
package com.obsalin.gdziepaczka;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.packages.PackageDetailsFragment;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;
import com.obsalin.gdziepaczka.service.MonitorService;
import com.obsalin.gdziepaczka.service.ServiceClass;

public class MainActivity extends Activity {
    /**
     * Static and zero at first, so the first press always gives the toast. The value is shared by
     * all instances of this activity.
     */
    private static long back_pressed; // do cofania

    /**
     * Metoda uruchamia usługi
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the service comes back if it was stopped while the app was
        // away from the screen.
        if(!ServiceClass.isMyServiceRunning(getApplicationContext(),MonitorService.class))
            ServiceClass.runService(getApplicationContext());
    }

    /**
     * Inicjowanie głównych rzeczy
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); //Podmiana layoutu
        Fragment startFragment = new SearchFragment(); // Tworzymy fragment
        Bundle bundle = getIntent().getExtras(); // pobieramy intent
        if (bundle != null) {
            // When opened with "packId", the details of that package are shown instead of the
            // search screen, marked as coming from a notification. A package deleted since then
            // opens the search screen.
            if (bundle.containsKey("packId") && new PackagesDatabase(this).getPackage(bundle.getLong("packId")) != null) {
                startFragment = new PackageDetailsFragment();
                Bundle args = new Bundle();
                args.putLong("packId", bundle.getLong("packId"));
                args.putString("comeFrom","notification");
                startFragment.setArguments(args);
            }
        }
        AQuery aq = new AQuery(this);

        // ZAMIANA SIĘ FRAGMENT
        if (savedInstanceState == null) {
            // Added only on a fresh start. After recreation the FragmentManager restores the
            // fragment it already had, and adding another would stack a second one.
            getFragmentManager().beginTransaction().add(R.id.contentFragment, startFragment).commit();
        }
        // menu
        Naviagtion naviagtion = new Naviagtion(this);
        // nav_1 is marked active even when the start fragment is package details.
        Naviagtion.setActiveNav(R.id.nav_1);
        // AQuery calls the method named "getFragment" on naviagtion by reflection, so renaming
        // that method breaks these buttons without a compile error.
        aq.id(R.id.nav_1).clicked(naviagtion, "getFragment");
        aq.id(R.id.nav_2).clicked(naviagtion, "getFragment");
        aq.id(R.id.nav_3).clicked(naviagtion, "getFragment");
        aq.id(R.id.nav_4).clicked(naviagtion, "getFragment");


        // reklamy + powiadomienie
        advertismentInfo();
    }

    /**
     * Metoda wyświetla informację o reklamach oraz pokazuje lub ukrywa baner.
     */
    public void advertismentInfo(){
        final SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE); // pobieramy instancję

        // info o reklamach
        if(preferences.getBoolean("advert_dialog", true)){ // czy pokazywac
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.advert_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button button = (Button) dialog.findViewById(R.id.close); // btn
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putBoolean("advert_dialog", false);
                    preferencesEditor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show(); // pokazujemy
        }

        // jesli wylaczono reklamy
        if(!preferences.getBoolean("advert_3", true)){
            LinearLayout adView = (LinearLayout)findViewById(R.id.advertisment);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Cofanie się, po dwa razy wyświetla odpowiednie komunikaty
     */
    @Override
    public void onBackPressed() {
        // Example: the first press at 10000 ms finds 0 + 2000 > 10000 false and shows the toast. A
        // press at 11500 gives 12000 > 11500 and exits. A press at 12500 would show the toast
        // again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed(); } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.backPressed), Toast.LENGTH_SHORT).show(); }
        // Updated after both branches, so each press that doesn't exit starts a new two-second
        // window.
        back_pressed = System.currentTimeMillis();
    }
}
