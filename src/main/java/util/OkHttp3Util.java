package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import tallavio.com.android.okhttpcookies.CookieJarImpl;
import tallavio.com.android.okhttpcookies.PersistentCookieStore;

/**
 * 网络请求
 * Every call is asynchronous and its listener always runs on the main thread, so it may touch
 * views. A reply with a 2xx code goes to onDownSuccess with the body text; any other code, a
 * network error or a URL OkHttp cannot read goes to onDownFailure. A JSONException thrown by
 * onDownSuccess is caught and printed.
 */
public class OkHttp3Util {

	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Shared by the plain calls; it keeps no cookies.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * Used by the calls that take a Context: same pool and timeouts, plus the cookies kept in the
	 * SharedPreferences "cookieStore" of that Context's application.
	 */
	private static OkHttpClient getCookieClient(Context context) {
		return CLIENT.newBuilder()
				.cookieJar(new CookieJarImpl(new PersistentCookieStore(context)))
				.build();
	}

	/**
	 * POSTs the form without cookies.
	 */
	public static void postJson(FormBody formBody, String url, OnPostDownListener listener) {
		Request request = buildRequest(url, formBody, listener);
		if (request != null) {
			enqueue(CLIENT, request, listener);
		}
	}

	/**
	 * POSTs the form with the stored session cookies, and stores the ones the reply sets (logon,
	 * register, matchAll).
	 */
	public static void postJsonLogin(FormBody formBody, String url, Context context, OnPostDownListener listener) {
		Request request = buildRequest(url, formBody, listener);
		if (request != null) {
			enqueue(getCookieClient(context), request, listener);
		}
	}

	/**
	 * GETs url without cookies.
	 */
	public static void getJson(String url, OnPostDownListener listener) {
		Request request = buildRequest(url, null, listener);
		if (request != null) {
			enqueue(CLIENT, request, listener);
		}
	}

	/**
	 * POSTs the file as multipart/form-data: one part named "file" with the file's name and type
	 * application/octet-stream, sent with the stored session cookies.
	 */
	public static void uploadFile(Context context, File file, String url, OnPostDownListener listener) {
		RequestBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file))
				.build();
		Request request = buildRequest(url, body, listener);
		if (request != null) {
			enqueue(getCookieClient(context), request, listener);
		}
	}

	/**
	 * A POST when body is given, a GET otherwise. Null (after posting onDownFailure) when url is
	 * not an http(s) URL.
	 */
	private static Request buildRequest(String url, RequestBody body, OnPostDownListener listener) {
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			MLog.e("not an http url: " + url);
			postFailure(listener);
			return null;
		}
		Request.Builder builder = new Request.Builder().url(httpUrl);
		if (body != null) {
			builder.post(body);
		}
		return builder.build();
	}

	private static void enqueue(OkHttpClient client, Request request, final OnPostDownListener listener) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				postFailure(listener);
			}

			@Override
			public void onResponse(Call call, Response response) {
				final String json;
				try {
					ResponseBody body = response.body();
					if (!response.isSuccessful() || body == null) {
						postFailure(listener);
						return;
					}
					json = body.string();
				} catch (IOException e) {
					e.printStackTrace();
					postFailure(listener);
					return;
				} finally {
					response.close();
				}
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onDownSuccess(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private static void postFailure(final OnPostDownListener listener) {
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownFailure();
			}
		});
	}

	public interface OnPostDownListener {
		void onDownSuccess(String json) throws JSONException;

		void onDownFailure();
	}
}
