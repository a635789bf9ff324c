/*
 * Runs a portrait camera screen that captures one cube face as a 150 x 150 image file, either from
 * a button shot or by auto-detecting the face in preview frames. start() launches it with the
 * face, order and file name as extras; onCreate reads them, registers the surface callback and
 * adds a hidden grid overlay, and onResume opens the camera. initPreview then chooses preview and
 * picture sizes and sets the parameters, and startPreview installs the frame handler. The frame
 * handler hands frames, one worker thread at a time, to CubeFinder, and on a find it opens a
 * confirmation dialog. The button path crops the JPEG in onPictureTaken instead. Both paths leave
 * the result in returnBitmap, which backHome writes before finishing with RESULT_OK or
 * RESULT_CANCELED.
 */
package com.veldelio.rubikcubehelper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.R;
import com.veldelio.rubikcubehelper.core.cv.CubeFinder;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Started for result; the result code alone tells the caller whether the face image file was
 * written, and the returned intent carries no data.
 */
public class CaptureActivity extends AppCompatActivity {
	// 0 打开本活动时传入的参数
	private String filename;
	/**
	 * Read from the intent with -1 when absent; here it is only logged, while start() also uses it
	 * as the request code.
	 */
	private int faceid;
	/**
	 * Read with a default of -1; it sets the grid's line count, the notice picture and the
	 * CubeFinder built for each analysed frame.
	 */
	private int cubeOrder;// 魔方阶数
	/**
	 * Added hidden by drawCubeGrid, shown when the user switches to manual mode or once analysis
	 * has started past frame 40, and hidden while a found face waits for confirmation.
	 */
	DrawView drawView; // 画出魔方方形网格的
	/**
	 * When true, the notice dialog is shown and detection starts only after it closes; otherwise
	 * detection is on from onCreate.
	 */
	private boolean isFirstFace;// 判断是否是扫描的第一个面
	private Context mContext;
	/**
	 * Side length in pixels of the square result for both the button and the auto-detect path.
	 */
	private final int IMAGE_SIZE = 150; // 图片大小

	// 1 相机拍照核心变量
	private SurfaceView preview = null;
	/**
	 * Its callback drives camera configuration whenever the surface changes size.
	 */
	private SurfaceHolder previewHolder = null;
	/**
	 * Opened in onResume; cameraRelease releases it and sets it back to null.
	 */
	private Camera camera = null;
	/**
	 * True between startPreview and cameraRelease, so cameraRelease calls stopPreview only on a
	 * running preview.
	 */
	private boolean inPreview = false;
	/**
	 * Set by initPreview after the parameters are applied; startPreview does nothing while it is
	 * false. surfaceChanged and cameraRelease clear it so that a new surface or a reopened camera
	 * is configured again.
	 */
	private boolean cameraConfigured = false;

	// 2 UI变量
	private ImageButton captureButton = null;// 拍照按钮
	private RelativeLayout relativeLayout = null;
	private LinearLayout overlay = null; // 把拍照按钮等放在屏幕底部的承载体
	/**
	 * Both sizes are chosen in initPreview; pictureSize depends on previewSize.
	 */
	Camera.Size previewSize = null;
	Camera.Size pictureSize = null;
	/**
	 * Face crop returned by CubeFinder; the worker thread recycles it once the rotated, scaled
	 * copy exists.
	 */
	private Bitmap autoDetectedFace = null;
	/**
	 * Result image shared by both capture paths: processImage writes it for the button shot and
	 * the worker thread for a detected face. The dialog shows it and backHome saves it.
	 */
	private Bitmap returnBitmap = null;
	/**
	 * Volatile because the worker thread writes it and the frame handler reads it; the worker
	 * assigns it after returnBitmap.
	 */
	private volatile boolean isFaceFound;
	/**
	 * Allows at most one worker thread: the frame handler sets it before starting one and run()
	 * clears it as its last step.
	 */
	private boolean isPreviewFrameProcessing = false;
	/**
	 * Keeps later frames, which still see isFaceFound, from opening a second dialog; the dialog's
	 * dismiss listener clears it.
	 */
	private boolean isAutoDetectedFaceShow = false;
	/**
	 * Frames are analysed only while this is true. It is set when the first-face notice closes or
	 * directly for later faces, and the 我自己来吧 button clears it.
	 */
	private boolean antoDetectMode = false;
	/**
	 * Counts frames since the preview callback was installed, or since 再找找 reset it to 0.
	 */
	private int previewFrameId = 0;
	/**
	 * Frame number at which the latest worker thread was started; the grid is shown once this
	 * exceeds 40.
	 */
	private int foundFrameId = 0;
	// 3 log
	private Log2 log;

