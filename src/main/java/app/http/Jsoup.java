/*
 * Static entry point that hands a URL string to HttpConnection.connect.
 */
package app.http;

import app.helper.HttpConnection;

public abstract class Jsoup {
    public static Connection connect(String url) {
        return HttpConnection.connect(url);
    }
}
