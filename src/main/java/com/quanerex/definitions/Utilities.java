/*
 * Holds static helpers shared by the definition parsers and app screens. These are a blocking HTTP
 * GET that returns trimmed text, stream-to-string conversion, public IP and country lookups, a
 * network check, an analytics event logger, a fire-and-forget JSON POST, and a toast. The network
 * calls block the calling thread, except for the OkHttp POST, which is queued and returns at once.
 */
package com.quanerex.definitions;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanerex.scrabble.util.toast.DefaultToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utilities {
	private static final String TAG = "CW_Utils";
	
	/**
	 * Returns null for a null stream or when reading fails (the error is logged). Otherwise every
	 * line, including the last, ends with "\n". The reader is closed in every path where it was
	 * opened.
	 */
	public static String convertStreamToString(InputStream is) {
        String line = null;
        String result = null;
        BufferedReader rd = null;
        
        if (is == null) {
        	Log.e(TAG, "Unable to convert to string, input stream is null");
        	return null;
        }
        
        try {
        	rd = new BufferedReader(new InputStreamReader(is), 4096);
        	StringBuilder sb = new StringBuilder();
	        while ((line = rd.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	        result = sb.toString();
		} catch (IOException e) {
			Log.e(TAG, "Error occurred when converting stream to string", e);
		} finally {
	        if (rd != null) {
		        try {
		            rd.close();
		        } catch (IOException e) {
		            Log.e(TAG, "Error closing input stream reader", e);
		        }
	        }
        }
        
        return result;
    }

	/**
	 * A null charset makes the other overload use the platform default charset.
	 */
	public static String executeHttpGetAndTrim(String uri) throws Exception {
		return executeHttpGetAndTrim(uri,null);
	}

	/**
	 * Connection and read exceptions are not caught and reach the caller. Only the reader close is
	 * guarded.
	 */
	public static String executeHttpGetAndTrim(String uri,String charset) throws Exception {

		BufferedReader br = null;
		StringBuilder data = new StringBuilder();
		try {
			URL url = new URL(uri);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0) Chrome/59.0.3071.125");
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			InputStream stream = connection.getInputStream();

			if(charset!=null)
				br = new BufferedReader(new InputStreamReader(stream,charset));
			else
				br = new BufferedReader(new InputStreamReader(stream));

			String strTemp = "";
			while (null != (strTemp = br.readLine())) {
				// Lines are joined with the system line separator, and the final trim removes the
				// trailing one. For example, the lines "a" and "b" give "a", a separator, then
				// "b".
				data.append(strTemp).append(System.getProperty("line.separator"));
			}
		} finally {
			if(br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String result = data.toString().trim();
		return result;
	}

	/**
	 * Returns the first line of the reply, or the exception's message when the request fails.
	 */
	public static String getIp() {
		BufferedReader in = null;
		try {
			URL website = new URL("http://api.ipify.org");
			URLConnection connection = website.openConnection();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String response = in.readLine();
			in.close();
			return response;
		} catch (Exception e) {
			Log.e("Get IP", "Exception while getting IP:" + e.getMessage());
			return e.getMessage();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses the single JSON reply line into a string map and returns "cntry:" followed by the
	 * countryCode and query values. A missing key prints as "null". Any exception, including a
	 * parse error, falls back to getIp().
	 */
	public static String getIpAndCountryCode() {
		BufferedReader in = null;
		try {
			URL website = new URL("http://ip-api.com/json/");
			URLConnection connection = website.openConnection();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String response = in.readLine();
			in.close();

			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			Map<String, String> myMap = gson.fromJson(response, type);

			Log.d("CW_Utils","ip-api: " + response);
			String result = String.format("cntry:%s %s", myMap.get("countryCode"), myMap.get("query"));
			return result;
		} catch (Exception e) {
			Log.e("Get IP", "Exception while getting IP+country:" + e.getMessage());
			return getIp();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns false when there is no active network, and otherwise returns whatever that network
	 * reports through isAvailable().
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager  = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo!=null)
			return  networkInfo.isAvailable();
		return false;
	}

	/**
	 * Logs a SELECT_CONTENT event carrying the given item id, item name and content type.
	 */
	public static void logFirebaseButtonEvent(FirebaseAnalytics firebaseAnalytics, String id,
											  String itemName, String contentType){

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	}

	/**
	 * Creates a new client for each call and queues the request, so this returns before any
	 * response arrives.
	 */
	public static void okHttpPostJsonAsync(String url, String jsonString) {

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(JSON, jsonString);
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();

		client.newCall(request).enqueue(new Callback() {
			// A transport failure is only printed.
			@Override public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx status throws inside the callback on the OkHttp thread, and the caller
				// never sees it.
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
			}
		});
	}

	/**
	 * Shows the resource string for 3.5 seconds using the orange style of DefaultToast.
	 */
	public static void toast(int resId, Activity activity){
		final int DISPLAY_TIME_MS = 3500;
		DefaultToast.makeText(activity,
				activity.getResources().getString(resId),
				DISPLAY_TIME_MS,
				DefaultToast.ColorType.ORANGE).show();
	}




}
