/*
 * Runs a word through an ordered chain of definition lookups and stops at the first one that
 * succeeds. search lower-cases the word and resets the shared searchIndex. searchNext then hands
 * the word to the searcher at that index and advances it. A WebDefinition that fails catches its
 * exception and calls back into searchNext, so fallback happens by recursion through lookup rather
 * than by a loop. Every result is a two-element array holding the base word and then the
 * definition, and {word, "NOT_FOUND"} is returned once the list runs out.
 */
package app.definitions;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DefinitionSource which searches several sources for an
 * available definition for a word.
 * Subclasses are responsible for supplying the sources to search.
 */
public abstract class DefinitionSearch implements DefinitionSource
{
	public interface Searcher
	{
		/**
		 * Returns {baseWord, definition}; WebDefinition hands the word back to def.searchNext on
		 * failure so the chain continues.
		 */
		String[] lookup(String word, DefinitionSearch def);

	}

	public class WebDefinition implements Searcher
	{
		String urlFormat;
		boolean upperCase;
		/**
		 * When non-null, lookup skips the network and returns this text without its first
		 * character.
		 */
		String literalResult = null;

		public WebDefinition()
		{
		}

		public WebDefinition(String urlFormat, boolean upperCase)
		{
			this.urlFormat = urlFormat;
			this.upperCase = upperCase;
		}

		public WebDefinition(String s)
		{
			this.literalResult = s;
		}

		@Override
		public String[] lookup(String word, DefinitionSearch def)
		{
			try
			{
				if (literalResult != null)
					return new String[] {word, literalResult.substring(1,literalResult.length())};
				return fetch(word);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("SEARCHING_DEF", "Exception while asking element " + searchIndex + " : " + e.toString());
			}
			// Reached only after an exception, and it moves on to the next searcher.
			return def.searchNext(word);
		}

		protected String[] fetch(String word) throws IOException
		{
			return fetchPage(word, this.urlFormat, this.upperCase);
		}

		protected String[] fetchPage(String word, String urlFormat, boolean upperCase) throws IOException
		{
            Pattern pattern;
            Matcher matcher;
			String[] result = new String[]{"",""};
			// The word is upper-cased with the English locale before it is formatted into the
			// template; text() flattens the page, so the regex runs over plain text, not HTML.
			String html = org.jsoup.Jsoup.connect(String.format(urlFormat, word.toUpperCase(Locale.ENGLISH).replaceAll("Ñ","%C3%91"))).timeout(4500).get().text();

			// In upper-case mode a run of capitals starts the reply; otherwise
			// "token;baseWord;definition" is expected, so "chat;chat;to talk" gives group 1 "chat"
			// and group 2 "to talk".
			if (upperCase)
				pattern = Pattern.compile("(\\p{Lu}+)\\s*(.*)");
			else
				pattern = Pattern.compile("[\\w" + '\u00F1' + '\u00D1' + "]+;(.*?);(.*)");

			matcher = pattern.matcher(html);

			if (matcher.find())
			{
				result[0]= matcher.group(1);
				result[1]= matcher.group(2).replace('\u0096','-').replaceAll("<.?br>","\n");
			}
			else
			{
				Log.d("WEB_DEF", urlFormat + " !NOT FOUND!");
                // throw null raises a NullPointerException, which lookup catches to move on.
                throw null;
			}

			return result;
		}
	}

    protected ArrayList<Searcher> searchers = new ArrayList<Searcher>();
    /**
     * Index of the next searcher to try; all searches on this instance share it, and search resets
     * it to 0.
     */
    private int searchIndex = 0;
    org.jsoup.nodes.Document document = null;

	public String[] search(String word)
	{
		word = word.toLowerCase(Locale.ROOT);
		searchIndex = 0;
		String[] searchResult = searchNext(word);

		// An empty base word falls back to the lower-cased query.
		if(searchResult[0].equals(""))
			searchResult[0] = word;

		return searchResult;
	}

    public int size()
    {
        return searchers.size();
    }

    public void addSearcher(Searcher s)
    {
        searchers.add(s);
    }

	public String[] searchNext(String word)
	{
        // Also covers an empty searcher list, which returns NOT_FOUND at once.
        if (searchIndex == searchers.size())
            return new String[] {word, "NOT_FOUND"};
        Searcher nth = searchers.get(searchIndex++);
        return nth.lookup(word, this);
	}
}
