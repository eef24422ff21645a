/*
 * Shows the app's settings and about screen. Each checkbox is loaded from the private "settings"
 * preferences, and each change is written straight back through a listener built by saveSetting.
 * The "monitoring" option also starts or stops the monitoring service. The "advert_3" option shows
 * or hides the banner in the hosting activity. The screen also shows the app's version and opens
 * the store listing when the rating row is tapped.
 */
package com.obsalin.gdziepaczka;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obsalin.gdziepaczka.helpers.Analytics;
import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.service.MonitorService;
import com.obsalin.gdziepaczka.service.ServiceClass;

/**
 * Główna klasa dlA stron informacyjnych, głównie o aplikacji
 */
public class InfoFragment extends Fragment {
    /**
     * Assigned in onCreateView and read by every listener from saveSetting, so a listener must not
     * run before onCreateView has set it.
     */
    private SharedPreferences       preferences;

    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen event each time the fragment becomes visible, not only when its view is
        // first built.
        Analytics.screenEvent(getActivity(),"Ustawienia aplikacji");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLACJA LAYOUTA
        View v = inflater.inflate(R.layout.fragment_info, container, false);

        // USTAWIENIE W NAWIGACJI
        Naviagtion.setCanClick(false);
        // Marks nav_4 as the active item and selects it through a Naviagtion bound to the hosting
        // activity.
        Naviagtion.setActiveNav(R.id.nav_4);
        Naviagtion naviagtion = new Naviagtion(getActivity());
        naviagtion.selectNav(R.id.nav_4);

        // ANIMACJA
        YoYo.with(Techniques.FadeIn)
                .duration(1400)
                .playOn(v.findViewById(R.id.settings_list));

        // WYPELNIENIE USTAWIEN Z PREFEREFS, USTAWIENIE NA AKTYWNOSC
        preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each box is given its stored value before its listener is attached, so restoring the
        // state does not save anything, log an event or start or stop the service.
        CheckBox monitoringSwitch = (CheckBox) v.findViewById(R.id.settings_monitoring);
        // The defaults (monitoring and advert_3 true, the rest false) must match the defaults used
        // wherever else these keys are read, such as "advert_3" in MainActivity.
        monitoringSwitch.setChecked(preferences.getBoolean("monitoring", true));
        monitoringSwitch.setOnCheckedChangeListener(saveSetting("monitoring"));
        CheckBox wifiSwitch = (CheckBox) v.findViewById(R.id.settings_wifi);
        wifiSwitch.setChecked(preferences.getBoolean("onlywifi", false));
        wifiSwitch.setOnCheckedChangeListener(saveSetting("onlywifi"));
        CheckBox sortSwitch = (CheckBox) v.findViewById(R.id.settings_sort);
        sortSwitch.setChecked(preferences.getBoolean("sortdesc", false));
        sortSwitch.setOnCheckedChangeListener(saveSetting("sortdesc"));
        CheckBox courierSwitch = (CheckBox) v.findViewById(R.id.settings_courier);
        courierSwitch.setChecked(preferences.getBoolean("courier", false));
        courierSwitch.setOnCheckedChangeListener(saveSetting("courier"));
        CheckBox advertSwitch = (CheckBox) v.findViewById(R.id.settings_advert);
        advertSwitch.setChecked(preferences.getBoolean("advert_3", true));
        advertSwitch.setOnCheckedChangeListener(saveSetting("advert_3"));

        // Wczytanie i zapisanie informacji o aplikacji
        String versionName = "";
        // If the package lookup throws, the exception is ignored and the version stays blank.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        TextView aboutText = (TextView) v.findViewById(R.id.about);
        // Html.fromHtml renders the bold line and the line breaks in the about text.
        aboutText.setText(Html.fromHtml("<b>Example Agency 2017.</b><br />" + getString(R.string.app_name) + " v" + versionName + "<br /><br />https://agency.example/"));

        LinearLayout rating = (LinearLayout) v.findViewById(R.id.rating);
        TextView ratingText = (TextView) v.findViewById(R.id.rating_text);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EtelkaTextProBold.ttf");
        ratingText.setTypeface(tf);
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Ustawienia aplikacji", "Informacje", "Oceń aplikację");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI points at this app's own package name, so the store opens the
                // listing of whatever package is running.
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Tworzy listener zapisujący ustawienie o podanej nazwie do SharedPreferences
     */
    private CompoundButton.OnCheckedChangeListener saveSetting(final String name) {
        // The name captured here is both the preference key and the label sent with the analytics
        // event.
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean(name, isChecked);
                // commit writes synchronously, so the new value is stored before the service is
                // started or stopped below.
                preferencesEditor.commit();

                Analytics.clickEvent(getActivity(),"Ustawienia aplikacji", name,(isChecked)?"true":"false");

                // Only the "monitoring" and "advert_3" keys have effects beyond saving. The other
                // keys are only stored and logged.
                if(name == "monitoring"){
                    if(isChecked){
                        // Starts the service only when it is not already running, which avoids a
                        // second start.
                        if(!ServiceClass.isMyServiceRunning(getActivity(),MonitorService.class))
                            ServiceClass.runService(getActivity());
                    }else{
                        ServiceClass.stopService(getActivity());
                    }
                }
                if(name == "advert_3"){
                    // The banner belongs to the activity's layout, not to this fragment's view, so
                    // it is looked up through getActivity().
                    LinearLayout adView = (LinearLayout) getActivity().findViewById(R.id.advertisment);
                    adView.setVisibility((isChecked)?View.VISIBLE:View.GONE);

                    if(isChecked){
                        CharSequence text = "Dziękuję za wspieranie aplikacji";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                        toast.show();
                    }
                }
            }
        };
    }

}
