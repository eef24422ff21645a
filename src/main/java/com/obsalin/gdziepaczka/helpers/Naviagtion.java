/*
 * Drives the app's navigation bar: it restyles the tab rows to mark one as selected and swaps the
 * matching screen fragment into the content container. The active tab id and a click-override flag
 * are static, so every instance shares them, and fragments such as the history screen also set
 * them directly when building their views. A tap replaces the fragment only when it targets a tab
 * other than the active one, or when the flag has been raised.
 */
package com.obsalin.gdziepaczka.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsalin.gdziepaczka.InfoFragment;
import com.obsalin.gdziepaczka.R;
import com.obsalin.gdziepaczka.SearchFragment;
import com.obsalin.gdziepaczka.couriers.CouriersFragment;
import com.obsalin.gdziepaczka.packages.HistoryFragment;

import java.util.HashMap;
import java.util.Map;

public class Naviagtion {
    private Activity activity;
    /**
     * Id of the last tab switched to; getFragment compares it with the tapped view's id to ignore
     * repeat taps.
     */
    private static int activeNav;
    /**
     * When true, getFragment runs even for the already active tab; every accepted switch clears it
     * again.
     */
    private static boolean canClick = false;

    public Naviagtion(Activity activity) {
        this.activity = activity;
    }

    public static void setActiveNav(int activeNav) {
        Naviagtion.activeNav = activeNav;
    }

    public static int getActiveNav() {
        return activeNav;
    }

    public static boolean isCanClick() {
        return canClick;
    }

    public static void setCanClick(boolean canClick) {
        Naviagtion.canClick = canClick;
    }

    /**
     * Expects each child of the nav layout to be a RelativeLayout holding at least three children:
     * a view whose height marks selection, then two views that take turns being visible.
     */
    public void selectNav(int element) {

        LinearLayout ll = (LinearLayout) activity.findViewById(R.id.nav);

        int navOptions = ll.getChildCount();

        for (int i = 0; i < navOptions; i++) {
            RelativeLayout rl = (RelativeLayout) activity.findViewById(ll.getChildAt(i).getId());
            // Only rows whose first child is visible are switched to the unselected style: height
            // 1, second child hidden, third shown, dark background.
            if (rl.getChildAt(0).getVisibility() == View.VISIBLE) {
                rl.getChildAt(0).getLayoutParams().height = 1;
                rl.getChildAt(0).requestLayout();
                rl.getChildAt(1).setVisibility(View.INVISIBLE);
                rl.getChildAt(2).setVisibility(View.VISIBLE);
                rl.setBackgroundColor(activity.getResources().getColor(R.color.grey_dark));
            }
        }
        // The chosen row gets the opposite style, with its first child 5 high instead of 1.
        RelativeLayout rl = (RelativeLayout) activity.findViewById(element);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getChildAt(0).getLayoutParams();
        params.height = 5;
        rl.getChildAt(0).setLayoutParams(params);
        rl.getChildAt(1).setVisibility(View.VISIBLE);
        rl.getChildAt(2).setVisibility(View.INVISIBLE);
        rl.setBackgroundColor(activity.getResources().getColor(R.color.grey_light));
    }

    public void getFragment(View v) {
        // For example, tapping nav_2 while nav_2 is active does nothing unless canClick was set to
        // true beforehand.
        if (getActiveNav() != v.getId() || isCanClick()) {
            setCanClick(false);
            setActiveNav(v.getId());

            // All four fragments are built anew on every accepted tap, though only the one keyed
            // by the tapped view's id is used.
            Map<Integer, Fragment> fragmentsMap = new HashMap<Integer, Fragment>();
            fragmentsMap.put(R.id.nav_1, new SearchFragment());
            fragmentsMap.put(R.id.nav_2, new HistoryFragment());
            fragmentsMap.put(R.id.nav_3, new CouriersFragment());
            fragmentsMap.put(R.id.nav_4, new InfoFragment());

            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_popenter, R.anim.fragment_popexit)
                    .replace(R.id.contentFragment, fragmentsMap.get(v.getId()), "fragment" + v.getId())
            .commit();
        }
    }
}
