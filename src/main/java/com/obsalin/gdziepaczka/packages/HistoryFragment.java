/*
 * Shows the saved packages from the local database as an expandable list and handles the options
 * for each package. Building the view marks the history tab active in the shared navigation state,
 * loads all packages, and shows either the animated list or an empty-state layout. Tapping a row
 * expands its details and wires three option icons: open the tracking details, edit the
 * description in a form that lives outside the list, or delete the package. Expansion state is
 * stored on the PackageItem objects, and the adapter repaints rows from them, while currentItem
 * records the single expanded row.
 */
package com.obsalin.gdziepaczka.packages;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.helpers.Analytics;
import com.obsalin.gdziepaczka.helpers.Naviagtion;
import com.obsalin.gdziepaczka.packages.database.PackageItem;
import com.obsalin.gdziepaczka.packages.database.PackagesDatabase;

import java.util.List;

public class HistoryFragment extends Fragment {
    ListView lv;
    List<PackageItem> packs;
    HistoryListAdapter historyListAdapter;
    LinearLayout noPacksLayout;
    /**
     * Position of the row whose details are expanded; -1 means none is.
     */
    private int currentItem = -1;
    /**
     * The inflated root, kept so click handlers can reach the shared description form, which sits
     * outside any list row.
     */
    View mainView;

    @Override
    public void onStart() {
        super.onStart();
        Analytics.screenEvent(getActivity(), "Historia przesyłek");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_history, container, false);

        mainView = v;
        // Marks the history tab as active, so a further tap on it in the navigation bar is ignored
        // until canClick is raised again.
        Naviagtion.setCanClick(false);
        Naviagtion.setActiveNav(R.id.nav_2);

        Naviagtion naviagtion = new Naviagtion(getActivity());
        naviagtion.selectNav(R.id.nav_2);

        // The database is opened with the application context; the same is done in each handler
        // that writes.
        PackagesDatabase packDb = new PackagesDatabase(getActivity().getApplicationContext());
        packs = packDb.getAllPackages();

        noPacksLayout = (LinearLayout) v.findViewById(R.id.empty);

        // The list layout starts hidden, so exactly one of the list or the empty-state layout is
        // made visible here.
        if(packs.size() > 0) {
            historyListAdapter = new HistoryListAdapter(getActivity().getApplicationContext(), R.layout.history_pack_list_item);
            historyListAdapter.setPackagesList(packs);

            lv = (ListView) v.findViewById(R.id.history_list);
            LinearLayout history_list_layout = (LinearLayout) v.findViewById(R.id.history_list_layout);
            history_list_layout.setVisibility(View.VISIBLE);

            lv.setOnItemClickListener(itemOnClick());

            // The scale-in wrapper needs the ListView itself as well as the adapter to animate
            // rows as they appear.
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(historyListAdapter);
            animationAdapter.setAbsListView(lv);

            lv.setAdapter(animationAdapter);
        } else {
            noPacksLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private AdapterView.OnItemClickListener itemOnClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                // Tapping the row that is already expanded does nothing, so the details stay open.
                if(currentItem != position) {
                    Analytics.clickEvent(getActivity(), "Historia przesyłek", "Kliknięcie w item przesyłki", "Pokazanie opcji");

                    // Any open description form belongs to the previous selection, so it is hidden
                    // and the keyboard dismissed first.
                    LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                    description_form.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    // The previous row is collapsed through its model item rather than its view;
                    // the notifyDataSetChanged at the end makes the adapter redraw it in the
                    // collapsed state.
                    if(currentItem != -1) {
                        PackageItem previousItem = historyListAdapter.getItem(currentItem);
                        previousItem.setVisible(View.GONE);
                        previousItem.setBackground(R.color.grey_dark_opacity);
                    }

                    currentItem = position;

                    final PackageItem item = historyListAdapter.getItem(position);

                    // The flag is stored on the item and also applied to the tapped view at once,
                    // so the expansion shows before the adapter redraws.
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.item_details);
                    item.setVisible(View.VISIBLE);
                    ll.setVisibility(item.getVisible());

                    LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_item);
                    item.setBackground(R.color.grey_light_opacity);
                    itemLayout.setBackgroundColor(getResources().getColor(item.getBackground()));

                    YoYo.with(Techniques.StandUp)
                            .duration(200)
                            .playOn(view.findViewById(R.id.item_details));

