package com.veldelio.rubikcubehelper.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldelio.rubikcubehelper.core.cv.State;
import com.veldelio.rubikcubehelper.core.solve.CubeSolver;
import com.veldelio.rubikcubehelper.core.solve.PocketCubeSolver;
import com.veldelio.rubikcubehelper.core.solve.RubikCubeSolver;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.Objects;

/**
 * A {@link WebViewFragment} that solves the cube state sent from the page
 * and feeds the solution back to it.
 */
public class WVFragment extends WebViewFragment {
    private final String TAG = "WVFragment";

    public WVFragment() {
    }

    public WVFragment(String url, boolean canRefresh) {
        super(url, canRefresh);
    }

    @Override
    void javascriptInterface(Uri uri) {
        super.javascriptInterface(uri);

        try {
            Log.i(TAG, " override");
            Log.i(TAG, "functionName: " + uri.getAuthority());
            Log.i(TAG, "Parameters: " + uri.getQueryParameterNames().toString());
            // A missing parameter makes requireNonNull throw, and non-numeric text makes parseInt
            // throw; the catch below turns both into "no solution".
            int cube_order = Integer.parseInt(Objects.requireNonNull(uri.getQueryParameter("cube_order")));
            // For example, "1,2,3" gives [1,2,3], while an empty value splits to [""] and then
            // fails parseInt.
            String[] state_str = Objects.requireNonNull(uri.getQueryParameter("state")).split(",");
            int state[] = new int[state_str.length];
            for (int i = 0; i < state_str.length; i++) {
                state[i] = Integer.parseInt(state_str[i]);
            }
            Log.i(TAG, "state = " + Arrays.toString(state_str));
            Log.i(TAG, "cube_order = " + cube_order);
            CubeSolver solver;
            if (cube_order == 2) {
                solver = new PocketCubeSolver(new State(state));
            } else {
                solver = new RubikCubeSolver(new State(state));
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if (solver.HasSolution()) {
                mainHandler.post(() -> {Toasty.normal(getContext(), "solution is " + solver.getSolution(), Toasty.LENGTH_LONG).show();});
                // The solution is placed inside single quotes in the script, and callJS prefixes
                // it with "javascript:".
                callJS("twist_queue_add('" + solver.getSolution() + "')");
                callJS("window.auto_rotate = true");
                Log.i(TAG, solver.getSolution());
            } else {
                mainHandler.post(() -> {Toasty.normal(getContext(), "no solution", Toasty.LENGTH_SHORT).show();});
            }
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> {Toasty.normal(getContext(), "no solution", Toasty.LENGTH_SHORT).show();});
        }
    }

}
