/*
 * Builds the Spanish lookup chain of WebDefinition searchers whose replies are parsed as
 * "token;baseWord;definition". With no ServerList, three fixed templates are used. Otherwise
 * entries containing "http" become templates and entries starting with "!" become fixed replies,
 * while any other entry is logged and skipped.
 */
package app.definitions;

import android.util.Log;

public class SpanishDefFetcher extends DefinitionSearch implements DefinitionSource {

    private String primaryUrl = "https://defserver.example/getDef.php?l=es&w=%s";
    private String mirrorUrl = "http://mirror-one.example/Definition_Fetcher/getDef.php?l=es&w=%s";
    private String backupUrl = "http://mirror-two.example/Definition_Fetcher/getDef.php?l=es&w=%s";
	org.jsoup.nodes.Document page = null;

	public SpanishDefFetcher(ServerList serverList)
	{

        if (serverList == null)
        {
            // The order of insertion is the order of fallback, so the primary template is tried
            // first.
            searchers.add(new WebDefinition(primaryUrl, false));
            searchers.add(new WebDefinition(backupUrl, false));
            searchers.add(new WebDefinition(mirrorUrl, false));
            return;
        }

		for (int i = 0; i < serverList.urls.length; i++)
		{
			if(serverList.urls[i].contains("http"))
				searchers.add(new WebDefinition(serverList.urls[i], false));
			else if(serverList.urls[i].startsWith("!"))
				searchers.add(new WebDefinition(serverList.urls[i]));
			else
				Log.e("ES", "Invalid def_server: " + serverList.urls[i]);
		}
	}
}
