/*
 * Builds the English lookup chain from configuration IDs and URL templates, or from a fixed
 * default of six parsers when none are configured. The Letters4Words parser scrapes a page using
 * two fallback patterns. The first dictionary.com parser fetches its page into _doc, and the
 * second reads that same _doc without fetching, so it only works when placed after the first. Any
 * failure inside a parser, including a missing page element, moves the chain on to the next
 * parser.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class EnglishDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface {
	
	private static final String ID_DICDOTCOM2 = "DICDOTCOM2";

	private static final String ID_DICDOTCOM1 = "DICDOTCOM1";
	private static final String ID_LETTERS4WORDS = "LETTERS4WORDS";

	private String _baseUrlClassicWords = "https://wordgame.example/getDef.php?l=en&w=%s";
	
	private String _baseUrlLocal = "http://dictionary.reference.com/browse/%s";
	private String _baseUrl4words = "http://www.letters4words.com/%s.htm";
	private String _baseUrlSLeclerc = "http://host-a.example/Definition_Fetcher/getDef.php?l=en&w=%s";
	private String _baseUrlDasebasto = "http://host-b.example/Definition_Fetcher/getDef.php?l=en&w=%s";
	
	Document _doc = null;
	
	 public class Letters4WordsParser extends BaseUrlParser {
	    	@Override
			protected String[] doParse(String word) throws Exception{
	    		String[] result = {"",""};
	    		String url = String.format(_baseUrl4words,word);
	    				
	    		URL theURLToFetch = new URL(url);
	    		URLConnection uc = theURLToFetch.openConnection();
	    		 
	    		// Two page layouts are tried: the headword sits either in a span with class mt or
	    		// in a link. Group 2 is the text between the headword and the following dl list.
	    		Pattern p4 = Pattern.compile("> is a valid Scrabble word.*?</table> *<span class='mt'>(.*?)</span>(.*?) *<dl>",  Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	    		Pattern p5 = Pattern.compile("valid Scrabble word.*?</table> *<a.*?>(.*?)</a>(.*?) *<dl>",  Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	    		
	    		String brut ="";
	    		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), Charset.forName("ISO-8859-1")));
	   
	    		String line;
	    		while((line = in.readLine()) != null) {
	    			// Lines are joined without separators, so the patterns see the whole page as
	    			// one string.
	    			brut += line;  	        	}
	    		
	    		Matcher m = p4.matcher(brut);
	    		if(!m.find()) {
	    			m = p5.matcher(brut);
	    			// If this also fails, group(1) below throws IllegalStateException, which parse
	    			// catches to try the next parser.
	    			m.find();
	    		}    		
	    			String part = m.group(1);
	    			String def = m.group(2);
	    			// A definition under 9 characters is taken as a bare part of speech and
	    			// rejected, so the next parser is tried.
	    			if(def.length() < 9)
	    				throw new NullPointerException("Only partOfSpeech is provided by Letters4words. Ignore");
	    				
					result[0] = part;
					result[1] = def;
	    		return result;
			}
	    	
    }
	 
	 public class DictionaryDotComParser1 extends BaseUrlParser {
	    	@Override
			protected String[] doParse(String word) throws Exception{
		    		Connection con = Jsoup.connect(String.format(_baseUrlLocal, word));
					con = con.referrer("http://dictionary.reference.com");
					con = con.userAgent("Gecko");
			
					// The fetched page stays in the field for DictionaryDotComParser2 to read
					// later.
					_doc = con.get();

					String[] result = {"",""};
				

					String headword = _doc.select("DIV.luna-Ent H2.me").first().text();
					headword = headword.replace("·", "");

					// The part-of-speech text is bolded and placed before the first nested entry's
					// text.
					String def = "<b>" + _doc.select("DIV.luna-Ent SPAN.pg").first().text() + "</b> ";
					def += _doc.select("DIV.luna-Ent DIV.luna-Ent").first().text();
					result[1] = def;		
					result[0] = headword;
				
					return result;
			}
    }
	 
	 public class DictionaryDotComParser2 extends BaseUrlParser {
	    	@Override
		protected String[] doParse(String word) throws Exception{


				String[] result = {"",""};

				// _doc is null unless DictionaryDotComParser1 has run on this instance; in that
				// case the NullPointerException also sends the chain onward.
				String headword = _doc.select("DIV.results_content p").first().text();
				headword = headword.replace("·", "");

				String def = _doc.select("DIV.results_content").first().text();
				// Removes the headword from the block's text, leaving the rest as the definition.
				def = def.replace(headword, "");
				result[1] = def;
				result[0] = headword;	
				
				return result;

			}
	 }
	 
	public EnglishDefinitionParserChain(DefinitionServersConfiguration conf){
	    	int i = 0;
	    	if(conf != null)
	    	for(i = 0 ; i < conf._orderedArrayOfServerIdOrURL.length ; i++  ){    		
	    		if(conf._orderedArrayOfServerIdOrURL[i].equals(ID_LETTERS4WORDS))
	    			add(new Letters4WordsParser());
	    		else if(conf._orderedArrayOfServerIdOrURL[i].equals(ID_DICDOTCOM1))
	    			add(new DictionaryDotComParser1());
	    		else if(conf._orderedArrayOfServerIdOrURL[i].equals(ID_DICDOTCOM2))
	    			add(new DictionaryDotComParser2());
	    		else if(conf._orderedArrayOfServerIdOrURL[i].contains("http"))    			
	    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i], true));
	    		else if(conf._orderedArrayOfServerIdOrURL[i].startsWith("!"))    			
	    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i]));
	    		else 
	    			Log.e("EN", "Invalid def_server: " + conf._orderedArrayOfServerIdOrURL[i]);
	    	}
	    	
	    	// Reached when conf is null or no line was recognised. The order matters, because
	    	// DictionaryDotComParser2 depends on DictionaryDotComParser1 having filled _doc.
	    	if(chain.size() < 1){	    		
	    		add(new BaseUrlParser(_baseUrlClassicWords, true));
	    		add(new Letters4WordsParser());
	    		add(new BaseUrlParser(_baseUrlDasebasto, true));
	        	add(new BaseUrlParser(_baseUrlSLeclerc, true));	        	
	        	add(new DictionaryDotComParser1());
	        	add(new DictionaryDotComParser2()  );
	    	}
	    }


}
