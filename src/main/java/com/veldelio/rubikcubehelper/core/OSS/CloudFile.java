/*
 * Sends a local file to the storage server with one HTTP PUT on a shared OkHttp client. The call
 * runs in the background and returns nothing to the caller, so success and failure show only in
 * the log.
 */
package com.veldelio.rubikcubehelper.core.OSS;

import android.content.Context;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's cloud storage: an object is PUT to Config.STORAGE_SERVER_URL + "/" + its name.
 */
public class CloudFile {
	/**
	 * Static, so every instance shares one connection pool and dispatcher.
	 */
	private static OkHttpClient client = new OkHttpClient();
	Log2 log = new Log2(CloudFile.class);

	public CloudFile(Context context) {
	}

	/**
	 * Uploads asynchronously; the outcome is only logged.
	 */
	public void upload(String objectName, File file) {
		String url = Config.STORAGE_SERVER_URL + "/" + objectName;
		// A null media type sends the file's bytes without a Content-Type header.
		Request request = new Request.Builder().url(url).put(RequestBody.create(null, file)).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				log.i("upload failed " + url + " " + e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) {
				// A non-2xx status also arrives here, so only the logged code tells it apart from
				// success.
				log.i("upload " + url + " " + response.code());
				// The body is never read, and closing it releases the connection back to the pool.
				response.close();
			}
		});
	}
}
