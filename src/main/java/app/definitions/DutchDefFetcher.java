/*
 * Builds the Dutch lookup chain from a ServerList. "VANDALE" adds a page scraper, entries
 * containing "http" become WebDefinition templates in semicolon mode, and entries starting with
 * "!" become fixed replies. With a null list the chain stays empty, so every search returns
 * NOT_FOUND.
 */
package app.definitions;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DutchDefFetcher extends DefinitionSearch implements DefinitionSource {

   private String lookupUrl = "http://www.vandale.nl/opzoeken?pattern=%s&lang=nn";
    org.jsoup.nodes.Document page = null;

	public DutchDefFetcher(ServerList serverList)
	{
		if (serverList == null)
        {
            Log.e("NL", "No valid NL def fetcher for now");
            return;
        }

		// The checks run in order, so an entry that both contains "http" and starts with "!"
		// becomes a URL template.
		for(int i=0; i<serverList.urls.length; i++){
			if(serverList.urls[i].equals("VANDALE"))
				searchers.add(new VanDaleSource());

			else if(serverList.urls[i].contains("http"))
				searchers.add(new WebDefinition(serverList.urls[i], false));

			else if(serverList.urls[i].startsWith("!"))
				searchers.add(new WebDefinition(serverList.urls[i]));

			else
				Log.e("NL", "Invalid def_server: " + serverList.urls[i]);
		}
	}

	public class VanDaleSource extends WebDefinition{
		public VanDaleSource() {
			super();
		}

		@Override
		protected String[] fetch(String word) throws java.io.IOException
		{
			String[] result = new String[]{"", ""};
			String source = String.format(lookupUrl, word);

            try{
                org.jsoup.Connection connection = org.jsoup.Jsoup.connect(source).userAgent("Gecko");
                page = connection.get();
                // A missing element makes first() return null, and the resulting
                // NullPointerException is rethrown below as IllegalStateException; middle dots are
                // removed from the text.
                String definitionText = page.select("div#content-area span.f0f span.f0j").first().text().replace("·", "");

                // Extract base word and definition
                Pattern pattern = Pattern.compile("\\d*(.*?)\\s(.*)");
                // Leading digits are skipped, group 1 runs up to the first whitespace, and group 2
                // takes the rest.
                Matcher matcher = pattern.matcher(definitionText);

                if (matcher.find())
                {
                    result[0] = matcher.group(1);
                    // Spaces go between digits and letters, so "1huis2woning" becomes "1 huis2
                    // woning" and then "1 huis 2 woning".
                    result[1] = matcher.group(2).replaceAll("(\\d+)(\\p{L})", "$1 $2").replaceAll("([^\\s\\d])(\\d+)", "$1 $2");
                }
            }
            catch (NullPointerException npe){
                throw new IllegalStateException("VanDale definition not found", npe);
            }

            // An empty definition counts as a failure, so lookup tries the next searcher.
            if (result[1].isEmpty()){
                throw new IllegalStateException("VanDale definition not found");
            }
			return result;
		}

		
	}
}
