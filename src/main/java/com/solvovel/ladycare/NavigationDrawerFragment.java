/*
 * Drawer fragment that inflates eight rows into a vertical list, labels them and forwards a tapped
 * row's position to the host through NavigationDrawerCallbacks. setUp must run before
 * toggleDrawer, which uses the drawer layout without a check; selectItem does check it for null.
 * Each resume refreshes the user's name in row 0, the sign-up or log-out label in row 6 and the
 * unseen-count badge in row 4, read from the local notification table.
 */
package com.solvovel.ladycare;

import android.app.Fragment;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Drawer of the screens with a menu: rows 0-7 are the positions ReceiverActivity's
 * onNavigationDrawerItemSelected handles.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Static, so the remembered row outlives the fragment; the tests reset it to 0 before each
     * run.
     */
    static int mCurrentSelectedPosition = 0;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private LinearLayout mDrawerList;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerList = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Rows are added in order, so a row's child index is the same number that selectItem and
        // setRowText use.
        for (int i = 0; i < 8; i++) {
            View row = inflater.inflate(R.layout.drawerrow, mDrawerList, false);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            mDrawerList.addView(row);
        }
        // These five labels land on rows 1 to 5; rows 0 and 6 get their text in onResume and row 7
        // gets the exit label below.
        int[] titles = {R.string.labelserv, R.string.speciallabel, R.string.appoints, R.string.noti, R.string.history};
        for (int i = 0; i < titles.length; i++)
            setRowText(i + 1, getString(titles[i]));
        setRowText(7, getString(R.string.naviexit));
        return mDrawerList;
    }

    /**
     * Name and log-out row are set on every resume, so a guest who signed up sees the new account.
     */
    @Override
    public void onResume() {
        super.onResume();
        setRowText(0, Functions.getusername(getActivity()));
        // A stored user id of "-1" marks a guest, who is offered sign-up instead of log-out.
        setRowText(6, getString("-1".equals(Functions.getUserId(getActivity())) ? R.string.navisignup : R.string.navilogout));
        newNoti();
    }

    private void setRowText(int position, String text) {
        ((TextView) mDrawerList.getChildAt(position).findViewById(R.id.name)).setText(text);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(mFragmentContainerView))
            mDrawerLayout.closeDrawer(mFragmentContainerView, false);
        else
            mDrawerLayout.openDrawer(mFragmentContainerView, false);
    }

    private void selectItem(int position) {
        // Positions 6 and 7 are still passed to the host but are never remembered as the current
        // selection.
        if (position < 6)
            mCurrentSelectedPosition = position;
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView, false);
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    /**
     * Shows the count of the user's unseen notifications on the notifications row.
     */
    public void newNoti() {
        DataUse use = new DataUse(getActivity());
        use.createAndOpen();
        // Counts the rows with seen=0 for the stored user id; the database is closed before the
        // badge is touched.
        long count = DatabaseUtils.longForQuery(use.myDbHelper.getReadableDatabase(),
                "select count(*) from notification where seen=0 and user_id=?",
                new String[]{String.valueOf(Functions.getUserId(getActivity()))});
        use.closedb();
        TextView badge = (TextView) mDrawerList.getChildAt(4).findViewById(R.id.count);
        badge.setText(String.valueOf(count));
        // At zero the badge is hidden rather than showing "0".
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