	/**
	 * @param activity 调用本活动的活动, 取用时直接用CaptureActivity.start();
	 * @param isFirstFace 是否是扫描的第一个面
	 * @param faceid 面的编号, 同时作为requestCode
	 * @param cubeOrder 多少阶魔方, 用来画网格, 同时决定提示中显示的图片
	 * @param filename 剪切缩放之后的图片名字, 旋转了的大图片以"raw_"加此名字备份
	 */
	public static void start(Activity activity, boolean isFirstFace, int faceid, int cubeOrder, String filename) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("filename", filename);
		intent.putExtra("face", faceid);
		intent.putExtra("cubeOrder", cubeOrder);
		intent.putExtra("isFirstFace", isFirstFace);
		// The face id doubles as the request code, so the caller can tell which face a result
		// belongs to.
		activity.startActivityForResult(intent, faceid);
	}

	// 拍照回调
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Receives the JPEG bytes from takePicture. The decoded bitmap is used twice: first as
			// a full rotated backup, then for the cropped result.
			log.i("onPictureTaken() >");

			// The backup sits beside the result in the app root from Config, with the same name
			// prefixed by raw_.
			File backupImage = new File(Config.getInstance().getAppRoot(), "raw_" + filename);
			// 处理图片：旋转90度，剪裁区域，缩放至150*150
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;


			Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			{ // 备份旋转后的原图
				Matrix matrix = new Matrix();
				matrix.postRotate(90); // 旋转90度
				// The rotation matches the 90-degree display orientation set in onResume, so the
				// saved image appears as the preview did.
				Bitmap backupBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
				saveBitmap(backupBitmap, backupImage);
			}

			File processImage = new File(Config.getInstance().getAppRoot(), filename);
			// processImage also stores its result in the returnBitmap field, which backHome saves
			// to the same file again; this local shadows that field.
			Bitmap returnBitmap = processImage(rawBitmap, camera);
			saveBitmap(returnBitmap, processImage);

			log.i("onPictureTaken() <");

			// Finishing here means a button shot skips the confirmation dialog used by
			// auto-detection.
			backHome();
		}
	}; // mPicture变量 结束

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() { // 添加预览surfaceView时当做参数的

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log.i("surfaceChanged()");
			cameraConfigured = false; // 让initPreview重新配置相机
			// The surface's new pixel size is used as the upper bound when choosing the preview
			// size.
			initPreview(width, height);
			startPreview();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 窗口被创建时不做操作
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 窗口销毁时释放相机
			if (previewHolder != null) {
				// The callback is removed so this holder stops driving the camera after release;
				// onResume adds it back.
				previewHolder.removeCallback(this);
			}

			cameraRelease();
		}
	};

	// 自动检测到一个面时弹窗确认
	void autoDetectedFaceShow() {
		log.i("cube find at frame " + foundFrameId);
		// Set before the dialog is built, so frames that arrive meanwhile do not open a second
		// one.
		isAutoDetectedFaceShow = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("好像找到一个面");
		ImageView imageView = new ImageView(this);
		// Reading the field once means the null check and the image view use the same bitmap even
		// if the worker replaces the field.
		Bitmap returnBitmap = this.returnBitmap;
		if (returnBitmap != null) {
			imageView.setImageBitmap(returnBitmap);
			imageView.setVerticalScrollBarEnabled(true);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setGravity(Gravity.CENTER);
			int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
							CaptureActivity.this.getResources().getDisplayMetrics());
			int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
							CaptureActivity.this.getResources().getDisplayMetrics());
			// The view is 400 dp wide and half of that high; at a density of 2.0 this gives 800 x
			// 400 px.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight / 2));
			linearLayout.addView(imageView);
			builder.setView(linearLayout);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CaptureActivity.this.isAutoDetectedFaceShow = false;
				}
			});
			builder.setNeutralButton("我自己来吧", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Manual mode: detection stays off for the rest of this activity, and the grid
					// is shown so the user can align a button shot.
					CaptureActivity.this.isFaceFound = false;
					CaptureActivity.this.antoDetectMode = false;
					showCubeGride();
				}
			});
			builder.setNegativeButton("再找找", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With the counter at 0, the next 5 frames are skipped again before another
					// worker starts.
					CaptureActivity.this.isFaceFound = false;
					CaptureActivity.this.previewFrameId = 0;
				}
			});
			builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting saves the auto-detected returnBitmap and returns it to the caller.
					backHome();
				}
			});
			builder.show();
			return;
		}
		// With no bitmap, no dialog appears and the flag is cleared so a later frame can call this
		// again.
		isAutoDetectedFaceShow = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 界面外观
		setContentView(R.layout.activity_square_camera);
		mContext = this;

		// 1 生成一个log对象，以本类为名开启一个log
		log = new Log2(getClass());
		isPreviewFrameProcessing = false;

		// 2 确定cubeOrder和文件名称(拍照后备份和返回的最终结果)
		filename = getIntent().getStringExtra("filename");
		faceid = getIntent().getIntExtra("face", -1);
		cubeOrder = getIntent().getIntExtra("cubeOrder", -1);  // 魔方阶数，打开时要传递进来
		// Defaults to true, so a launch without this extra shows the notice.
		isFirstFace = getIntent().getBooleanExtra("isFirstFace", true);

		log.i("faceid = " + faceid + " cubeOrder = " + cubeOrder + "  filename = " + filename);

		// 3 找到预览用的界面部件
		preview = (SurfaceView) findViewById(R.id.camera_preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		overlay = (LinearLayout) findViewById(R.id.overlay);

		// 4 拍照按钮
		captureButton = (ImageButton) findViewById(R.id.imageButton);
		captureButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Manual capture; the image comes back through mPicture.
						camera.takePicture(null, null, mPicture);
					}
				});

		// 新会话的初始化
		drawCubeGrid();
		// For the first face, the notice's dismiss listener turns detection on; later faces start
		// detecting right away.
		if (isFirstFace) {
			popNotice();  // 第一次打开拍照活动显示拍摄须知
		} else {
			antoDetectMode = true;
		}

	}

	private void popNotice() {
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);
		builder.setTitle("提示");
		ImageView imageView = new ImageView(this);
		// Order 3 gets its own picture and a reminder about centre colours. Order 2 sets its
		// picture, then falls through to the generic message, and any other order gets only that
		// message with an empty image view.
		switch (cubeOrder) {
			case 3:
				imageView.setImageResource(R.drawable.camera_notice_3);
				builder.setMessage("拍照时请对齐网格 \n 注意另外几个面中心块的颜色！\n我眼神不好，千万不要有反光哦~");
				break;
			case 2:
				imageView.setImageResource(R.drawable.camera_notice_2);
			default:
				builder.setMessage("拍照时请对齐网格 \n我眼神不好，千万不要有反光哦~");
		}
		imageView.setVerticalScrollBarEnabled(true);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER);
		int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
						CaptureActivity.this.getResources().getDisplayMetrics());
		int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
						CaptureActivity.this.getResources().getDisplayMetrics());
		// Same 400 dp by 200 dp sizing as the found-face dialog.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight / 2));
		linearLayout.addView(imageView);
		builder.setView(linearLayout);
		builder.setNeutralButton(CaptureActivity.this.getString(R.string.dialog_failed_neutral_button), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// Both buttons only close the dialog; the dismiss listener below does the work.
		builder.setPositiveButton("朕知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on any dismissal, whether by button or back key, so closing the notice in
				// any of these ways turns detection on.
				CaptureActivity.this.antoDetectMode = true;
			}
		});
		builder.show();
	}

	/**
	 * Requests one focus pass after the preview starts. The outcome is only logged, and
	 * cancelAutoFocus ends the pass whether it succeeded or not.
	 */
	void setCameraAutoFocus() {
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					// 如果success为true表示聚焦成功
					log.i("auto focus success");
				} else {
					// 如果success为false表示聚焦失败，仍可以继续拍照
					log.i("auto focus failed");
				}
				camera.cancelAutoFocus();
			}
		});
	}

	/**
	 * Called from startPreview each time the preview starts, replacing any earlier frame handler.
	 */
	public void setCameraPreviewCallBack() {
		camera.setPreviewCallback(new Camera.PreviewCallback() {

			@SuppressWarnings("deprecation")
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				previewFrameId = previewFrameId + 1; // 自动检测的时候会连续调用，调用次数多了之后让网格显示。这个计数器的作用。

				if (antoDetectMode) {
					// A found face takes priority: the grid is hidden and the dialog is opened
					// once, after which frames do nothing until a button clears isFaceFound.
					if (isFaceFound) {
						hideCubeGride();
						if (!isAutoDetectedFaceShow) {
							autoDetectedFaceShow();
						}
					} else {
						if (!isPreviewFrameProcessing) {
							// Frames 1 to 5 after the start or a reset are never analysed.
							if (previewFrameId > 5) {
								CaptureActivity.this.foundFrameId = previewFrameId;
								isPreviewFrameProcessing = true;
								// 上一帧处理完成后才新开一个线程处理当前帧
								PreviewFrameProcessThread pfpt = new PreviewFrameProcessThread(data, camera);
								pfpt.start();
							}
							// Checked only when no worker is running; once a worker has started at
							// frame 41 or later, the grid appears even without a find.
							if (foundFrameId > 40) {
								showCubeGride();
							}
						}
					}
				}
			}
		});
	}


	/**
	 * Creates the grid overlay once and adds it, hidden, to the frame layout over the preview. An
	 * empty colour array is enough because onDraw draws only grid lines.
	 */
	private void drawCubeGrid() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		drawView = new DrawView(this, cubeOrder, new int[0]);
		drawView.setVisibility(View.GONE);
		drawView.invalidate();
		frameLayout.addView(drawView);
	}

	private void hideCubeGride() {
		drawView.setVisibility(View.GONE);
	}

	private void showCubeGride() {
		drawView.setVisibility(View.VISIBLE);
	}


	/*
	 * 调整预览控件和底部覆盖层的尺寸：预览高度按宽度的4:3设置，
	 * 覆盖层占据布局高度减去布局宽度的部分。
	 */
	private void antoSetOverlaySize() {
		int previewWidth = preview.getMeasuredWidth();
		int previewHeight = preview.getMeasuredHeight();

		int relativelayoutWidth = relativeLayout.getMeasuredWidth();
		int relativelayoutHeight = relativeLayout.getMeasuredHeight();

		// 设定预览控件的尺寸
		ViewGroup.LayoutParams layoutParams;
		layoutParams = preview.getLayoutParams();
		// The division comes first: a width of 1080 gives 1080 / 3 * 4 = 1440 px, and 1081 gives
		// the same 1440.
		layoutParams.height = previewWidth / 3 * 4;
		preview.setLayoutParams(layoutParams);

		// 设定底部覆盖层的高度
		layoutParams = overlay.getLayoutParams();
		// The overlay takes what is left below a square as wide as the layout; a 1080 x 1920
		// layout leaves 840 px.
		layoutParams.height = relativelayoutHeight - relativelayoutWidth;
		overlay.setLayoutParams(layoutParams);

		// The new layout params take effect on the next layout pass, so the logged measured sizes
		// can still be the old ones.
		log.i("antoSetOverlaySize() previewWidth = " + preview.getMeasuredWidth() + " , previewHeight=" + preview.getMeasuredHeight());
	}

	// 返回一个符合标准大小的图片
	private Bitmap processImage(Bitmap rawBitmap, Camera camera) {
		log.i("processImage() >");

		// 1 计算镜头画面中裁剪区域
		int widthTruthInImage = camera.getParameters().getPictureSize().width;
		int heightTruthInImage = camera.getParameters().getPictureSize().height;
		log.i("processImage() width = " + widthTruthInImage + " , height = " + heightTruthInImage);
		int leftX;
		int leftY;
		int regionSizeLength, truthPreviewLength;
		if (widthTruthInImage <= heightTruthInImage) {
			truthPreviewLength = widthTruthInImage;
		} else {
			truthPreviewLength = heightTruthInImage;
		}

		// 2 裁剪区域取短边的0.7，居中
		regionSizeLength = (int) (truthPreviewLength * 0.7);
		leftX = (int) (truthPreviewLength * (1 - 0.7) / 2.0);
		leftY = leftX;

		// 3 矩阵需要旋转90度
		Matrix matrix = new Matrix();
		// The rotation is applied to the cropped square, giving the portrait orientation the
		// preview shows.
		matrix.postRotate(90);

		// 4 算出来的那个正方形区域加上矩阵旋转
		Bitmap rawRegionBitmap = Bitmap.createBitmap(rawBitmap,
				leftX, leftY,// 从哪个左上角坐标开始
				regionSizeLength, regionSizeLength, //切割的正方形的大小
				matrix, true); // 旋转处理
		log.i("processImage() Bitmap.createBitmap");

		// 5 缩放至150*150
		Bitmap replyBitmap = Bitmap.createScaledBitmap(rawRegionBitmap, IMAGE_SIZE, IMAGE_SIZE, true);
		log.i("processImage() Bitmap.createScaledBitmap");

		// The field is updated so that backHome saves this same image.
		returnBitmap = replyBitmap;// 更新全局变量

		log.i("processImage() <");
		return replyBitmap;
	}

	// 选出不超过给定宽高的最大预览尺寸
	// 型参中的width, height是屏幕的长宽
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
		log.i("getBestPreviewSize() > Size(" + width + " , " + height + ")");
		Camera.Size bestSize = null;
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		for (Camera.Size size : sizeList) {
			if (size.width <= width && size.height <= height) {
				if (bestSize == null) {
					bestSize = size;
				} else {
					int bestArea = bestSize.width * bestSize.height;
					int newArea = size.width * size.height;
					if (newArea > bestArea) {
						bestSize = size;
					}
				}
			}
		}
		log.i("getBestPreviewSize() Size(" + bestSize.width + " , " + bestSize.height + ")");
		return bestSize;
	}

	// 选出不超过给定宽高的最大图片尺寸, 没有时返回null
	private Camera.Size getBestPictureSize(int width, int height, Camera.Parameters parameters) {
		log.i("getBestPictureSize() > Size(" + width + " , " + height + ")");
		Camera.Size bestSize = null;
		List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
		for (Camera.Size size : sizeList) {
			if (size.width <= width && size.height <= height) {
				if (bestSize == null) {
					bestSize = size;
				} else {
					int bestArea = bestSize.width * bestSize.height;
					int newArea = size.width * size.height;
					if (newArea > bestArea) {
						bestSize = size;
					}
				}
			}
		}
		if (bestSize != null) log.i("getBestPictureSize() Size(" + bestSize.width + " , " + bestSize.height + ")");
		return bestSize;
	}

	@Override
	public void onResume() {
		log.i("onResume() >");
		super.onResume();

		camera = Camera.open();
		camera.setDisplayOrientation(90); // 竖屏显示
		// surfaceDestroyed removed the callback; adding it again lets surfaceChanged configure the
		// camera once the surface is back.
		previewHolder.addCallback(surfaceCallback);
		// A surface that outlived the pause gets no new surfaceChanged, so the new camera is
		// configured for it here; otherwise startPreview does nothing until surfaceChanged has
		// run initPreview.
		if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) initPreview(preview.getWidth(), preview.getHeight());
		// Starts the preview only if initPreview has just configured the camera; otherwise it
		// waits for surfaceChanged.
		startPreview();

		log.i("onResume() <");
	}

	@Override
	public void onPause() {
		log.i("onPause() >");
		// The camera is released on every pause and reopened in onResume.
		cameraRelease();
		super.onPause();
		log.i("onPause() <");
	}

	/**
	 * Reached from both onPause and surfaceDestroyed; a second call finds camera null and only
	 * resets the flags.
	 */
	private void cameraRelease() {
		if (camera != null) {
			// The frame callback is removed before stopping, so no frame is delivered to a
			// released camera. The camera is released even if the preview never started.
			camera.setPreviewCallback(null);
			if (inPreview) {
				camera.stopPreview();
			}
			camera.lock();
			camera.release();
			camera = null;
		}
		inPreview = false;
		cameraConfigured = false;
	}

	/**
	 * Called after a button shot and from the dialog's confirm button; it saves whichever result
	 * returnBitmap holds last.
	 */
	private void backHome() {
		// 保存结果图片后返回
		File file = new File(Config.getInstance().getAppRoot(), filename);
		boolean saved = this.saveBitmap(returnBitmap, file);

		Intent intent = new Intent();
		// The caller reads the file on RESULT_OK, so a failed write is reported as cancelled.
		this.setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
		this.finish();
	}

	/**
	 * Writes the bitmap as PNG, where the quality value of 100 has no effect. It returns false
	 * when opening, writing or closing the stream throws IOException.
	 */
	private boolean saveBitmap(Bitmap data, File fileName) {
		log.i("saveBitmap() >");
		log.i(fileName.toString());
		log.i("height = " + data.getHeight() + " , width = " + data.getWidth());

		// 定义文件输出流
		try (FileOutputStream fos = new FileOutputStream(fileName)) {
			// 把bitmap压缩为PNG写入输出流
			data.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			log.i("save bitmap faild : " + e.toString());
			return false;
		}
		log.i("saveBitmap() <");
		return true;
	}

	/**
	 * Attaches the surface on every call but computes parameters only while cameraConfigured is
	 * false; width and height are surface pixels.
	 */
	private void initPreview(int width, int height) {
		if (camera != null && previewHolder.getSurface() != null) {
			try {
				// A failure here is only logged, and configuration continues.
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				log.i("Exception in initPreview()" + t);
			}

			if (!cameraConfigured) {
				Camera.Parameters cameraParameter;
				cameraParameter = camera.getParameters();
				this.previewSize = getBestPreviewSize(width, height, cameraParameter); //此处的size是按照手机的屏幕参数width, height不是摄像头的参数
				if (this.previewSize != null) {
					cameraParameter.setPreviewSize(this.previewSize.width, this.previewSize.height);
					log.i("setPreviewSize width = " + this.previewSize.width + " height = " + this.previewSize.height);
				}

				// Initial choice: the first supported picture size, replaced by the first one in
				// list order that is larger than the surface on both sides.
				this.pictureSize = cameraParameter.getSupportedPictureSizes().get(0);
				for (Camera.Size size : cameraParameter.getSupportedPictureSizes()) {
					if (size.width > width && size.height > height) {
						this.pictureSize = size;
						break;
					}
				}
				// The picture size is limited to half the preview size on each side; a 1280x720
				// preview allows pictures up to 640x360. If no supported size fits, the one chosen
				// above is kept.
				Camera.Size bestPictureSize = getBestPictureSize(this.previewSize.width / 2, this.previewSize.height / 2, cameraParameter);
				if (bestPictureSize != null) this.pictureSize = bestPictureSize;
				cameraParameter.setPictureSize(this.pictureSize.width, this.pictureSize.height);
				log.i("setPictureSize width = " + this.pictureSize.width + " height = " + this.pictureSize.height);

				// The focus mode is sent in the same setParameters call as both sizes.
				cameraParameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(cameraParameter);
				camera.cancelAutoFocus();

				cameraConfigured = true;
			}
			
			// Overlay sizes are applied on every call, even when the parameters were already set.
			antoSetOverlaySize();
		}
	}

	/**
	 * The frame handler is installed before the preview starts, and autoFocus is requested after
	 * it, since autofocus needs a running preview.
	 */
	private void startPreview() {
		if (cameraConfigured && camera != null) {
			setCameraPreviewCallBack();
			camera.startPreview();
			inPreview = true;
			setCameraAutoFocus();
		}
	}


	/**
	 * Analyses one NV21 preview frame off the callback thread; the frame handler creates one only
	 * while no other is running.
	 */
	class PreviewFrameProcessThread extends Thread {
		byte[] data = null;
		Camera camera = null;
		// Read on the UI thread, since the camera may be released before run() reads the size.
		Camera.Size size = null;

		PreviewFrameProcessThread(byte[] data, Camera camera) {
			this.data = data;
			this.camera = camera;
			this.size = camera.getParameters().getPreviewSize();
			// A new CubeFinder for the current order is built for each analysed frame.
			cubeFinder = new CubeFinder(cubeOrder);
		}

		private CubeFinder cubeFinder;

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			log.i("PreviewFrameProcessThread run() >");

			// 1 取预览帧尺寸
			int yuvHeight = this.size.height;
			int yuvWidth = this.size.width;
			// 2 单通道类型
			Mat yuvMat = new Mat(yuvHeight + yuvHeight / 2, yuvWidth, CvType.CV_8UC1);
			yuvMat.put(0, 0, data);

			Mat outMatRGBA = new Mat();// 转换为RGBA格式

			Imgproc.cvtColor(yuvMat, outMatRGBA, Imgproc.COLOR_YUV2RGBA_NV21, 4);
			log.i("rgbaMat " + outMatRGBA.channels() + " type is " + outMatRGBA.type());

			// 识别魔方面
			Mat outMatBGR = new Mat(outMatRGBA.size(), CvType.CV_8UC3);
			Imgproc.cvtColor(outMatRGBA, outMatBGR, Imgproc.COLOR_RGBA2BGR);
			cubeFinder.setRawImage(outMatRGBA);
			// isFaceFound is set only after returnBitmap is assigned below, so the UI thread never
			// sees a found face with the bitmap of an earlier capture.
			boolean found = cubeFinder.find();

			if(found) {// 找到后保存原图, 并把抠出的面旋转缩放作为结果
				// This backup overwrites the same raw_ file that a button shot would write.
				Imgcodecs.imwrite(new File(Config.getInstance().getAppRoot(), "raw_" + filename).toString(), outMatBGR);
				autoDetectedFace = cubeFinder.getCropFaceBitmap();// 抠出方形的正确的图

				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap rawRegionBitmap = Bitmap.createBitmap(autoDetectedFace,
								0, 0,// 从哪个左上角坐标开始
								autoDetectedFace.getWidth(), autoDetectedFace.getHeight(),
								matrix, true); // 旋转处理
				returnBitmap = Bitmap.createScaledBitmap(rawRegionBitmap, IMAGE_SIZE, IMAGE_SIZE, true);
				// The intermediate rotated bitmap is freed once the scaled result exists.
				rawRegionBitmap.recycle();

				autoDetectedFace.recycle();
			}
			// A miss stores false, so the frame handler keeps starting workers.
			isFaceFound = found;

			yuvMat.release();
			outMatRGBA.release();
			outMatBGR.release();

			// Cleared after the Mats are released, which lets the next frame start a new worker.
			isPreviewFrameProcessing = false;
			log.i("PreviewFrameProcessThread run() <");
		}
		
	}
	
	/**
	 * Overlay view that draws the white cubeOrder by cubeOrder grid over the preview.
	 */
	private class DrawView extends View {
		private int cubeOrder;
		private int[] colorIds;
		private Canvas canvas;

		// 中心图、四条边和网格绘制相关变量
		private int squareSize;
		private int gridPadding;
		private Paint paint;

		private int centerColorId;

		public DrawView(Context context, int centerColorId) {
			super(context);
			this.centerColorId = centerColorId;
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(10);
		}


		public DrawView(Context context) {
			super(context);
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(10);
		}

		public DrawView(Context context, int cubeOrder, int[] colorIds) {
			super(context);
			this.cubeOrder = cubeOrder;
			// The constructor keeps its own copy of the colour ids.
			this.colorIds = colorIds.clone();
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			this.canvas = canvas;

			Resources resources = CaptureActivity.this.mContext.getApplicationContext().getResources();
			int screenWidth = resources.getDisplayMetrics().widthPixels;
			int screenHeight = resources.getDisplayMetrics().heightPixels;

			int canvasWidth = screenWidth;
			int canvasHeight = screenHeight;

			// 网格边长取屏幕短边的0.7，居中
			double shortSide = canvasWidth <= canvasHeight ? canvasWidth : canvasHeight;
			squareSize = (int) (shortSide * 0.7);
			gridPadding = (int) (shortSide * (1 - 0.7) / 2.0);
			drawGrid(canvas, cubeOrder, gridPadding, gridPadding, squareSize);
		}

	/*
	 方形网格
	 left: 从绘制区域的左上角为起点的
	 top: 从绘制区域的左上角为起点的
	 size: 魔方网格的宽，或高
	 */
		private void drawGrid(Canvas canvas, int cubeOrder, float left, float top, float size) {
			// The cell size is floored so that all cubeOrder + 1 lines fit within size; 756 / 3
			// gives 252, lines at 0, 252, 504 and 756, and a stroke of about 10 px.
			float sideLen = (float) Math.floor(size / cubeOrder);
			paint.setStrokeWidth(sideLen / 25);
			paint.setColor(Color.WHITE);
			for (int i = 0; i <= cubeOrder; i++) {
				// 行
				canvas.drawLine(left, top + i * sideLen, left + size, top + i * sideLen, paint);
				// 列
				canvas.drawLine(left + i * sideLen, top, left + i * sideLen, top + size, paint);
			}
		}

		// 绘制中心方块和旁边的四个面
		private void drawCenterFace(Canvas canvas, int cubeOrder, float left, float top, float size) {
			// Reads colorIds[0] to [4] as colour resources for the centre, left, top, right and
			// bottom; the centre square is inset one cell plus 15% of a cell. With size 756 and
			// order 3, the block is 252 and the inset 37, so the square spans 289 to 467 from the
			// origin.
			int gridBlockSz = (int) Math.floor(size / cubeOrder);

			int ruler = (int) (gridBlockSz * 0.15);

			// 中心方块
			RectF rectF = new RectF(left + gridBlockSz + ruler, top + gridBlockSz + ruler,
					left + size - gridBlockSz - ruler, top + size - gridBlockSz - ruler);
			paint.setColor(CaptureActivity.this.getColor(colorIds[0]));
			canvas.drawRect(rectF, paint);

			// 四周画出相邻面的颜色条
			float lineWidth = (float) gridBlockSz / 6;
			paint.setStrokeWidth(lineWidth);
			float lineLen = (float) gridBlockSz / 5;

			// 左
			paint.setColor(CaptureActivity.this.getColor(colorIds[1]));
			rectF = new RectF(left - lineWidth - lineLen, top + gridBlockSz, left - lineWidth, top + 2 * gridBlockSz);
			canvas.drawRect(rectF, paint);

			// 上
			paint.setColor(CaptureActivity.this.getColor(colorIds[2]));
			rectF = new RectF(left + gridBlockSz, top - lineWidth - lineLen, left + 2 * gridBlockSz, top - lineWidth);
			canvas.drawRect(rectF, paint);

			// 右
			paint.setColor(CaptureActivity.this.getColor(colorIds[3]));
			rectF = new RectF(left + size + lineWidth, top + gridBlockSz, left + size + lineWidth + lineLen, top + 2 * gridBlockSz);
			canvas.drawRect(rectF, paint);

			// 下
			paint.setColor(CaptureActivity.this.getColor(colorIds[4]));
			rectF = new RectF(left + gridBlockSz, top + size + lineWidth, left + 2 * gridBlockSz, top + size + lineWidth + lineLen);
			canvas.drawRect(rectF, paint);
		}
	}
}
