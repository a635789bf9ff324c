/*
 * Shows the app's settings screen. onCreate swaps in a fragment that builds its entries from the
 * app_preference XML, and onStop reads the "twist_time" value back from the default shared
 * preferences and logs it. CubeSimulatorAcitivity's start button reads the same key with the same
 * default, so the value saved here sets the simulator's twist duration.
 */
package com.veldelio.rubikcubehelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class AppPreference extends PreferenceActivity {
    Log2 log = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Replaces the activity's root content view with the fragment, so no layout file is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();

        log = new Log2(getClass()); // 定义在创建完对象后





    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the "twist_time" preference, with a default of 2000 ms when unset; the value is
        // only logged.
        int content = settings.getInt("twist_time", 2000);
        log.i("twist_time = " + content + " ms");
    }

    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.app_preference);
        }
    }

}
