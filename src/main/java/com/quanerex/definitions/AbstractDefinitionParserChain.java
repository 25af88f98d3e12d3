/*
 * Looks up a word's definition by trying an ordered chain of parsers, most of which fetch a web
 * page and pull out a headword and definition with a pattern. The index field is a cursor shared
 * by the whole instance: iterativeParse passes the word to the parser at that position and
 * advances the cursor. When a parser throws, BaseUrlParser.parse calls iterativeParse again, so
 * the next parser gets a turn. Past the last parser the result is the word with NOT_FOUND.
 * Subclasses fill the chain through add.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class AbstractDefinitionParserChain implements DefFetcherInterface {
	public static final String NOT_FOUND = "NOT_FOUND";
	public static final int TIMEOUT = 9000;
	Document _doc = null;
	protected ArrayList<UrlParser> chain = new ArrayList<>();
	private int index = 0 ; 

	
	public interface UrlParser{
	public String[] parse(String word, AbstractDefinitionParserChain instance) throws Exception;
	}
	
	public class BaseUrlParser implements UrlParser{
		String _baseUrl ;
		boolean _useOldSpaceDelimiter;
		
		String _errorMessage = null;
		public BaseUrlParser(String baseUrl, boolean useOldSpaceDelimiter){		
			_baseUrl = baseUrl;		
			_useOldSpaceDelimiter = useOldSpaceDelimiter;
		}
		
		public BaseUrlParser(String errorMessage){		
			_errorMessage = errorMessage;
		}
		
		public BaseUrlParser(){						
		}
		protected String[] doParse(String word) throws Exception{
			return doParseGenericSLC(word, _baseUrl, _useOldSpaceDelimiter);
		}

		@Override
		public String[] parse(String word, AbstractDefinitionParserChain instance) throws Exception{
			try{
				if(null != _errorMessage)
					return new String[] {word, _errorMessage.substring(1, _errorMessage.length()) };
				return doParse(word);
			}catch(Exception e){
				e.printStackTrace();
				Log.e("SEARCHING_DEF", "Exception while asking element " + index + " : " + e.toString());
				return instance.iterativeParse(word);
			}			 
		}
		
		protected String[] doParseGenericSLC(String word, String url, boolean useOldSpaceDelimiter) throws Exception{
			String[] result = {"",""};					
			Pattern p;
			
			if(useOldSpaceDelimiter)
				p = Pattern.compile("(\\p{Lu}+)\\s*(.*)");
			else
				p = Pattern.compile("[\\wñÑ]+;(.*?);(.*)");
			
			// Uppercases the word and percent-encodes Ñ as its UTF-8 bytes. The request gets half
			// of TIMEOUT, which is 4500 ms.
			String brut = Jsoup.connect(String.format(url,word.toUpperCase(Locale.ENGLISH).replaceAll("Ñ", "%C3%91"))).timeout(TIMEOUT / 2).get().text();
			Matcher m = p.matcher(brut); 
			if(m.find()){  		
				result[0] = m.group(1);
        		result[1] = m.group(2).replace('\u0096', '-').replaceAll("<.?br>", "\n");
        		return result;       	
        	}else {
        		Log.d("WEB_DEF", url + " !NOT FOUND!");
        		// Throwing null raises a NullPointerException, which parse catches so the chain
        		// moves on to the next parser.
        		throw null;        		
        	}        	
        	
		}
	}
	

	
	/**
	 * String[0] is the exact word
	 * String[1] is the definition
	 */ 
	@Override
	public String[] getDefinition(String word) throws Exception{
		String[] asked = {word.toLowerCase(), ""	};
		String[] results = iterativeParse(asked[0]);
		// An empty header, as when a parser matched nothing, falls back to the lowercased input.
		if(results[0].equals(""))
			results[0] = asked[0]; //if parser couldn't interpret the header
		return results;
	}
	
	public   String[] iterativeParse(String word) throws Exception{

		String[] result;
		if(index == chain.size())	{
			result = new String[] { word, NOT_FOUND };
		}else{
			result = chain.get(index ++).parse(word,this);
		}		
		return result;		
	}
	
	public void add(UrlParser existing){
		chain.add(existing);
	}
}
