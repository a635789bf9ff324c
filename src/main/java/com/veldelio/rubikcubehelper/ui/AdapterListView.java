/*
 * Supplies the rows of a list of videos from three parallel arrays: row i takes the URL, title and
 * optional poster resource at index i and binds them into an inflated video player row. The row
 * count comes from the URL array, so the title array, and the poster array when one is given, must
 * be at least as long.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.util.Log2;

class AdapterListView extends BaseAdapter {
    private Log2 log = new Log2(getClass());
    private Context context;
    private String[] videoUrls;
    private String[] videoTitles;
    private int videoposters[];

    AdapterListView(Context context, String[] videoUrls, String[] videoTitles, int videoposters[]) {
        this.context = context;
        this.videoUrls = videoUrls;
        this.videoTitles = videoTitles;
        this.videoposters = videoposters;
    }

    @Override
    public int getCount() {
        return videoUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A recycled row already carries its holder in its tag, so only a new row is inflated and
        // tagged.
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_videoview, null);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.jzvdStd = (JzvdStd) view.findViewById(R.id.videoplayer);
        viewHolder.jzvdStd.setUp(videoUrls[i], videoTitles[i], JzvdStd.SCREEN_NORMAL);
        // With no poster array, the player keeps whatever poster its layout gives it.
        if (videoposters != null)
            Glide.with(view.getContext()).load(videoposters[i]).into(viewHolder.jzvdStd.posterImageView);
        viewHolder.jzvdStd.positionInList = i;
        return view;
    }

    class ViewHolder {
        JzvdStd jzvdStd;
    }
}
