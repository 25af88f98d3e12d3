package app.definitions;

import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

public class PolishDefFetcher extends DefinitionSearch implements DefinitionSource
{
    private String sjpUrl = "https://sjp.pl/%s";
    org.jsoup.nodes.Document page = null;

    public PolishDefFetcher(ServerList serverList)
    {
        if (serverList == null)
        {
            searchers.add(new SjpSource());
            return;
        }

        for(int i=0; i<serverList.urls.length; i++){
            if(serverList.urls[i].equals("SJP"))
                searchers.add(new SjpSource());
            else if(serverList.urls[i].contains("http"))
                searchers.add(new WebDefinition(serverList.urls[i], false));
            else if(serverList.urls[i].startsWith("!"))
                searchers.add(new WebDefinition(serverList.urls[i]));
            else
                Log.e("PL", "Invalid def_server: " + serverList.urls[i]);
        }



    }

    public class SjpSource extends WebDefinition
    {
        public SjpSource() {
            super();
        }

        @Override
        protected String[] fetch(String word) throws IOException {
            String result[] = new String[] {"",""};
            // The word is URL-encoded into the path, so a space becomes "+".
            String source = String.format(sjpUrl, URLEncoder.encode(word, "UTF-8"));
            try{
                // With ignoreHttpErrors(false), an error status makes get() throw, and lookup
                // catches that to move on.
                org.jsoup.Connection connection = org.jsoup.Jsoup.connect(source).userAgent("Gecko").ignoreHttpErrors(false);
                // Fetch the page
                page = connection.get();
                // If either element is missing, first() returns null, and the resulting
                // NullPointerException is rethrown as IllegalStateException.
                String baseWord = page.select("a.lc").first().text();
                // The definition paragraph is identified by a regex match on its inline style
                // attribute.
                String definitionText = page.select("p[style~=margin: *.5em 0; *font(-size)?: *medium]").first().text();

                Log.d("PL","[[Baseword]]:"+baseWord +" [[Definition]]:"+definitionText);

                result[0] = baseWord;
                result[1] =  formatDefinition(definitionText)+" (© sjp.pl)";
                return result;
            }
            catch (NullPointerException npe){
                throw new IllegalStateException("SJP definition not found", npe);
            }
        }
    }

    // Returns the first definition in the case there are several
    static String formatDefinition(String definition){
        // matches() needs the whole string to fit, so only text that starts with "1." followed by
        // whitespace gets trimmed.
        if(!definition.matches("^1\\.\\s+.*")){
            // Definition has no index
            return definition;
        }
        String withoutIndex = definition.replaceFirst("^1\\.\\s+", ""); // Strip the index '1.'
        // Limit 2 splits only at the first " 2. ", so "1. duży dom 2. budynek" gives "duży dom".
        String[] definitions = withoutIndex.split("\\s+2\\.\\s+", 2); // Select the first definition.
        return definitions[0];
    }
}
