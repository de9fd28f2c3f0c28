/*
 * Shows four swipeable pages in a ViewPager, each built by SwitchFragment.newInstance from its
 * page index, and an options menu whose item opens SettingsActivity. The pager's adapter asks for
 * a page only when it needs one, and the menu handler starts the settings screen whichever item is
 * picked.
 */
package com.landalor.ss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.landalor.ss.R;
import com.landalor.ss.fragments.SwitchFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps each created page in the fragment manager under a tag made
        // from the pager id and the position, so getItem runs only for a position with no stored
        // page.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SwitchFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Fixed page count, so positions run 0 to 3.
                return 4;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added with only a title, so the item keeps the default id.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not checked, so any selected item opens the settings screen.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
