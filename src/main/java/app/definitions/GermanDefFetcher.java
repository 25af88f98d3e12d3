/*
 * Builds the German lookup chain of GermanSource instances, each tied to one definition-server
 * base URL, with "!" entries kept as fixed replies. A GermanSource makes up to three requests:
 * first the server directly; on a miss, a grammar site to find the base form; then the server
 * again with that base form passed as parameter b. A missing match at any step throws, and lookup
 * moves on to the next searcher.
 */
package app.definitions;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GermanDefFetcher extends DefinitionSearch implements DefinitionSource {

	org.jsoup.nodes.Document page = null;
    private String baseUrl = "https://defserver.example/getDef.php";

	public GermanDefFetcher(ServerList serverList)
	{
		if (serverList == null)
        {
            searchers.add(new GermanSource(baseUrl));
            searchers.add(new GermanSource("http://mirror-two.example/Definition_Fetcher/getDef.php"));
            searchers.add(new GermanSource("http://mirror-one.example/Definition_Fetcher/getDef.php"));
            return;
        }

		for(int i=0; i<serverList.urls.length; i++){
			// "http" is tested before "!", so an entry with both becomes a GermanSource.
			if(serverList.urls[i].contains("http"))
				searchers.add(new GermanSource(serverList.urls[i]));
			else if(serverList.urls[i].startsWith("!"))
                searchers.add(new DefinitionSearch.WebDefinition(serverList.urls[i]));
			else
				Log.e("DE", "Invalid def_server: " + serverList.urls[i]);
		}
	}

    public class GermanSource extends WebDefinition
    {
        /**
         * This shadows the outer baseUrl, so each source uses only the URL it was built with.
         */
        private String baseUrl = "";

        public GermanSource(String url) {
            super();
            baseUrl = url;
        }

        @Override
        protected String[] fetch(String word)
        {
			try{
				String[] result = new String[]{"", ""};
				String baseWord;
				Pattern pattern = Pattern.compile("[\\w]+;(.*?);(.*)");
				String html;
				Matcher matcher;

				html = NetworkUtils.fetchUrl(String.format(baseUrl + "?l=de&w=%s", word));
				matcher = pattern.matcher(html);
				if (matcher.find())
				{
					result[0] = matcher.group(1);
					result[1] = matcher.group(2);
					return result;
				}

				// The word is upper-cased, and Ä, Ö and Ü are replaced with the escapes shown
				// before the query is sent.
				html = NetworkUtils.fetchUrlWithCharset(String.format("http://canoo.net/services/Controller?input=%s&service=canooNet&country=CH",
						word.toUpperCase(Locale.ENGLISH)
								.replaceAll("Ä", "%C4")
								.replaceAll("Ö","%D6")
								.replaceAll("Ü","%DC")), "ISO-8859-1"); // canoo.net is in ISO-8859-1 not UTF-8.

				// The base form is the bold text before a colon, with any " / ..." part excluded,
				// so "<strong>Haus / Häuser</strong>:" gives "Haus".
				pattern = Pattern.compile("<strong>(.*?)( */ *.*?)?</strong>:");
				matcher = pattern.matcher(html);

				if (!matcher.find())
				{
					Log.d("***DE***", "!WARN! BASEWORD NOT FOUND !WARN!");
					throw new NullPointerException();
				}

				baseWord = matcher.group(1);
				Log.d("***DE***", "## Step 2 result BASEWORD = ##" + baseWord);

				// This request passes both the original word and the found base form.
				html = NetworkUtils.fetchUrl(String.format(baseUrl + "?l=de&w=%s&b=%s", word, baseWord));
				pattern = Pattern.compile("[\\w]+;(.*?);(.*)");
				matcher = pattern.matcher(html);

				if (matcher.find())
				{
					result[0] = matcher.group(1);
					result[1] = matcher.group(2);
				} else
				{
					Log.d("***DE***", "!WARN! DEFINITION NOT FOUND !WARN!");
					throw new NullPointerException();
				}

				return result;
			}catch (Exception e){
				// Any exception other than a timeout is rethrown unchanged, while a timeout
				// becomes a NullPointerException; lookup catches either one and moves on.
				if (!(e instanceof SocketTimeoutException)) throw e;
				throw null;
			}
        }
    }

}
