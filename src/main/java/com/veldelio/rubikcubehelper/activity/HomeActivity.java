/*
 * Sets up the main screen. It applies the app theme, checks permissions, loads OpenCV, records the
 * external files directory and app version in Config, and sends DataService the APP_INIT command.
 * It then builds three icon tabs backed by a ViewPager.
 */
package com.veldelio.rubikcubehelper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.adapter.HomeFragmentPagerAdapter;
import com.veldelio.rubikcubehelper.core.util.App;
import com.veldelio.rubikcubehelper.core.util.PermisionUtils;
import com.veldelio.rubikcubehelper.service.DataService;

import org.opencv.android.OpenCVLoader;

public class HomeActivity extends AppCompatActivity {
    private String TAG=  "HomeActivity";
    private Context mContext;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomeFragmentPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_home);
        init();
        initView();
    }

    private void initView() {
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        pagerAdapter = new HomeFragmentPagerAdapter(this, getSupportFragmentManager() );
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of two keeps two pages on each side alive, so with the three tabs here every
        // page stays in memory while any one is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Icons are set by index, so the adapter must supply at least three pages for these
        // getTabAt calls to find a tab.
        tabLayout.getTabAt(0).setIcon(R.drawable.video);
        tabLayout.getTabAt(1).setIcon(R.drawable.cube);
        tabLayout.getTabAt(2).setIcon(R.drawable.relation);

    }

    private void init() {

        PermisionUtils.verifyPermissions(this);
        OpenCVLoader.initDebug();

        // Config is filled in with the app-specific external files directory and version before
        // DataService receives APP_INIT.
        Config.getInstance().setAppRootPath(getExternalFilesDir(null).toString());
        Config.appVersion = App.getVersion(getWindow().getDecorView().getRootView());
        DataService.start(this, DataService.Command.APP_INIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled, and it only logs the found flag, which
        // defaults to false.
        if( requestCode == 1 ){
            if (resultCode == Activity.RESULT_OK) {
                boolean found = data.getBooleanExtra("found", false);
                Log.i(TAG, "onActivityResult: found=" + found);
            }
        }
    }
}
