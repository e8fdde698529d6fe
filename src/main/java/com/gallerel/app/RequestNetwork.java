/*
 * Wraps one OkHttpClient shared by every instance. A caller sets headers and params, then
 * startRequestNetwork builds and enqueues the call. OkHttp reports on its own threads, so each
 * outcome is posted through a main-looper Handler before the listener sees it. The stored header
 * and param maps stay in place for every later call on the same object until they are replaced.
 */
package com.gallerel.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one HTTP request at a time on OkHttp and answers its listener on the UI thread. Every
 * reply that arrives, whatever its status, goes to onResponse; only a request that reaches no
 * server goes to onErrorResponse.
 */
public class RequestNetwork {

	private static final OkHttpClient client = new OkHttpClient();
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private HashMap<String, Object> headers = new HashMap<>();
	private HashMap<String, Object> params = new HashMap<>();

	/**
	 * The context is not used.
	 */
	public RequestNetwork(Context context) {
	}

	public void setHeaders(HashMap<String, Object> headers) {
		this.headers = headers;
	}

	/** The params are sent as a JSON object, the body of every request but GET. */
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public void startRequestNetwork(String method, String url, final String tag, final RequestListener listener) {
		Request.Builder builder = new Request.Builder();
		try {
			// A malformed URL is reported like a connection failure and is posted rather than
			// called directly, so the listener is never invoked inside startRequestNetwork.
			builder.url(url);
		} catch (IllegalArgumentException e) {
			answerError(tag, e.getMessage(), listener);
			return;
		}
		for (Map.Entry<String, Object> header : headers.entrySet()) {
			builder.header(header.getKey(), String.valueOf(header.getValue()));
		}
		// In OkHttp a GET must carry no body. Any other method sends the params as JSON, and an
		// empty map gives "{}".
		builder.method(method, method.equals("GET") ? null : RequestBody.create(new Gson().toJson(params), JSON));
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				answerError(tag, e.getMessage(), listener);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read completely on OkHttp's thread and the response is closed before
				// the hand-off, so the listener gets plain strings.
				final String body = response.body().string();
				final HashMap<String, Object> responseHeaders = new HashMap<>();
				// One value per header name: for a repeated header, response.header keeps the last
				// value.
				for (String name : response.headers().names()) {
					responseHeaders.put(name, response.header(name));
				}
				response.close();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(tag, body, responseHeaders);
					}
				});
			}
		});
	}

	private void answerError(final String tag, final String message, final RequestListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onErrorResponse(tag, message);
			}
		});
	}

	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);

		void onErrorResponse(String tag, String message);
	}
}
