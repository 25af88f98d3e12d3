package app.definitions;

import android.content.Context;
import android.preference.PreferenceManager;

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

    /**
     * The list set in the preference "def_servers_" + language (one entry a line), or null, which
     * makes the fetcher use its own sources.
     */
    public static ServerList fromPreferences(Context context, String language)
    {
        String lines = PreferenceManager.getDefaultSharedPreferences(context).getString("def_servers_" + language, "");
        return lines.isEmpty() ? null : new ServerList(lines.split("\n"));
    }

}
