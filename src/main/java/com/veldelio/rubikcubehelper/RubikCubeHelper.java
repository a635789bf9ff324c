/*
 * Lets the user photograph the six cube faces, turns the saved images into a 54-letter cube state,
 * solves it and shows the result. Tapping a face thumbnail starts SquareCameraActivity with that
 * face's file name and its index as request code. onActivityResult marks the face captured, and
 * once all six are marked tryToFindSolution recognises and solves the cube off the UI thread. It
 * then hands the state and solution strings back to the UI thread, where showImage redraws the
 * thumbnails and colours the sticker grid. Capture flags and the saved-state bundle are static, so
 * they carry over to later instances of the activity.
 */
package com.veldelio.rubikcubehelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldelio.rubikcubehelper.CV.State;
import com.veldelio.rubikcubehelper.core.util.PermisionUtils;
import com.veldelio.rubikcubehelper.twophase.Search;
import com.veldelio.rubikcubehelper.twophase.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class RubikCubeHelper extends AppCompatActivity {
	/**
	 * Appended only by getResourcesUri; the face file names elsewhere add ".png" as a literal.
	 */
	private final String fileExt = ".png";
	/**
	 * Index i here, in facestr and in isFaceCaptured, and the request code i in setImageViewEvent,
	 * all refer to the same face.
	 */
	private ImageView[] imageViews = new ImageView[6];
	/**
	 * Filled in U, R, F, D, L, B order, nine per face, so the centre stickers sit at 4, 13, 22,
	 * 31, 40 and 49.
	 */
	private ImageView[] cubelets = new ImageView[54];
	/**
	 * Gives the image file name for each face, e.g. index 3 gives "Right.png" in the app root. The
	 * order differs from the sticker order in cubelets.
	 */
	private String[] facestr = { "Up", "Front", "Down", "Right", "Back", "Left"};
	/**
	 * Set for a face when the camera returns RESULT_OK or the sample images are loaded, and
	 * cleared by the revert button. Being static, it is kept across activity instances.
	 */
	private static boolean[] isFaceCaptured = { false, false, false, false, false, false };
	private String cubeStateString;
	/**
	 * Human-readable solution shown in the success dialog, while getCubeSolutionStringForCuber
	 * goes to the 3D simulator as the "Solution" extra.
	 */
	private String cubeSolutionString;
	private ImageButton demoButton;
	/**
	 * Written in onPause and read in onCreate, taking the place of the framework's
	 * savedInstanceState for the three strings.
	 */
	private static Bundle outState;
	private Log2 log;
	private String getCubeSolutionStringForCuber;

    /**
     * When non-null, showImage and the recogniser read face images from here instead of from the
     * app root. The shown code sets it back to null in onCreate and loadLocalImage.
     */
    File[] files;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rubik_cube_helper);
		PermisionUtils.verifyPermissions(this);
        // Must come before showImage, which resolves the face files against Config.getAppRoot().
        Config.setAppRootPath(getResources().getString(R.string.file_store_path));
		log = new Log2(this.getClass());
		files = null;

        // Restores the last state and solutions saved by an earlier instance's onPause, so the
        // grid can be recoloured without solving again.
        if (outState != null) {
            cubeStateString = outState.getString("CubeState");
            getCubeSolutionStringForCuber = outState.getString("Solution");
            cubeSolutionString = outState.getString("SolutionText");
        }

        log.i("onCreate");
		imageViews[0] = (ImageView) findViewById(R.id.upImageView);
		imageViews[1] = (ImageView) findViewById(R.id.frontImageView);
		imageViews[2] = (ImageView) findViewById(R.id.downImageView);
		imageViews[3] = (ImageView) findViewById(R.id.rightImageView);
		imageViews[4] = (ImageView) findViewById(R.id.backImageView);
		imageViews[5] = (ImageView) findViewById(R.id.leftImageView);
		// Runs after all six imageViews are found; views that came back null get no click
		// listener.
		setImageViewEvent();

		demoButton = (ImageButton) findViewById(R.id.demoButton);
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popDialog();
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.revertImageButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flags are cleared. cubeStateString stays, but updateLabeledCube will
				// not recolour anything until all six faces are captured again.
				for (int i = 0; i < 6; i++) {
					isFaceCaptured[i] = false;
				}
				showImage();
			}
		});

		// Has to run before showImage, because updateLabeledCube reads the sticker views and their
		// centre colours.
		initCubeletsImageView();
		showImage();
	}

    private File getResourcesUri(@DrawableRes int id) {
        Resources resources = getResources();
        String uriPath = "android.resource" +
                "://" +
                resources.getResourcePackageName(id) + "/" +
                resources.getResourceTypeName(id) + "/" +
                resources.getResourceEntryName(id) + fileExt;
        File file = new File(uriPath);
        return file;
    }

    private void saveDrawableToLocal(@DrawableRes int id_drawable, String fileName) {
        log.i("saveDrawableToLocal() "+fileName);
        Drawable drawable = getResources().getDrawable(id_drawable);
        // The cast requires a bitmap drawable; any other drawable type throws here, outside the
        // try block.
        BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
        Bitmap bmp = bmpDraw.getBitmap();
        int width = bmp.getWidth();  
        int height = bmp.getHeight();  
        int newWidth = 150;  
        int newHeight = 150;  
        // Scales each axis on its own to 150 px, so the aspect ratio is not kept; e.g. 300x600
        // gives factors 0.5 and 0.25.
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        try {
            File file = new File(Config.getAppRoot(), fileName);
            OutputStream out = new FileOutputStream(file);
            resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            // A failed write is only logged, so the caller gets no signal that the file is
            // missing.
            log.e(e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.i("onActivityResult >");

        // requestCode is the face index 0–5 given in setImageViewEvent. A cancelled capture leaves
        // that face's flag unchanged.
        if (RESULT_OK == resultCode) {
            isFaceCaptured[requestCode] = true;
            log.i("isFaceCaptured[" + requestCode + "]=true");
        }

        // Refreshes the thumbnails even on cancel. tryToFindSolution does nothing until all six
        // flags are true.
        showImage();
		tryToFindSolution();
		log.i("onActivityResult <");
	}

	private void popDialog() {
		log.i("popDialog() >");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// A verify result of 0 means the recognised state is a valid cube. Any other value shows
		// the failure dialog with the face guide picture and a help button.
		if (Tools.verify(cubeStateString) == 0) { //正确
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.smile_fill);
			dialog.setTitle(getResources().getString(
					R.string.dialog_successed_title));
			dialog.setIcon(R.drawable.smile_fill);
			dialog.setMessage(cubeSolutionString);
			// The 3D button re-checks the state in go3DShow before starting the simulator.
			dialog.setPositiveButton("3D", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					go3DShow();
				}
			});
		} else {
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.face_pics);
			view.setVerticalScrollBarEnabled(true);

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER);

			// 400 dp converted to pixels for this screen's density. At density 2.0 this gives 800,
			// and the picture is set to 800x400 px because the height is halved.
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					400, getResources().getDisplayMetrics());
			float height = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400, getResources()
							.getDisplayMetrics());

			view.setLayoutParams(new LinearLayout.LayoutParams((int) width,
					(int) height / 2));
			linearLayout.addView(view);
			dialog.setView(linearLayout);

			dialog.setTitle(getResources().getString(
					R.string.dialog_failed_title));
			dialog.setMessage(getResources().getString(
					R.string.dialog_failed_message));
			dialog.setIcon(R.drawable.cry_fill);
			// A null listener only closes the dialog.
			dialog.setNegativeButton(getResources().getString(
					R.string.dialog_failed_negative_button), null);
			dialog.setNeutralButton(getResources().getString(
					R.string.dialog_failed_neutral_button),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoHelp();
						}
					});
		}
		dialog.show();
		log.i("popDialog() >");
	}

	private void go3DShow() {
		// Passes both the state and the cuber-notation solution, so the simulator starts from the
		// recognised cube. An invalid state only shows a toast.
		if (Tools.verify(cubeStateString) == 0) { // correct
			Intent intent = new Intent(this, CubeSimulatorAcitivity.class);
			intent.putExtra("CubeState", cubeStateString);
			intent.putExtra("Solution", getCubeSolutionStringForCuber);

			startActivity(intent);
		} else {
			Toast.makeText(this, "Wrong State!", Toast.LENGTH_LONG).show();
		}
	}

	private void goCubeStateGridView() {
		// Opens the recognition grid only for a valid state; otherwise nothing happens.
		if (Tools.verify(cubeStateString) == 0) { // correct
			Intent intent = new Intent(this, CubeStateRecognitionActivity.class);
			intent.putExtra("CubeState", cubeStateString);

			startActivity(intent);
		} 
	}

	private void gotoHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * The order U1–U9, R1–R9, F, D, L, B matches the character positions of the 54-letter state
	 * string that updateLabeledCube walks by index.
	 */
	private void initCubeletsImageView() {
		cubelets[0] = (ImageView) findViewById(R.id.iv_u1);
		cubelets[1] = (ImageView) findViewById(R.id.iv_u2);
		cubelets[2] = (ImageView) findViewById(R.id.iv_u3);
		cubelets[3] = (ImageView) findViewById(R.id.iv_u4);
		cubelets[4] = (ImageView) findViewById(R.id.iv_u5);
		cubelets[5] = (ImageView) findViewById(R.id.iv_u6);
		cubelets[6] = (ImageView) findViewById(R.id.iv_u7);
		cubelets[7] = (ImageView) findViewById(R.id.iv_u8);
		cubelets[8] = (ImageView) findViewById(R.id.iv_u9);

		cubelets[9] = (ImageView) findViewById(R.id.iv_r1);
		cubelets[10] = (ImageView) findViewById(R.id.iv_r2);
		cubelets[11] = (ImageView) findViewById(R.id.iv_r3);
		cubelets[12] = (ImageView) findViewById(R.id.iv_r4);
		cubelets[13] = (ImageView) findViewById(R.id.iv_r5);
		cubelets[14] = (ImageView) findViewById(R.id.iv_r6);
		cubelets[15] = (ImageView) findViewById(R.id.iv_r7);
		cubelets[16] = (ImageView) findViewById(R.id.iv_r8);
		cubelets[17] = (ImageView) findViewById(R.id.iv_r9);

		cubelets[18] = (ImageView) findViewById(R.id.iv_f1);
		cubelets[19] = (ImageView) findViewById(R.id.iv_f2);
		cubelets[20] = (ImageView) findViewById(R.id.iv_f3);
		cubelets[21] = (ImageView) findViewById(R.id.iv_f4);
		cubelets[22] = (ImageView) findViewById(R.id.iv_f5);
		cubelets[23] = (ImageView) findViewById(R.id.iv_f6);
		cubelets[24] = (ImageView) findViewById(R.id.iv_f7);
		cubelets[25] = (ImageView) findViewById(R.id.iv_f8);
		cubelets[26] = (ImageView) findViewById(R.id.iv_f9);

		cubelets[27] = (ImageView) findViewById(R.id.iv_d1);
		cubelets[28] = (ImageView) findViewById(R.id.iv_d2);
		cubelets[29] = (ImageView) findViewById(R.id.iv_d3);
		cubelets[30] = (ImageView) findViewById(R.id.iv_d4);
		cubelets[31] = (ImageView) findViewById(R.id.iv_d5);
		cubelets[32] = (ImageView) findViewById(R.id.iv_d6);
		cubelets[33] = (ImageView) findViewById(R.id.iv_d7);
		cubelets[34] = (ImageView) findViewById(R.id.iv_d8);
		cubelets[35] = (ImageView) findViewById(R.id.iv_d9);

		cubelets[36] = (ImageView) findViewById(R.id.iv_l1);
		cubelets[37] = (ImageView) findViewById(R.id.iv_l2);
		cubelets[38] = (ImageView) findViewById(R.id.iv_l3);
		cubelets[39] = (ImageView) findViewById(R.id.iv_l4);
		cubelets[40] = (ImageView) findViewById(R.id.iv_l5);
		cubelets[41] = (ImageView) findViewById(R.id.iv_l6);
		cubelets[42] = (ImageView) findViewById(R.id.iv_l7);
		cubelets[43] = (ImageView) findViewById(R.id.iv_l8);
		cubelets[44] = (ImageView) findViewById(R.id.iv_l9);

		cubelets[45] = (ImageView) findViewById(R.id.iv_b1);
		cubelets[46] = (ImageView) findViewById(R.id.iv_b2);
		cubelets[47] = (ImageView) findViewById(R.id.iv_b3);
		cubelets[48] = (ImageView) findViewById(R.id.iv_b4);
		cubelets[49] = (ImageView) findViewById(R.id.iv_b5);
		cubelets[50] = (ImageView) findViewById(R.id.iv_b6);
		cubelets[51] = (ImageView) findViewById(R.id.iv_b7);
		cubelets[52] = (ImageView) findViewById(R.id.iv_b8);
		cubelets[53] = (ImageView) findViewById(R.id.iv_b9);
	}

	private void updateLabeledCube() {
		log.i("updateLabeledCube() >");
		String labelStateStr = cubeStateString;
		// Colours nothing until all six faces are captured and a state exists, so a partial
		// capture keeps the previous colours.
		if (isAllFaceCaptured() && labelStateStr != null) {
			for (int index = 0; index < cubelets.length; index++) {
				if (cubelets[index] == null) {
					continue;
				}
				// 设置颜色
				if (labelStateStr.length() == 54) {
					String currentCharAt = labelStateStr.substring(index, index + 1);
					// Each face letter takes the background colour of that face's centre sticker.
					// For example, 'L' at position 20 paints view 20 with view 40's colour. The
					// cast assumes centre backgrounds are plain ColorDrawables.
					switch (currentCharAt) {
					case "U":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[4]
										.getBackground()).getColor());
						break;
					case "R":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[13]
										.getBackground()).getColor());
						break;
					case "F":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[22]
										.getBackground()).getColor());
						break;
					case "D":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[31]
										.getBackground()).getColor());
						break;
					case "L":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[40]
										.getBackground()).getColor());
						break;
					case "B":
						cubelets[index]
								.setBackgroundColor(((ColorDrawable) cubelets[49]
										.getBackground()).getColor());
						break;
					default:
						// Any character other than the six face letters gets the cubeDefault
						// colour.
						cubelets[index]
								.setBackgroundColor(getResources().getColor(
										R.color.cubeDefault));
						break;
					}
				}
			}
		}
		log.i("updateLabeledCube() <");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK with an empty intent for whoever started this activity, then
		// finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			log.i("onKeyDown keyCode == KeyEvent.KEYCODE_BACK");
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Back is consumed here; every other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.setting:
			log.i("setting item click");
			Intent intent = new Intent(this, AppPreference.class);
			startActivity(intent);
			break;
		case R.id.help:
			log.i("help item click");
			gotoHelp();
			break;
        case R.id.sample:
            // Loads the bundled sample faces and starts a solve on them.
            loadLocalImage();
            break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		log.i("onResume()");
		// Redraws when returning from the camera or other screens, picking up face files that were
		// overwritten meanwhile.
		showImage();
	}

	@Override
	public void onStop() {
		super.onStop();
		log.i("onStop()");
	}


	@Override
	public void onPause() {
		super.onPause();
		log.i("onPause()");
		// Replaces the static bundle on every pause, so it always holds the strings from the most
		// recent pause.
		if (outState != null) {
            outState.clear();
            outState = null;
        }
		outState = new Bundle();
        outState.putString("CubeState", cubeStateString);
        outState.putString("Solution", getCubeSolutionStringForCuber);
        outState.putString("SolutionText", cubeSolutionString);
	}


	/**
	 * Each listener passes the face's file name and its index as request code. The index is what
	 * onActivityResult uses to set isFaceCaptured.
	 */
	private void setImageViewEvent() {
		if(imageViews[0] != null) {
			imageViews[0].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[0] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 0);
					}});}

		if(imageViews[1] != null) {
			imageViews[1].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[1] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 1);
				}});}

		if(imageViews[2] != null) {
			imageViews[2].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[2] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 2);
				}
			});
		}

		if(imageViews[3] != null) {
			imageViews[3].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[3] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 3);
				}
			});
		}

		if(imageViews[4] != null) {
			imageViews[4].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[4] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 4);
				}
			});
		}

		if(imageViews[5] != null) {
			imageViews[5].setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),
							SquareCameraActivity.class);
					i.putExtra("filename", facestr[5] + ".png");
					RubikCubeHelper.this.startActivityForResult(i, 5);
				}
			});
		}
	}

	private void setImageButtonSize() {
		log.i("setImageButtonSize() >");
		//由于ImageButton设计成了正方形，所以，按钮的宽和高设置成一样的值。
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// Only meaningful after layout has run; before that getWidth returns 0.
		int with = linearLayout.getWidth();
		log.i("linearLayout width="+with);
		// Makes each thumbnail a square a quarter of the row width, minus one pixel; e.g. a 1080
		// px row gives 269 px.
		int imgBtnSize =  with / 4 - 1;
		log.i("imgBtnSize width="+imgBtnSize);

		for (int i = 0; i < imageViews.length; i++) {
			ViewGroup.LayoutParams lp = imageViews[i].getLayoutParams();
			lp.height = imgBtnSize;
			lp.width = imgBtnSize;
			imageViews[i].setLayoutParams(lp);
		}
		log.i("setImageButtonSize() <");
	}
	
	private void tryToFindSolution() {
        log.i("tryToFindSolution()");
        if (isAllFaceCaptured()) {
            // Recognition and the search (up to 10 s) run off the UI thread; their results are
            // set and shown on it.
            new Thread(() -> {
                // Reads the face images from files, or from the app root when files is null, and
                // recognises the colours into a state string.
                State state = new State(files);
                String stateString = state.getStateString();
                // An array, because the lambda can only capture effectively final locals. Both
                // entries stay null when verification fails.
                String[] solution = new String[2];
                int verify = Tools.verify(stateString);
                if (verify != 0) {
                    log.i("魔方识别出错");
                } else {
                    synchronized (Search.class) {
                        // Searches at most 21 moves deep with a 10-second limit.
                        solution[0] = tryToFindMinStep(stateString, 21, 10);
                        // It takes no arguments, so it has to run right after Search.solution, for
                        // the same cube state; the lock keeps another search out in between.
                        solution[1] = Search.solutionToCuberString();
                    }

                    log.i("还原步骤： " + solution[0]);
                }
                runOnUiThread(() -> {
                    // The state is stored even when it failed verification, so the demo button
                    // then shows the failure dialog.
                    cubeStateString = stateString;
                    cubeSolutionString = solution[0];
                    getCubeSolutionStringForCuber = solution[1];
                    showImage();
                });
            }).start();
        }
    }

    private String tryToFindMinStep(String faceCubeStr, int maxDeep,
                                  int timeOut) {
        log.i("tryToFindMinStep() >");
        // Returns whatever Search.solution produces for the given depth and time limit; the caller
        // must hold the Search.class lock.
        String solutionString = Search.solution(faceCubeStr,
                maxDeep, timeOut, false);
        log.i("tryToFindMinStep() <");
        return solutionString;
    }
	
	private void showImage() {
		for (int i = 0; i < 6; i++) {
			// Captured faces show their saved image, or the camera icon if the file does not
			// exist; faces not yet captured always show the camera icon.
			if (isFaceCaptured[i]) {
                if (files == null) {
                    File image = new File(Config.getAppRoot(), facestr[i] + ".png");
                    setImageButtonIfImageExist(imageViews[i], image);
                } else {
                    setImageButtonIfImageExist(imageViews[i], files[i]);
                }
            } else {
				imageViews[i].setImageResource(android.R.drawable.ic_menu_camera);
			}
		}
		// Recolours the sticker grid on every refresh, which happens only once all faces are
		// captured.
		updateLabeledCube();
	}

	private boolean isAllFaceCaptured() {
		boolean isAllCaptured = true;
		for (boolean isCaptured : isFaceCaptured) {
			// The result is true only if every one of the six flags is true.
			isAllCaptured = isAllCaptured && isCaptured;
		}
        log.i("isAllFaceCaptured()"+isAllCaptured);
		return isAllCaptured;
	}

	private void setImageButtonIfImageExist(ImageView imageView, File image) {
		if (image.exists()) {
			Uri uri = Uri.fromFile(image);
			// Clearing first makes ImageView reload, since setting the same URI again is ignored
			// and an overwritten file would keep its old picture.
			imageView.setImageURI(null);
			imageView.setImageURI(uri);
		} else {
			imageView.setImageResource(android.R.drawable.ic_menu_camera);
		}
	}

	private Bitmap loadImage(String imageName) {
        File file = new File(Config.getAppRoot(), imageName);
        String path = file.toString();
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap;
	}

    private void loadLocalImage() {
        log.i("loadLocalImage");
        for (int i = 0; i < 6; i++) {
            // Flags are set before the copies and before tryToFindSolution and showImage, which
            // then read Up.png, Front.png and the rest from the app root.
            isFaceCaptured[i] = true;
        }
        // Overwrites the face images in the app root with the bundled samples under the same names
        // the camera writes.
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_up.png", "Up.png");
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_front.png", "Front.png");
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_down.png", "Down.png");
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_right.png", "Right.png");
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_back.png", "Back.png");
        FileUtils.copyFilesFassets(getBaseContext(), "sample/sample_left.png", "Left.png");

        // The solve colours the cubelets from the new state once its results arrive.
        tryToFindSolution();
        showImage();

        files = null;
    }

}
