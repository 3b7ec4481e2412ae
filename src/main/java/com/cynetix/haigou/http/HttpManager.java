/*
 * Sends HTTP calls through one shared OkHttp client with 15-second timeouts and posts their
 * outcome as Handler messages. get appends URL-encoded query parameters, post sends a JSON body
 * built by JsonResponseParser, and upload sends a multipart form with the compressed JPEG and its
 * byte length. Each call can first show a ProgressHandler. The matching ResponseCallback dismisses
 * it, then posts either the parsed JSONObject under the caller's msgTag or an error text under its
 * own code. Callbacks run on OkHttp's worker threads, so callers get results only through the
 * Handler they pass in.
 */
package com.cynetix.haigou.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.cynetix.haigou.api.Action;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.progress.ProgressHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	public static final String TAG = HttpManager.class.getSimpleName();
	/**
	 * Created once in the static block and shared by every request, so the timeouts apply to all
	 * calls.
	 */
	public static OkHttpClient client = null;

	private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType textType = MediaType.parse("text/plain; charset=utf-8");
	static final MediaType binaryType = MediaType.parse("application/octet-stream; charset=utf-8");

	private static HttpManager instance = null;

	static {
		client = new OkHttpClient();
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(15, TimeUnit.SECONDS);
		client.setWriteTimeout(15, TimeUnit.SECONDS);
	}

	/**
	 * Created lazily on first use. Every caller then gets the same instance.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}
	
	/**
	 * Each request gets its own progress handler, which its ResponseCallback dismisses.
	 */
	private ProgressHandler showProgress(Context context, String requestTag, Action action, boolean progressShow){
		ProgressHandler progressDialog = new ProgressHandler(context, requestTag, action, progressShow);
		// 4097 shows the progress, 4098 dismisses it
		progressDialog.obtainMessage(4097).sendToTarget();
		return progressDialog;
	}
	
	public void get(Context context, String url, Handler handler, String requestTag, int msgTag, Map<String, String> params, boolean progressShow, Action action) {
		// The request carries requestTag as its OkHttp tag, the same value that is given to the
		// ProgressHandler.
		Request request = new Request.Builder().get().url(buildUrl(url, params)).tag(requestTag).build();
		// Shown before enqueue, and handed to the callback that dismisses it.
		ProgressHandler progress = null;
		if(progressShow){
			progress = this.showProgress(context, requestTag, action, true);
		}
		HttpManager.client.newCall(request).enqueue(new ResponseCallback(handler, msgTag, progress));
	}

	public void post(Context context, String url, Handler handler, String requestTag, int msgTag, Map<String, Object> params, boolean progressShow, Action action) {
		// params is serialized by JsonResponseParser.toJson and sent as an application/json body.
		// Unlike get, this method adds no query string to the URL.
		RequestBody body = RequestBody.create(jsonType, JsonResponseParser.toJson(params));
		Request request = new Request.Builder().post(body).url(url).tag(requestTag).build();
		ProgressHandler progress = null;
		if(progressShow){
			progress = this.showProgress(context, requestTag, action, true);
		}
		HttpManager.client.newCall(request).enqueue(new ResponseCallback(handler, msgTag, progress));
	}

	public void upload(final Context context, String url, Handler handler, String requestTag, int msgTag, boolean progressShow, Action action, String filename, Bitmap bitmap) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		// compressToStream runs first because it also adds the length part to builder, so the form
		// lists length before image.
		InputStream in = compressToStream(bitmap, builder);
		StreamRequestBody streamRequestBody = new StreamRequestBody(this, in);
		RequestBody body = builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"image\"; filename=\"" + filename + "\""), streamRequestBody).build();
		Request request = new Request.Builder().post(body).url(url).tag(requestTag).build();
		ProgressHandler progress = null;
		if(progressShow){
			progress = this.showProgress(context, requestTag, action, true);
		}
		HttpManager.client.newCall(request).enqueue(new ResponseCallback(handler, msgTag, progress));
	}

	/**
	 * Example: url "/p" with {q: "a b", n: "1"} gives "/p?q=a+b&n=1", in the map's iteration
	 * order. Keys are appended as they are and only values are encoded. An empty but non-null map
	 * leaves a trailing "?", and a null map leaves url unchanged.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		if (params != null) {
			try {
				url += "?";
				boolean first = true;
				for (String key : params.keySet()) {
					if (first) {
						url = url + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
						first = false;
					} else {
						url = url + "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		return url;
	}

	// Compresses the bitmap as JPEG until it is at most about 1 MB and adds its length as a form part
	private static InputStream compressToStream(Bitmap bitmap, MultipartBuilder builder) {
		ByteArrayOutputStream outputStream = null;
		InputStream inputStream = null;
		if(bitmap != null){
			try {
				outputStream = new ByteArrayOutputStream();
				int quality = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
				// The check divides by 1024 twice with integer division, so the loop stops once
				// the JPEG is under 1,049,600 bytes. Example: 1,100,000 bytes is 1074 KB, so
				// quality drops from 100 to 90 and the bitmap is compressed again from scratch
				// after reset.
				while (outputStream.toByteArray().length / 1024 > 1024) {
					outputStream.reset();
					quality -= 10;
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
				}
				byte[] data = outputStream.toByteArray();
				// The stream wraps the final bytes and is read later, when the request body is
				// written.
				inputStream = new BufferedInputStream(new ByteArrayInputStream(data));
				try {
					builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"length\""), RequestBody.create(textType, String.valueOf(data.length)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(outputStream != null){
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Null when bitmap is null or when compression throws before the stream is built.
		return inputStream;
	}

	/**
	 * Holds the caller's handler and message code plus the progress handler for one request. The
	 * progress field is cleared after dismissal, so each callback dismisses it at most once.
	 */
	private class ResponseCallback implements Callback {
		private Handler handler;
		private int what;
		private ProgressHandler progressDialog;

		public ResponseCallback(Handler handler, int what, ProgressHandler progressDialog) {
			this.handler = handler;
			this.what = what;
			this.progressDialog = progressDialog;
		}

		@Override
		public void onFailure(Request request, IOException exception) {
			String errorMsg = "访问出错，请重试~";
			boolean needFinish = false;
			if (exception.getCause() instanceof SocketTimeoutException) {
				errorMsg = "访问超时，请重试~";
			}
			// When the cause is a SocketException with the message "Socket closed", needFinish is
			// set. Progress is still dismissed, but no error message is posted.
			if(exception.getCause() instanceof SocketException && exception.getMessage().equals("Socket closed")){
				needFinish = true;
			}
			if(progressDialog != null){
				progressDialog.obtainMessage(4098).sendToTarget();
				progressDialog = null;
			}
			if(handler != null && !needFinish){
				// 15658734 carries the error message
				handler.obtainMessage(15658734, errorMsg).sendToTarget();
			}
		}

		@Override
		public void onResponse(Response response) throws IOException {
			// The body is read fully into memory, which also closes it. A read that fails is
			// reported as a failed request.
			String body;
			try {
				body = response.body().string();
			} catch (IOException e) {
				onFailure(response.request(), e);
				return;
			}
			JSONObject json = null;
			try {
				// A body that is not valid JSON leaves json null. Handlers receive null under the
				// normal msgTag and must accept it.
				json = new JSONObject(body);
			} catch (JSONException e) {
				
			}
			// The dismiss message is sent before the result message.
			if(progressDialog != null){
				progressDialog.obtainMessage(4098).sendToTarget();
				progressDialog = null;
			}
			if(handler != null){
				// msgTag becomes the message's what code, and the JSONObject, or null, becomes its
				// obj.
				handler.obtainMessage(this.what, json).sendToTarget();
			}
		}

	}
}
