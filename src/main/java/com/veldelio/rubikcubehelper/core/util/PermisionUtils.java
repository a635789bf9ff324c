package com.veldelio.rubikcubehelper.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermisionUtils {
	static String[] permissions = new String[]{
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.INTERNET
	};
	public static void verifyPermissions(Activity ac) {
		if(!hasAllPersions(ac)) {
			verify(ac);
		}
	}

	static boolean asked = false;
	private static void verify(Activity ac) {
		ActivityCompat.requestPermissions(ac, permissions, 42);
	}

	private static boolean hasAllPersions(Activity ac) {
		boolean rst = true;
		for(int i = 0; i< permissions.length; i++) {
			rst &= (ActivityCompat.checkSelfPermission(ac, permissions[i]) == PackageManager.PERMISSION_GRANTED);
		}
		return rst;
	}



	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Checks if the app has permission to write to device storage
	 *
	 * If the app does not has permission then the user will be prompted to grant permissions
	 *
	 */
	private static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

	private static void verifyCameraPermissions(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted; request the permission
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.CAMERA},
						REQUEST_EXTERNAL_STORAGE);
		}
	}

}
