package app.http;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.jsoup.nodes.f;

/**
 * A Connection fetches content from the web and parses it into a document.
 */
public interface Connection {

    /**
     * HTTP request method
     */
    enum Method {
        /**
         * Only POST, PUT and PATCH are built with hasBody true, so code checking hasBody treats
         * GET and DELETE as having no request body. A new constant must choose this flag
         * explicitly.
         */
        GET(false),
        POST(true),
        PUT(true),
        DELETE(false),
        PATCH(true);

        /**
         * Final and set once per constant, so hasBody never changes at run time.
         */
        private final boolean hasBody;

        Method(boolean hasBody) {
            this.hasBody = hasBody;
        }

        /**
         * Check if this HTTP method has/needs a request body
         *
         * @return if body needed
         */
        public final boolean hasBody() {
            return hasBody;
        }
    }

    /**
     * Fetches and parses the document.
     *
     * @return the parsed document
     */
    f get() ;

    /**
     * Common methods for Requests and Responses
     */
    interface Base {
        /**
         * Get the URL
         *
         * @return URL
         */
        URL getUrl();

        /**
         * Get the request method
         *
         * @return method
         */
        Method getMethod();

        /**
         * Get the headers.
         *
         * @return headers
         */
        Map getHeaders();

        /**
         * Add a header.
         *
         * @param name  name of the header
         * @param value value of the header
         * @return this, to chain
         */
        Base addHeader(String name, String value);

        /**
         * Get the cookies.
         *
         * @return cookies
         */
        Map getCookies();

        /**
         * Add a cookie.
         *
         * @param name  name of cookie
         * @param value value of cookie
         * @return this, for chaining
         */
        Base addCookie(String name, String value);

        /**
         * Sets the request URL.
         *
         * @param url new URL
         * @return this, for chaining
         */
        Base setUrl(URL url);

        /**
         * Sets the request method.
         *
         * @param method new request method
         * @return this, for chaining
         */
        Base setMethod(Method method);
    }

    /**
     * Configuration options for a Request.
     */
    interface Request2 extends Base {
        /**
         * Get the timeout (milliseconds).
         *
         * @return the timeout in milliseconds
         */
        int timeout();

        /**
         * Set the timeout (in milliseconds).
         *
         * @param millis number of milliseconds to wait
         * @return this, for chaining
         */
        Request2 setTimeout(int millis);

        /**
         * Get the current followredirects configuration.
         *
         * @return true if followredirects is enabled.
         */
        boolean isFollowRedirects();

        /**
         * Configures the connection to (not) follow server redirects.
         */
        void setFollowRedirects(boolean followRedirects);

        /**
         * Get the current ignore http errors configuration.
         *
         * @return true if errors will be ignored
         */
        boolean isIgnoreHttpErrors();

        /**
         * Gets the current ignore content type configuration
         *
         * @return true if invalid content-types will be ignored, false otherwise
         */
        boolean isIgnoreContentType();

        /**
         * Get the request data.
         *
         * @return request data
         */
        Collection getData();

        /**
         * Get the request body.
         *
         * @return request body
         */
        String getRequestData();

        /**
         * Specify the parser to use when parsing the document.
         *
         * @param parser parser to use.
         * @return this, to chain
         */
        Request2 setParser(org.jsoup.parser.f parser);

        /**
         * Get the parser to use when parsing the document.
         *
         * @return the configured parser
         */
        org.jsoup.parser.f getParser();

        /**
         * Get the max body size used in parsing.
         *
         * @return the current max body size setting
         */
        int getMaxBodySize();


        /**
         * Check whether compression is allowed
         *
         * @return true if allowed to compress, false otherwise
         */
        boolean isAllowCompress();
    }

    /**
     * Response-side view that shares URL, method, headers and cookies with the request through
     * Base. parse yields the same document type that Connection.get returns.
     */
    interface Response2 extends Base {

        /**
         * Parses the response into a document.
         *
         * @return the parsed document
         */
        f parse();


    }

    /**
     * Set the request user-agent header.
     *
     * @param userAgent user-agent to use
     * @return this Connection, for chaining
     */
    Connection setUserAgent(String userAgent);

    /**
     * Set the request referrer header.
     *
     * @param referrer referring URL
     * @return this Connection, for chaining
     */
    Connection setReferrer(String referrer);

    /**
     * Configures whether HTTP errors are ignored.
     *
     * @param ignoreHttpErrors true if HTTP errors should be ignored
     * @return this, for chaining
     */
    Connection setIgnoreHttpErrors(boolean ignoreHttpErrors);

    /**
     * Set the timeout.
     *
     * @param millis number of milliseconds to wait
     * @return this Connection, for chaining
     */
    Connection setTimeout(int millis);

    /**
     * Set the URL to fetch.
     *
     * @param url the URL
     * @return this Connection, for chaining
     */
    Connection setUrlString(String url);
}
