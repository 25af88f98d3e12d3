package app.http;

import java.io.IOException;

public class HttpStatusException extends IOException {
    private int statusCode;
    private String url;

    /**
     * Create a new HttpStatusException.
     *
     * @param message    error message
     * @param statusCode HTTP status code
     * @param url        URL
     */
    public HttpStatusException(String message, int statusCode, String url) {
        super(message);
        this.statusCode = statusCode;
        this.url = url;
    }

    @Override
    public String toString() {
        // Adds the code and URL after the message, so the text ends like ". Status=404, URL="
        // followed by the URL.
        return super.toString() + ". Status=" + statusCode + ", URL=" + this.url;
    }
}
