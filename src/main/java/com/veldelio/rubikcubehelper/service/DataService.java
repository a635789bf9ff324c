/*
 * Started service that runs one-off data tasks named by a Command in the start intent. The tasks
 * copy asset tables and guides to the app root, zip and upload captured face images, and download
 * and unpack a resource archive. The static start helpers pack the command and its arguments into
 * extras. onStartCommand reads them back and runs the matching task directly on the main thread,
 * where the system calls it.
 */
package com.veldelio.rubikcubehelper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.OSS.CloudFile;
import com.veldelio.rubikcubehelper.core.net.HTTP;
import com.veldelio.rubikcubehelper.twophase.Search;
import com.veldelio.rubikcubehelper.core.util.FileUtils;
import com.veldelio.rubikcubehelper.core.util.Log2;
import com.veldelio.rubikcubehelper.core.util.Zip;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DataService extends Service {

	/**
	 * Set in the constructor, so every lifecycle callback can log through it.
	 */
	Log2 log = null;
	public DataService() {
		log = new Log2(this.getClass());
		log.i("DataService()");
	}
	public static void start(Context context) {
		Intent startIntent = new Intent(context, DataService.class);
		context.startService(startIntent);
	}
	/**
	 * Used for RAW_IMAGES. The key strings success and order must match the ones read back in
	 * onStartCommand.
	 */
	public static void start(Context context, Command key, boolean success, int order) {
		Intent startIntent = new Intent(context, DataService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Key", key);//enum 是Serializable
		bundle.putBoolean("success", success);
		bundle.putInt("order", order);
		startIntent.putExtras(bundle);
		context.startService(startIntent);
	}

	public static void start(Context context, Command key) {
		Intent startIntent = new Intent(context, DataService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Key", key);//enum 是Serializable
		startIntent.putExtras(bundle);
		context.startService(startIntent);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		log.i("onCreate()");
	}

	private int startId = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.i("onStartCommand() >");
		this.startId = startId;
		// A restarted sticky service may receive a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			Command cmd = (Command) extras.getSerializable("Key");
			if(cmd !=null) {
				// LOG has no case and does nothing. An intent without a Key extra is also ignored.
				switch(cmd) {
					case APP_INIT:
						initApp();
						break;
					case RAW_IMAGES:
						backupCameraPictures(extras.getBoolean("success"), extras.getInt("order"));
						break;
					case KOCIEMBA_TABLE:
						copyKociembaTable();
						break;
					case INIT_CLOUD_SERVER:
						initCloudServer();
						break;
					case DOWNLOAD_RESOURCE:
						downloadResource();
						break;

				}
			}
		}

		log.i("onStartCommand() <");
		// The superclass result decides whether the system restarts the service after killing it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		log.i("onBind()");
		// Binding always throws, so the service can only be driven through startService.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public void createDirIfNotExist(String dirName) {
		File file = new File(Config.getInstance().getAppRoot(), dirName);
		if (!file.exists()) {
			if(file.mkdirs())
			{
				log.i("success create " + file.toString());
			}else
			{
				log.i("failed create " + file.toString());
			}

		}
	}

	public enum Command {
		APP_INIT,
		RAW_IMAGES,
		LOG,
		KOCIEMBA_TABLE,
		INIT_CLOUD_SERVER,
		DOWNLOAD_RESOURCE,
	}

	private void initApp() {
			log.i("initApp ");
			copyKociembaTable();
			initCloudServer();

	}

	/**
	 * Zips the six faces from picture/ under the app root into a timestamped archive in
	 * CameraBackup. If zipping fails, nothing is uploaded.
	 */
	public void backupCameraPictures(boolean success, int order) {
		String androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
		log.i("success :" + success + " device: "+ androidId + " cubeOrder:" + order);
		log.i("backupCameraPictures()");
		String[] fileNames = {"up.jpg", "front.jpg", "down.jpg", "right.jpg", "back.jpg", "left.jpg",};
		String[] filePaths = fileNames.clone();
		createDirIfNotExist("CameraBackup");
		for (int i = 0; i < fileNames.length; i++) {
			filePaths[i] = new File(Config.getInstance().getAppRoot(), "picture/" + fileNames[i]).toString();
		}
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String date = sdf.format(now.getTime());

		File zipFile = new File(Config.getInstance().getAppRoot(), "CameraBackup/" + date + ".zip");
		if (!FileUtils.zip(filePaths, zipFile.toString())) {
			return;
		}

		//upload to cloud storage
		CloudFile cloudFile = new CloudFile(this);
		log.i(zipFile.getName());
		sdf = new SimpleDateFormat("yyyy_MM_dd");
		String dateString = sdf.format(now.getTime());
		// Groups uploads by outcome, day, device and order, e.g. raw_images/fail/<day>/<device
		// id>/3/<archive> for a failed order-3 cube. Both date strings come from the same now, so
		// the day folder matches the archive's timestamp.
		String filename = success? "raw_images/success/" + dateString + "/" +androidId +"/" + order + "/" + zipFile.getName() : "raw_images/fail/"+ dateString + "/" +androidId +"/" + order + "/" + zipFile.getName();
		cloudFile.upload(filename, zipFile);

		log.i(Arrays.toString(fileNames) + "===>" + zipFile.toString());
	}
	private void downloadResource() {
		log.i("download resource");
		File file = new File(Config.getInstance().getAppRoot(), "html.zip");
		String url = Config.RESOURCE_SERVER_URL +"/"+ "html.zip";

		HTTP http = new HTTP();
		// The toasts are posted through a main-looper handler because the download callbacks are
		// not guaranteed to run on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		http.download(url, file, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.post(()->{
					Toasty.normal(getApplicationContext(), "资源包下载失败", Toast.LENGTH_LONG).show();
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The archive is unpacked into its own folder, the app root. Any exception
					// from unpacking shows the error toast instead of the success toast.
					Zip.UnZipFolder(file.toString(), file.getParent());
					handler.post(()->{
						Toasty.normal(getApplicationContext(), "资源包已下载", Toast.LENGTH_LONG).show();
					});
				} catch (Exception e) {
					handler.post(()->{
						Toasty.normal(getApplicationContext(), "资源包解析出错", Toast.LENGTH_LONG).show();
					});
				}
			}
		}, false);
	}
	/**
	 * Only logs, so INIT_CLOUD_SERVER and this step of APP_INIT do no further work.
	 */
	private void initCloudServer() {
		log.i("initCloudServer() >");
		log.i("initCloudServer() <");
	}

	/**
	 * Search.tabelInit runs only after both synchronous copies return.
	 */
	public void copyKociembaTable() {

		log.i("copyKociembaTable() >");
		FileUtils.copyFilesFassets(this, "twophase", "twophase");
		FileUtils.copyFilesFassets(this, "user_guide", "user_guide");
		Search.tabelInit();
		log.i("copyKociembaTable() <");
	}
	@Override
	public void onDestroy() {
		log.i("onDestroy()");
		super.onDestroy();
	}
}
