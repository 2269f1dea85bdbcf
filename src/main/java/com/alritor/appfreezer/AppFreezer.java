/*
 * Activity that shows two swipeable tabs: apps that can be frozen and apps that are already
 * frozen. onCreate logs a screen view, inflates the layout and sets up the action bar with a home
 * action that opens MainActivity. It then attaches TitleAdapter to the ViewPager and styles the
 * tab strip. onStart and onStop report the activity to ActiveActivitiesTracker so it can count
 * visible screens. TitleAdapter pairs the tab titles from getTitles with one fragment per tab.
 */
package com.alritor.appfreezer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import com.alritor.analytics.AmplitudeTracking;
import com.alritor.filebrowserlite.MainActivity;
import com.alritor.utils.ActiveActivitiesTracker;
import com.markupartist.android.widget.ActionBar;

public class AppFreezer extends FragmentActivity {
    ViewPager mViewPager;
    PagerTabStrip mPagerTabStrip;
    private ActionBar actionBar;
    /**
     * Used as the screen name passed to trackScreenView.
     */
    private String TAG = "App Freezer";
    SharedPreferences mPreferences;

    @Override
    protected void onStart() {
        super.onStart();
        ActiveActivitiesTracker.activityStarted(getBaseContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped(getBaseContext());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AmplitudeTracking.trackScreenView(this, TAG);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.main_view_tab);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Ultra App Freezer");
        // Tapping the home icon launches the intent built by MainActivity.createIntent.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity
                .createIntent(this), 2130837581));
        actionBar.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        TitleAdapter titleAdapter = new TitleAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(titleAdapter);
        // Opens on the first tab, the freeze list backed by FreezeAppFragment.
        mViewPager.setCurrentItem( 0 );


        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertitle);
        mPagerTabStrip.setBackgroundColor(getResources().getColor(R.color.canvas));
        mPagerTabStrip.setTabIndicatorColor(getResources().getColor(
                R.color.common_automagic_blue));
        mPagerTabStrip.setDrawFullUnderline(true);
    }

    /**
     * The order must match the fragments in TitleAdapter: index 0 is the freeze title and index 1
     * is the unfreeze title.
     */
    private String[] getTitles() {
        return new String[] { getString(R.string.freeze),
                getString(R.string.unfreeze) };
    }

    /**
     * The inner class can call the activity's getTitles. Field initializers run after super(fm)
     * and before the constructor body, so frags already exists when it is filled. Its length is
     * taken from titles, which has two entries, and the constructor fills exactly indices 0 and 1.
     */
    class TitleAdapter extends FragmentPagerAdapter {

        String[] titles = getTitles();

        private Fragment[] frags = new Fragment[titles.length];

        public TitleAdapter(FragmentManager fm) {
            super( fm );
            frags[0] = new FreezeAppFragment();
            frags[1] = new FrozenAppFragment();
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return titles[position];
        }

        @Override
        public Fragment getItem( int position ) {
            // Returns the same prebuilt instance on every call rather than a new fragment per
            // position.
            return frags[position];
        }

        @Override
        public int getCount() {
            // The count comes from frags, so titles needs an entry for every fragment, or
            // getPageTitle would go out of bounds.
            return frags.length;
        }
    }
}
