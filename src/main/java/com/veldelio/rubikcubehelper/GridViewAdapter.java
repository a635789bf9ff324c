/*
 * Adapts the 54 sticker letters of a cube state to a 108-cell grid laid out as an unfolded cube.
 * The constructor builds colorMap once: each face's nine letters go into a 3x3 block, and every
 * other cell is left as "X". getCount and getView then work from colorMap alone, coloring each
 * cell by its letter.
 */
package com.veldelio.rubikcubehelper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Arrays;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] colors;
    private String[] colorMap;

    private Log2 log = new Log2(getClass());

    public GridViewAdapter(Activity a, String[] colors) {
        activity = a;
        this.colors = colors;
        setColorMap();
        log.i(Arrays.toString(this.colors));
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 构造填充器

    }

    private void setColorMap(){
        // Cells outside the net stay "X". getView gives them no background.
        colorMap = new String[108];
        for(int i=0;i<colorMap.length;++i){
            colorMap[i] = "X";
        }
        // Faces are read from colors in U, R, F, D, L, B order, nine letters each. Each offset is
        // a block's top-left cell, and delta steps three cells per row with a row stride of 12.
        // For example, colors[9], the first R letter, goes to 42 + 0 = 42, which is row 3, column
        // 6.
        int offset[] = {3,42,39,75,36,45}; // U R F D L B
        int delta[] = {0,1,2,12,13,14,24,25,26};
        for(int ll=0;ll<offset.length;++ll) {
            for(int lli=0;lli<delta.length;++lli){
                colorMap[offset[ll]+delta[lli]] = this.colors[ll*9+lli];
                log.i("colorMap[" + (offset[ll]+delta[lli]) +"] = colors[" + (ll*9+lli) +"]");
            }
        }
    }

    @Override
    public int getCount() {
        return colorMap.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // Inflated without a parent, so the item's layout parameters are not taken from the
            // grid.
            itemView = inflater.inflate(R.layout.cube_state_gridview_item,null);
        }
        ImageView cubeImageView = (ImageView) itemView.findViewById(R.id.cubeImageView);

        switch (colorMap[position]){
            case "U":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.up));
                break;
            case "F":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.front));
                break;
            case "D":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.down));
                break;
            case "B":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.back));
                break;
            case "L":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.left));
                break;
            case "R":
                cubeImageView.setBackgroundColor(activity.getResources().getColor(R.color.right));
                break;
            default:
                // A recycled cell may carry a sticker color; blank cells have no background.
                cubeImageView.setBackground(null);
                break;
        }
        // Each cell is at least a twelfth of the grid's width minus 5 pixels, which matches the 12
        // cells per row used in colorMap.
        cubeImageView.setMinimumWidth(parent.getWidth()/12 - 5);
        cubeImageView.setMinimumHeight(parent.getWidth()/12 - 5);

        return itemView;
    }
}
