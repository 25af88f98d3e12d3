/*
 * Builds the French lookup chain from configuration lines, defaulting to the classic-words server
 * followed by the Savoie parser. The Savoie parser posts the word as a form field. It then scans
 * the UTF-8 reply line by line for the first centred table cell that holds an uppercase headword.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

public class FrenchDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface{
	
	private static final String ID_SAVOIE = "SAVOIE";
	private String _baseUrlClassicWords = "https://wordgame.example/getDef.php?l=fr&w=%s";
	private String _baseUrlJeanPierre = "http://host-c.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
	private String _baseUrlDasebasto2 = "http://host-d.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
	private static final String _baseUrlSavoie = "http://t.crds.fr/nomes/tirage.php";
	/**
	 * Group 1 is the first uppercase word, and any further ", WORD" forms are skipped. Group 2
	 * lazily takes what follows, up to an optional </b>, an optional <br> and then </td>. For
	 * example, "<td align=center><b>CHAT, CHATS</b></td>" gives "CHAT" and an empty definition.
	 */
	private static final String DEF_FR_PATTERN = "<td[^>]*?align=center[^>]*?>" + 
    		"(?:<b>)?(\\p{Lu}+)(?:, \\p{Lu}+)*\\s*(.*?)(</b>)?(<br>)?</td>" ; //<td align='center'>EPOXYDES<br>p. e. de <b>EPOXYDE</b><br>
	
	Document _doc = null;

		
	public class ScrabbleSavoieParser_NoSoup extends BaseUrlParser{
		@Override
		protected String[] doParse(String word) throws Exception{
			String[] result = {"",""};
			result[0] = word;
			// Builds the form body "Choix=<word>" with each side URL-encoded; enabling output
			// makes the connection send it as a POST.
			String data = URLEncoder.encode("Choix", "UTF-8") + "=" + URLEncoder.encode(word, "UTF-8");
			// send data
	        URL url = new URL(_baseUrlSavoie);
	        URLConnection conn = url.openConnection();
	        conn.setDoOutput(true);
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write(data);
	        wr.flush();
	        Pattern defPattern = Pattern.compile(DEF_FR_PATTERN);
	    	BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("UTF-8")));
	    	String line;
	    	while((line = in.readLine()) != null) {
	    		Matcher defMatcher = defPattern.matcher(line);
				// Only the first matching line is used, and the rest of the response is not read.
				if(defMatcher.find()){           		
	           		result[0] = defMatcher.group(1);
	        		result[1] = defMatcher.group(2).replace('\u0096', '-').replaceAll("<.?br>", "\n");
	        		return result;
	        	}
	    	}
	    	wr.close();
    		in.close();
    		Log.d("WEB_DEF",  _baseUrlSavoie + " !NOT FOUND!");
    		// No line matched, so the NullPointerException from throw null makes parse try the
    		// next parser.
    		throw null;    
		}
	}
	
	public FrenchDefinitionParserChain(DefinitionServersConfiguration conf){
    	int i = 0;
    	if(conf != null)
    	for(i = 0 ; i < conf._orderedArrayOfServerIdOrURL.length ; i++  ){    		
    		if(conf._orderedArrayOfServerIdOrURL[i].equals(ID_SAVOIE))
    			add(new ScrabbleSavoieParser_NoSoup());
    		else if(conf._orderedArrayOfServerIdOrURL[i].contains("http"))    			
    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i], true));
    		else if(conf._orderedArrayOfServerIdOrURL[i].startsWith("!"))    			
    			add(new BaseUrlParser(conf._orderedArrayOfServerIdOrURL[i]));
    		else 
    			Log.e("FR", "Invalid def_server: " + conf._orderedArrayOfServerIdOrURL[i]);
    	}
    	
    	if(chain.size() < 1){    		
    		add(new BaseUrlParser(_baseUrlClassicWords, true));
    		add(new ScrabbleSavoieParser_NoSoup());
    	}
    }

}
