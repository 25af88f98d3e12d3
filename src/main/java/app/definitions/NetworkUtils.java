/*
 * Static network helpers: blocking GET requests over HttpURLConnection that return the body as
 * text, public IP and country lookups that read one line from public lookup services, an
 * active-network check, a Firebase select-content event, and a fire-and-forget JSON POST. The GET
 * and lookup methods block the calling thread until a response arrives or a 9000 ms timeout
 * passes, so they belong off the Android main thread. postJson instead queues its call on one
 * OkHttp client shared through a lazily initialised holder, and its outcome only reaches the log.
 */
package app.definitions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import app.support.CrashLogger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class NetworkUtils {

    /**
     * Media type for postJson bodies; its utf-8 charset is what OkHttp uses to turn the JSON
     * string into bytes.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static String fetchUrl(String url) {
        return fetchUrlWithCharset(url, null);
    }

    /**
     * A null charset reads with the platform default. Lines are joined with the system line
     * separator and the final trim drops the trailing one, so a two-line body comes back as the
     * first line, one separator, then the second line. Any failure, checked ones included, reaches
     * the caller unwrapped.
     */
    public static String fetchUrlWithCharset(String url, String charset) {
        try {
            StringBuilder response  = new StringBuilder();
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            try {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                // Connect and read each give up after 9000 ms, and the timeout surfaces as an
                // exception thrown to the caller.
                connection.setConnectTimeout(9000);
                connection.setReadTimeout(9000);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0) Chrome/59.0.3071.125");
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // For an error status HttpURLConnection throws here, so the error body is not read
                // and the exception propagates.
                InputStream inputStream = connection.getInputStream();
                reader = charset != null ? new BufferedReader(new InputStreamReader(inputStream, charset)) : new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append(System.getProperty("line.separator"));
                }
            } finally {
                // The reader is closed and the connection dropped before either the result or an
                // exception leaves the method; a close failure is only printed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response.toString().trim();
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw in front only gives the compiler an exit path
            // while the original throwable propagates.
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the first line of the lookup service's reply is taken as the address.
     */
    public static String fetchPublicIp() {
        BufferedReader in = null;
        try {
            URL whatismyip = new URL("http://api.ipify.org");
            URLConnection connect = whatismyip.openConnection();
            connect.setConnectTimeout(9000);
            connect.setReadTimeout(9000);
            in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
            String ip = in.readLine();
            in.close();
            return ip;
        } catch (Exception e) {
            Log.e("Get IP", "Exception while getting IP:" + e.getMessage());
            return e.getMessage();
        } finally {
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
     * Parses the first reply line as a flat JSON object into a string map and formats it as
     * cntry:, the countryCode value, a space and the query value; a missing key prints as null.
     * Any exception, including a null map from an empty reply, falls back to fetchPublicIp, so a
     * caller may wait through two timed-out requests.
     */
    public static String fetchIpAndCountry() {
        BufferedReader in = null;
        try {
            URL url = new URL("http://ip-api.com/json/");
            URLConnection connect = url.openConnection();
            connect.setConnectTimeout(9000);
            connect.setReadTimeout(9000);
            in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
            String json = in.readLine();
            in.close();
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            Map<String, String> map = gson.fromJson(json, type);
            Log.d("CW_Utils", "ip-api: " + json);
            return String.format("cntry:%s %s", map.get("countryCode"), map.get("query"));
        } catch (Exception e) {
            Log.e("Get IP", "Exception while getting IP+country:" + e.getMessage());
            return fetchPublicIp();
        } finally {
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
     * True only when an active network exists and reports itself available; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Sends one SELECT_CONTENT event whose item id, item name and content type come from the three
     * strings.
     */
    public static void logSelectContent(FirebaseAnalytics firebaseAnalytics, String contentId, String contentName, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Returns at once; the request runs on OkHttp's dispatcher threads and the caller never learns
     * the outcome.
     */
    public static void postJson(String url, String jsonBody) {
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonBody);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        ClientHolder.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { e.printStackTrace(); }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response so its connection goes back to the shared
                // pool; a non-2xx status is only logged, and a runtime exception while handling is
                // recorded instead of escaping on the dispatcher thread.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        Log.w("CW_Utils", "POST to " + url + " failed: " + r);
                    }
                } catch (RuntimeException e) {
                    CrashLogger.recordError(e);
                }
            }
        });
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holder class: the JVM creates the client on the first postJson call, and every later call
     * reuses it along with its connection pool.
     */
    private abstract static class ClientHolder {
        static final OkHttpClient client = new OkHttpClient();
    }
}
