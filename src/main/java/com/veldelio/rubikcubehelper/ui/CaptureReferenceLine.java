/*
 * Draws a white square grid of order by order cells as a framing guide. The grid is sized from the
 * display rather than from the view: its edge is 70% of the shorter screen side, and it is inset
 * by 15% of that side from the top left. on and off show or hide it.
 */
package com.veldelio.rubikcubehelper.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

public class CaptureReferenceLine extends View {
    private Paint paint;
    private int cubeOrder = 3;

    public CaptureReferenceLine(Context context, int cube_order) {
        super(context);
        cubeOrder = cube_order;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Resources resources = getContext().getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        // Example: a 1080x2340 display gives edge 1080, grid_edge 756 and an offset of 162 on both
        // axes.
        double edge = x <= y ? x : y;
        int grid_edge = (int) (edge * 0.7);
        int x_offset = (int) (edge * (1 - 0.7) / 2.0);
        int y_offset = x_offset;
        drawGrid(canvas, cubeOrder, x_offset, y_offset, grid_edge);
    }

    public void on() {
        setVisibility(View.VISIBLE);
    }

    public void off() {
        setVisibility(View.GONE);
    }

    private void drawGrid(Canvas canvas, int order, float x_offset, float y_offset, float edge) {
        float x, y;
        float x0 = x_offset, y0 = y_offset;
        // The cell size is floored so that order cells fit within the edge; an edge of 756 with
        // order 3 gives cells of 252 and a stroke of about 10.
        float cell = (float) Math.floor(edge / order);
        paint.setStrokeWidth(cell / 25);

        paint.setColor(Color.WHITE);
        // order + 1 lines in each direction bound order cells.
        for (int i = 0; i <= order; i++) {
            y = y0 + cell * i;
            canvas.drawLine(x0, y, x0 + edge, y, paint);
            x = x0 + cell * i;
            canvas.drawLine(x, y0, x, y0 + edge, paint);
        }
    }
}
