package app.definitions;

public class ServerList
{
    /**
     * Each entry is a source keyword, a URL format containing "http", or a "!"-prefixed literal
     * reply.
     */
    public String[] urls;

    public ServerList(String[] urls)
    {
        this.urls = urls;
    }

}
