/*
 * Builds help rows, each pairing the text at a position with the drawable at the same index of
 * logo, so logo must be at least as long as items. getView first checks the views array for that
 * position and returns a view found there; otherwise it inflates a fresh row and fills it.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelio.rubikcubehelper.R;

class NewsAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] items;
    private final Integer[] logo;
    private View[] views;

    NewsAdapter(Context context, String[] items, Integer[] logo) {
        super(context, R.layout.listview_help_item, items);
        this.context = context;
        this.items = items;
        this.logo = logo;
        // One slot per item, indexed by list position.
        this.views = new View[items.length];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        if (this.views[position] == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listview_help_item, null, true);
            TextView txt = (TextView) rowView.findViewById(R.id.detail);
            ImageView img = (ImageView) rowView.findViewById(R.id.img);
            txt.setText(items[position]);
            img.setImageResource(logo[position]);
        } else {
            rowView = this.views[position];
        }
        return rowView;
    }
}
