package com.veldelio.rubikcubehelper.core.net;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class HTTP {
	private static OkHttpClient client = new OkHttpClient();
	Log2 log = new Log2(HTTP.class);

	/**
	 * Downloads asynchronously into file (its folder made first). A relative url is a path on the
	 * resource server (Config.RESOURCE_SERVER_URL). callback, which may be null, hears onResponse
	 * once the file is written and onFailure for a network error or a non-2xx response.
	 */
	public void download(String url, File file, Callback callback, boolean relative) {
		if (relative) {
			url = Config.RESOURCE_SERVER_URL + "/" + url;
		}
		log.i("download " + url + " ===> " + file.toString());
		client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				log.i("download failed " + call.request().url() + " " + e.toString());
				if (callback != null) {
					callback.onFailure(call, e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + call.request().url());
					}
					file.getParentFile().mkdirs();
					BufferedSink sink = Okio.buffer(Okio.sink(file));
					sink.writeAll(response.body().source());
					sink.close();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				} finally {
					response.close();
				}
				log.i("downloaded " + file.toString());
				if (callback != null) {
					callback.onResponse(call, response);
				}
			}
		});
	}
}
