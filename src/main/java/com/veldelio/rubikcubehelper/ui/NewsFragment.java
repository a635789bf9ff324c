/*
 * Shows the help steps as a list of text and image rows, and starts two downloads into json files
 * under the app root when attached. The step texts come from a string array resource and the
 * images from step_image, in the same order. Tapping a row shows its text in a toast. The handler
 * shows a toast for messages whose what is 1, using the msg string in their data.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.net.HTTP;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class NewsFragment extends Fragment {
    private static String TAG = "NewsFragment";
    private View view;
    private ListView listView;
    /**
     * Matched by index with the help_steps strings, so both must have the same count and order.
     */
    Integer[] step_image = new Integer[]{
            R.drawable.help_step_1,
            R.drawable.help_step_2,
            R.drawable.help_step_3,
            R.drawable.help_step_4,
            R.drawable.help_step_5,
            R.drawable.help_step_6,
    };
    String[] step_texts;
    private Context mContext;
    /**
     * Bound to the looper of the thread that creates the fragment; messages with any other what
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                String msg = message.getData().getString("msg");
                Log.i(TAG, "Handler" + msg);
                Toasty.normal(getContext(), msg).show();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        Log.i(TAG, Thread.currentThread().getName() + " onAttach");
        // The downloads start at attach time, before any view exists.
        getNewData();
    }

    private void getNewData() {
        HTTP http = new HTTP();
        // The targets are json/demo.json and json/user.json under the app root; the first source
        // is a relative path and the second the configured user info URL.
        http.download("json/demo.json", new File(Config.getInstance().getAppRoot(), "json/demo.json"), null, true);
        http.download(Config.USER_INFO_URL, new File(Config.getInstance().getAppRoot(), "json/user.json"), null, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.news, null);
        step_texts = getResources().getStringArray(R.array.help_steps);

        NewsAdapter adapter = new NewsAdapter(getContext(), step_texts, step_image);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked item is a step text, since the adapter is backed by step_texts.
                String Slecteditem = (String) (listView.getItemAtPosition(i));
                Toast.makeText(getContext(), Slecteditem, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

}
