/*
 * Supplies the home pager's fragments by position, building a new GuideFragment for 0,
 * TypeDefineFragment for 1 and NewsFragment for anything else, with a fixed count of three pages.
 */
package com.veldelio.rubikcubehelper.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldelio.rubikcubehelper.ui.GuideFragment;
import com.veldelio.rubikcubehelper.ui.NewsFragment;
import com.veldelio.rubikcubehelper.ui.TypeDefineFragment;

/**
 * HomeActivity's three pages, in the order of its tab icons: video, cube, relation.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    public HomeFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 1, including one outside 0..2, falls to the default and yields
        // NewsFragment.
        switch (position) {
            case 0:
                return new GuideFragment();
            case 1:
                return new TypeDefineFragment();
            default:
                return new NewsFragment();
        }
    }

    @Override
    public int getCount() {
        // This must stay in step with the cases in getItem, since the pager asks only for
        // positions below this count.
        return 3;
    }
}
