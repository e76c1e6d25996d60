/*
 * Sends HTTP requests whose target is a string resource picked by request code: either a full URL
 * or a path appended to the host. Each request can show a loading dialog, runs HttpURLConnection
 * on a new thread, turns the reply into a String or a Gson-parsed object, and posts the outcome to
 * the main looper, where the listener gets success or error. Headers added through addHeader apply
 * to every later request from the same instance. A transport failure reports a string resource id
 * as its error code, while an HTTP status of 300 or more reports the status itself.
 */
package com.veltania.yasi.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veltania.yasi.R;
import com.veltania.yasi.util.ComUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hy.frame.http.IMyHttpListener;
import com.hy.frame.http.MyAjaxParams;
import com.hy.frame.util.HyUtil;
import com.hy.frame.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：地址为 API_HOST + 请求码对应的字符串，在子线程请求，主线程回调
 */
public class MyHttpClient {

	/**
	 * Default connect and read timeout in milliseconds, used when the constructor gets null.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Fixed multipart separator, written before every part and, with a trailing "--", as the
	 * closing marker.
	 */
	private static final String BOUNDARY = "----MyHttpClientBoundary";

	private Context context;
	private IMyHttpListener listener;
	private String host;
	private String charset;
	private String userAgent;
	private int timeout;
	/**
	 * LinkedHashMap keeps insertion order, so headers go out in the order added; adding a key
	 * again replaces its value.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private boolean showDialog;
	private String loadingMsg;
	/**
	 * Created on the first request that shows a dialog, then reused and dismissed in deliver.
	 */
	private LoadingDialog dlg;
	/**
	 * Bound to the main looper so listener callbacks run on the UI thread even though the request
	 * itself runs on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyHttpClient(Context context, IMyHttpListener listener) {
		// Uses the API_HOST string resource as host, UTF-8, no user agent and the default timeout.
		this(context, listener, context.getString(R.string.API_HOST), null, null, null);
	}

	/**
	 * @param charset 为空时用UTF-8
	 * @param timeout 毫秒，为空时用默认值
	 */
	public MyHttpClient(Context context, IMyHttpListener listener, String host, String charset,
			String userAgent, Integer timeout) {
		this.context = context;
		this.listener = listener;
		this.host = host;
		this.charset = charset == null ? "UTF-8" : charset;
		this.userAgent = userAgent;
		this.timeout = timeout == null ? TIMEOUT : timeout;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * Stores the text for dialogs shown later and also updates the dialog already created, if
	 * there is one.
	 */
	public void updateLoadingMsg(String msg) {
		loadingMsg = msg;
		if (dlg != null) {
			dlg.updateMsg(msg);
		}
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void get(int requestCode, Class<?> cls) {
		get(requestCode, null, cls, false);
	}

	public void get(int requestCode, MyAjaxParams params, Class<?> cls) {
		get(requestCode, params, cls, false);
	}

	/**
	 * With list true the reply is parsed as a List of cls rather than a single cls.
	 */
	public void get(int requestCode, MyAjaxParams params, Class<?> cls, boolean list) {
		request("GET", requestCode, params, cls, list);
	}

	/**
	 * POST parses a single object; no list variant exists for it.
	 */
	public void post(int requestCode, MyAjaxParams params, Class<?> cls) {
		request("POST", requestCode, params, cls, false);
	}

	private void request(final String method, final int requestCode, final MyAjaxParams params,
			final Class<?> cls, final boolean list) {
		// The dialog is shown only when the context is an Activity that is not finishing; an
		// application context skips it.
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			if (dlg == null) {
				dlg = new LoadingDialog(context);
			}
			if (loadingMsg != null) {
				dlg.updateMsg(loadingMsg);
			}
			dlg.show();
		}
		// The request code is a string resource id: a value starting with "http" is used as it is,
		// otherwise it joins the host with one slash added when the host lacks one, so host
		// "h/api" and path "x" give "h/api/x".
		String path = context.getString(requestCode);
		final String url = path.startsWith("http") ? path : host + (host.endsWith("/") ? "" : "/") + path;
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				int errorCode = 0;
				int flag = 0;
				String msg = null;
				try {
					// No network is reported the same way as an unresolvable host, so both reach
					// the API_FLAG_NET_FAIL branch.
					if (!ComUtil.isNetworkConnected(context)) {
						throw new UnknownHostException();
					}
					HttpURLConnection conn = connect(method, url, params);
					int code = conn.getResponseCode();
					// Statuses of 400 and up read the error stream, which may be null; a null
					// stream gives an empty body.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = in == null ? "" : new String(readAll(in), charset);
					conn.disconnect();
					// Any status of 300 or more is an error: the status becomes the error code and
					// the message comes from the body's JSON "message" field, or is null.
					if (code >= 300) {
						errorCode = code;
						msg = getMessage(body);
					} else if (cls == String.class) {
						result = body;
					} else if (HyUtil.isEmpty(body.trim())) {
						flag = R.string.API_FLAG_NO_RESPONSE;
					} else {
						// TypeToken builds List<cls> at runtime so Gson knows the element type;
						// with cls ScheduleResult and list true the result is a List of
						// ScheduleResult.
						Type type = list ? TypeToken.getParameterized(List.class, cls).getType() : cls;
						result = new Gson().fromJson(body, type);
					}
				} catch (UnknownHostException e) {
					// UnknownHostException, SocketTimeoutException and ConnectException are
					// subclasses of IOException, so their catches must come before the IOException
					// one or they would be unreachable and fail to compile.
					flag = R.string.API_FLAG_NET_FAIL;
				} catch (SocketTimeoutException e) {
					flag = R.string.API_FLAG_CON_TIMEOUT;
				} catch (ConnectException e) {
					flag = R.string.API_FLAG_CON_EXCEPTION;
				} catch (IOException e) {
					flag = R.string.API_FLAG_CON_BROKEN;
				} catch (JsonParseException e) {
					flag = R.string.API_FLAG_ANALYSIS_ERROR;
				}
				// 传输错误以 R.string.API_FLAG_* 为错误码，对应文字为信息
				if (flag != 0) {
					errorCode = flag;
					msg = context.getString(flag);
				}
				// errorCode 0 means success; on errors result stays null.
				deliver(requestCode, errorCode, result, msg);
			}
		}.start();
	}

	/**
	 * GET appends the encoded parameters to the URL, using "&" when it already has a query; POST
	 * writes them as a form body, or as multipart when any file parameter exists. Every header is
	 * set before the body stream is opened, because opening that stream starts the request.
	 */
	private HttpURLConnection connect(String method, String url, MyAjaxParams params) throws IOException {
		boolean hasFile = params != null && !params.getFileParams().isEmpty();
		String query = params == null ? "" : encode(params.getUrlParams());
		if (method.equals("GET") && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (userAgent != null) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// Custom headers are applied after the constructor's User-Agent, so a User-Agent added
		// through addHeader replaces it.
		for (Map.Entry<String, String> e : headers.entrySet()) {
			conn.setRequestProperty(e.getKey(), e.getValue());
		}
		if (method.equals("POST")) {
			conn.setDoOutput(true);
			if (hasFile) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(conn.getOutputStream(), params);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes(charset));
				out.close();
			}
		}
		return conn;
	}

	/**
	 * Joins key=value pairs with "&", URL-encoding both in the client charset, with a null value
	 * sent as empty; {a: "x y", b: null} gives "a=x+y&b=".
	 */
	private String encode(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(e.getKey(), charset)).append("=")
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
		}
		return sb.toString();
	}

	/**
	 * Writes each text field and then each file as a part led by the boundary line, reads each
	 * file fully into memory, and ends with the boundary followed by "--". Text values are written
	 * without encoding.
	 */
	private void writeMultipart(OutputStream os, MyAjaxParams params) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(charset));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			out.write(readAll(new FileInputStream(e.getValue())));
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
		out.close();
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then closes it.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 服务器错误信息：{"message":"..."}，不是JSON时为空
	 */
	private static String getMessage(String body) {
		// Gson throws a RuntimeException on a body that is not JSON, and getAsString throws on a
		// value that is not a primitive; both cases fall back to null, and so does an empty body,
		// for which fromJson returns null.
		try {
			JsonObject obj = new Gson().fromJson(body, JsonObject.class);
			return obj != null && obj.has("message") ? obj.get("message").getAsString() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Runs on the main looper: the dialog is closed first, then exactly one listener method is
	 * called, chosen by whether errorCode is 0.
	 */
	private void deliver(final int requestCode, final int errorCode, final Object result, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				if (errorCode == 0) {
					listener.onRequestSuccess(requestCode, result, msg);
				} else {
					listener.onRequestError(requestCode, errorCode, msg);
				}
			}
		});
	}
}
