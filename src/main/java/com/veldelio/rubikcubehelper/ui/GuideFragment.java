/*
 * Shows a list of three tutorial videos and releases every player when the fragment pauses. The
 * file paths under the app root's video folder, the titles and the poster drawables are passed in
 * matching order to AdapterListView.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.jzvd.Jzvd;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;

public class GuideFragment extends Fragment {
    private View view;
    private Jzvd video;
    private ListView listView;
    private File local_video;
    private Log2 log = new Log2(getClass());

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.guide, null);
        listView = (ListView) view.findViewById(R.id.listView);

        // Index i in videos, titles and videoposters describes the same video, so the three arrays
        // must keep the same length and order.
        String[] videos = new String[]{
                new File(Config.getInstance().getAppRoot(), "video/2.mp4").toString(),
                new File(Config.getInstance().getAppRoot(), "video/3.mp4").toString(),
                new File(Config.getInstance().getAppRoot(), "video/3_1.mp4").toString(),
        };
        String[] titles = new String[]{"2x2x2 自动识别", "3x3x3 自动识别", "3x3x3 手动识别"};
        int videoposters[] = new int[]{
                R.drawable.pocket_cube_logo,
                R.drawable.rubik_cube_logo,
                R.drawable.rubik_cube_logo,
        };
        listView.setAdapter(new AdapterListView(getContext(), videos, titles, videoposters));

        log.i("onCreateView");

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every video player is released on pause, so none keeps playing once the fragment is
        // paused.
        Jzvd.releaseAllVideos();
    }
}
