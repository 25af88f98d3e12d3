/*
 * Builds the Dutch lookup chain from the configuration lines, falling back to a lone Van Dale
 * parser when no line yields one. A Van Dale lookup fetches the page, takes the first headword
 * element, and splits it into a headword and a definition.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DutchDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface {
	
	private static final String ID_VANDALE = "VANDALE" ;
	
	private String _baseUrlVanDale = "http://www.vandale.nl/opzoeken?pattern=%s&lang=nn" ;	
	
	Document _doc = null;

    public class VanDaleParser extends BaseUrlParser {
    	@Override
		protected String[] doParse(String word) throws Exception{
			String[] result = {"",""};
    		String url = String.format(_baseUrlVanDale,word);
			
    		Connection con;
			try {
				con = Jsoup.connect(url);
				con = con.userAgent("Gecko");
				_doc = con.get();

				// When nothing matches, first() gives null and the NullPointerException is caught
				// below. The Dutch apology is then returned instead of the next parser being
				// tried.
				String text = _doc.select("div#content-area span.f0f span.f0j").first().text();
				text = text.replace("·", "");
				
				//\d* zorgt er bvb voor dat '1 ezel' en '1ezel' beide goed overeenkomen
				Pattern p = Pattern.compile("\\d*(.*?)\\s(.*)");
				Matcher m = p.matcher(text);
				if(m.find()) {		           		
						result[0] = m.group(1);
						// Spaces digits apart from neighbouring characters: "abc12def" becomes
						// "abc12 def" after the first replacement and "abc 12 def" after the
						// second.
						result[1] = m.group(2).replaceAll("(\\d+)(\\p{L})", "$1 $2").replaceAll("([^\\s\\d])(\\d+)", "$1 $2");
						//mc->4BC of mc<-2010 -> mc 4BC of mc <-2010
				}
			} catch (NullPointerException e) {
				result[0] = word;
				result[1] = "Sorry, er is geen definitie gevonden.";
			}

			return result;
		}
    	
    }
    
    public DutchDefinitionParserChain(DefinitionServersConfiguration conf){
    	int i = 0;
    	if(conf != null)
    	for(i = 0 ; i < conf._orderedArrayOfServerIdOrURL.length ; i++  ){    		
    		if(conf._orderedArrayOfServerIdOrURL[i].equals(ID_VANDALE))
    			add(new VanDaleParser());
    		else if(conf._orderedArrayOfServerIdOrURL[i].contains("http"))    			
    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i], false));
    		else if(conf._orderedArrayOfServerIdOrURL[i].startsWith("!"))    			
    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i]));
    		else 
    			Log.e("NL", "Invalid def_server: " + conf._orderedArrayOfServerIdOrURL[i]);
    	}
    	
    	// This is also reached when conf is null or every line was invalid.
    	if(chain.size() < 1){
    		add(new VanDaleParser());
    	}
    }

}
