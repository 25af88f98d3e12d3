/*
 * Builds the English lookup chain. A null ServerList gives a fixed order of six searchers that
 * mixes definition-server templates in capital-word mode with three page scrapers. Otherwise each
 * configured entry is mapped by keyword, by URL or by the "!" prefix. The scrapers share the outer
 * page field: DictionaryReferenceSource stores its parsed page there, and DicDotComSource reads
 * that field without fetching anything itself.
 */
package app.definitions;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnglishDefFetcher extends DefinitionSearch  implements DefinitionSource
{
    private ArrayList<Searcher> extraSources = new ArrayList<Searcher>();
    private String primaryUrl = "https://defserver.example/getDef.php?l=en&w=%s";
    private String dictionaryUrl = "http://dictionary.reference.com/browse/%s";
    private String lettersUrl = "http://www.letters4words.com/%s.htm";
    private String mirrorUrl = "http://mirror-one.example/Definition_Fetcher/getDef.php?l=en&w=%s";
    private String backupUrl = "http://mirror-two.example/Definition_Fetcher/getDef.php?l=en&w=%s";
    org.jsoup.nodes.Document page = null;
    private int index = 0;

	public EnglishDefFetcher(ServerList serverList)
	{
        if (serverList == null)
        {
            // Searchers are tried in insertion order, so the first template always goes first.
            searchers.add(new WebDefinition(primaryUrl, true));
            searchers.add(new LettersSource());
            searchers.add(new WebDefinition(backupUrl, true));
            searchers.add(new WebDefinition(mirrorUrl, true));
            searchers.add(new DictionaryReferenceSource());
            searchers.add(new DicDotComSource());
            return;
        }

		for(int i=0; i<serverList.urls.length; i++)
        {
			// The keywords are tested before "http", so they win over URL templates.
			if(serverList.urls[i].equals("LETTERS4WORDS"))
				searchers.add(new LettersSource());

            else if(serverList.urls[i].equals("DICDOTCOM1"))
                searchers.add(new DictionaryReferenceSource());

            else if(serverList.urls[i].equals("DICDOTCOM2"))
                searchers.add(new DicDotComSource());

            else if(serverList.urls[i].contains("http"))
                searchers.add(new WebDefinition(serverList.urls[i], true));

            else if(serverList.urls[i].startsWith("!"))
                searchers.add(new WebDefinition(serverList.urls[i]));

			else
				Log.e("EN", "Invalid def_server: " + serverList.urls[i]);
		}
	}

	public class DicDotComSource extends WebDefinition
	{
		public DicDotComSource() {
			super();
		}

		@Override
		protected String[] fetch(String word)
		{
			String result[] = new String[] {"",""};

			// The first paragraph's text becomes the base word, and the whole results block with
			// that text removed becomes the definition.
			String definitionText = page.select("DIV.results_content p").first().text().replace("·", "");
			result[1]= page.select("DIV.results_content").first().text().replace(definitionText, "");

			result[0] = definitionText;

			return result;
		}
	}

	public class LettersSource extends WebDefinition
	{
		public LettersSource() {
			super();
		}

		@Override
		protected String[] fetch(String word) throws IOException
		{
			String[] result = new String[]{"",""};
			String baseurl = String.format(lettersUrl, word);
			URLConnection conn = new URL(baseurl).openConnection();
			// Both timeouts are in milliseconds.
			conn.setConnectTimeout(9000);
			conn.setReadTimeout(9000);
			// p1 expects the base word in a span of class 'mt', and p2 falls back to a link; both
			// take the text up to the next <dl> as the definition.
			Pattern p1 = Pattern.compile("> is a valid Scrabble word.*?</table> *<span class='mt'>(.*?)</span>(.*?) *<dl>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Pattern p2 = Pattern.compile("valid Scrabble word.*?</table> *<a.*?>(.*?)</a>(.*?) *<dl>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher matcher;
			try(BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("ISO-8859-1")))){  // LW is provided in ISO-8859-1 not UTF-8
				String line;
				StringBuilder total = new StringBuilder();

				// readLine strips line terminators, so the lines are joined without separators,
				// e.g. "a" and "b" become "ab".
				while ((line = r.readLine()) != null)
					total.append(line);

				line = total.toString();

				matcher = p1.matcher(line);

				if(!matcher.find())
				{
					matcher = p2.matcher(line);
					// If p2 also fails, group(1) throws IllegalStateException, which lookup
					// catches.
					matcher.find();
				}

				result[0] = matcher.group(1);
				result[1] = matcher.group(2);

				// A definition of fewer than 9 characters is treated as a part of speech only, and
				// the throw sends lookup to the next searcher.
				if(result[1].length() < 9)
					throw new NullPointerException("Only partOfSpeech is provided by Letters4words. Ignore");
			}
			return result;
		}
	}

    public class DictionaryReferenceSource extends WebDefinition
    {
        public DictionaryReferenceSource() {
            super();
        }

        @Override
        protected String[] fetch(String word) throws IOException
        {
            // Cleared first so that a failed connection leaves null here, not an older page.
            page = null;
            org.jsoup.Connection connection = org.jsoup.Jsoup.connect(String.format(dictionaryUrl, word)).referrer("http://dictionary.reference.com").userAgent("Gecko");
            page = connection.get();

            String result[] = new String[] {"",""};
            String baseWord = page.select("DIV.luna-Ent H2.me").first().text().replace("·", "");
            // The part-of-speech span is bolded and followed by the text of the first nested
            // entry.
            String definition = "<b>" + page.select("DIV.luna-Ent SPAN.pg").first().text() + "</b> "
                                + page.select("DIV.luna-Ent DIV.luna-Ent").first().text();

            result[0] = baseWord;
            result[1] = definition;
            return result;
        }
    }
}
