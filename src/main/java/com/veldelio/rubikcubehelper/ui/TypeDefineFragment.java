/*
 * Lets the user choose an input method and then a cube order before input starts. Each button
 * stores its method in input_type and opens a dialog. Tapping the order 2 or order 3 image stores
 * cubeOrder, launches the camera activity for type 1 or the manual input activity otherwise, and
 * dismisses the dialog.
 */
package com.veldelio.rubikcubehelper.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.activity.CameraXActivity;
import com.veldelio.rubikcubehelper.activity.ManualInputActivity;

public class TypeDefineFragment extends Fragment {
    private String TAG = "TypeDefineFragment";
    private View view;
    private int input_type = 1; //1 camera, 2 manual input
    private int cubeOrder = 2;
    /**
     * Holds the dialog that was shown last, so the click handlers, which run only after show has
     * returned, can dismiss it.
     */
    private AlertDialog dialog;

    private void startInput() {
        // Any value other than 1 selects manual input.
        if (input_type == 1) {
            CameraXActivity.start(getActivity(), cubeOrder);
        } else {
            ManualInputActivity.start(getActivity(), cubeOrder);
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        View dialogview = View.inflate(getContext(), R.layout.type_define_dialog, null);
        // cubeOrder must be set before startInput, which reads it. Each tap starts the activity
        // and closes the dialog.
        dialogview.findViewById(R.id.imageViewOrder2).setOnClickListener(v -> {
            cubeOrder = 2;
            startInput();
            dialog.dismiss();
        });
        dialogview.findViewById(R.id.imageViewOrder3).setOnClickListener(v -> {
            cubeOrder = 3;
            startInput();
            dialog.dismiss();
        });
        builder.setView(dialogview);

        dialog = builder.show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cube_type_define, null);
        view.findViewById(R.id.buttonCamera).setOnClickListener((v) -> {
            input_type = 1;
            showDialog();
        });
        view.findViewById(R.id.buttonManual).setOnClickListener((v) -> {
            input_type = 2;
            showDialog();
        });
        return view;
    }
}