                    ImageView trackingOption = (ImageView) view.findViewById(R.id.tracking);
                    // Listeners are attached to this row's icons on each expansion, capturing the
                    // current position and item.
                    trackingOption.setOnClickListener(optionTracking(position, item));

                    ImageView descriptionOption = (ImageView) view.findViewById(R.id.descript);
                    descriptionOption.setOnClickListener(optionDescription(item));

                    ImageView deleteOption = (ImageView) view.findViewById(R.id.delete);
                    deleteOption.setOnClickListener(optionDelete(position, item));

                    historyListAdapter.notifyDataSetChanged();

                }
            }
        };
    }

    /**
     * Opens the description form for the given item, prefilled with its current text and the
     * cursor placed at the end. Save and close listeners are attached anew on each call, so they
     * always capture this item and its input field.
     */
    private View.OnClickListener optionDescription(final PackageItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Historia przesyłek", "Opcje", "Opis paczki");

                LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                description_form.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.StandUp)
                        .duration(300)
                        .playOn(description_form);

                final EditText editDescript = ((EditText)mainView.findViewById(R.id.description_input));
                editDescript.setText(item.getDescription());

                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open and then points it at the description field.
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                imgr.showSoftInput(editDescript, 0);

                editDescript.requestFocus();
                editDescript.setSelection(item.getDescription().length());

                ImageView descriptSaveBtn = (ImageView)mainView.findViewById(R.id.description_btn);
                descriptSaveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        editDescript.clearFocus();

                        // The new text is written to the in-memory item first, then the whole item
                        // is saved, and the list is refreshed so the row shows the new
                        // description.
                        item.setDescription(((EditText)mainView.findViewById(R.id.description_input)).getText().toString());
                        PackagesDatabase db = new PackagesDatabase(getActivity().getApplicationContext());
                        db.updatePackage(item);

                        historyListAdapter.notifyDataSetChanged();
                        LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                        description_form.setVisibility(View.GONE);

                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.description_save), Toast.LENGTH_SHORT).show();

                        Analytics.clickEvent(getActivity(), "Historia przesyłek", "Opis paczki", "Zapisanie opisu");
                    }
                });

                ImageView descriptCloseBtn = (ImageView)mainView.findViewById(R.id.description_close);
                // Closing discards nothing from the database; the edited text is only dropped from
                // the field's display when the form opens again with the item's stored
                // description.
                descriptCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                        description_form.setVisibility(View.GONE);
                        editDescript.clearFocus();

                        Analytics.clickEvent(getActivity(), "Historia przesyłek", "Opis paczki", "Zamknięcie okna opisu");
                    }
                });
            }
        };
    }

    /**
     * Opens the details screen for this package, passing its database id and a marker naming the
     * history screen as the source.
     */
    private View.OnClickListener optionTracking(final int position, final PackageItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Historia przesyłek", "Opcje", "Tracking");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                Bundle args = new Bundle();
                args.putLong("packId", item.getId());
                args.putString("comeFrom", "history");

                PackageDetailsFragment packageDetails = new PackageDetailsFragment();
                packageDetails.setArguments(args);

                getActivity().getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, R.anim.card_flip_left_in, R.anim.card_flip_left_out)
                        .replace(R.id.contentFragment, packageDetails).commit();
            }
        };
    }

    /**
     * Deletes the package from the database and from the adapter, collapses the selection, and
     * switches to the empty-state layout once no rows remain.
     */
    private View.OnClickListener optionDelete(final int position, final PackageItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.clickEvent(getActivity(), "Historia przesyłek", "Opcje", "Usunięcie paczki");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // Reset before removal, since positions after the deleted row shift down by one
                // and the stored position would no longer match.
                currentItem = -1;

                PackagesDatabase database = new PackagesDatabase(getActivity().getApplicationContext());

                database.deletePack(item.getId());
                // The row is removed by looking up the position captured when the row was
                // expanded.
                historyListAdapter.remove(historyListAdapter.getItem(position));

                LinearLayout description_form = (LinearLayout) mainView.findViewById(R.id.description_form);
                description_form.setVisibility(View.GONE);

                if (historyListAdapter.getCount() == 0) {
                    LinearLayout history_list_layout = (LinearLayout) mainView.findViewById(R.id.history_list_layout);
                    history_list_layout.setVisibility(View.GONE);
                    noPacksLayout.setVisibility(View.VISIBLE);
                }

                historyListAdapter.notifyDataSetChanged();
            }
        };
    }
}
