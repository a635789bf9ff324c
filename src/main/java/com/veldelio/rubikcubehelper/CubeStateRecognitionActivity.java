/*
 * Shows a scanned cube state as a flat net of colored cells. The "CubeState" extra is split into
 * one-letter strings and handed to GridViewAdapter, which places them on the grid.
 */
package com.veldelio.rubikcubehelper;

import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

public class CubeStateRecognitionActivity extends AppCompatActivity {
    private GridView gridView;
    private List<Map<String, Object>> dataList;
    private GridViewAdapter adapter;
    private Log2 log = null;

    private String cubeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cube_state_recognition);
        log = new Log2(getClass());



        cubeState = getIntent().getStringExtra("CubeState");
        log.i("cubeState = " + cubeState);
        gridView = (GridView) findViewById(R.id.cubeStateGridView);

        // Makes one entry per character. The adapter reads the first 54, so a shorter string
        // throws ArrayIndexOutOfBoundsException in its constructor. A missing extra throws a
        // NullPointerException at length().
        String[] colors  = new String[cubeState.length()];
        for(int i = 0 ; i < colors.length ; i++){
            colors[i] = cubeState.substring(i,i+1);
        }

        adapter = new GridViewAdapter(this, colors);
        gridView.setAdapter(adapter);

        //实现Item点击监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CubeStateRecognitionActivity.this);
            }
        });
    }
}
