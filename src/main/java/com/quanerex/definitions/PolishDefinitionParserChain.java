/*
 * Builds the Polish definition chain, in which the "SJP" identifier selects a parser that scrapes
 * sjp.pl, "http" entries and "!" entries become BaseUrlParser instances, and an empty result falls
 * back to the sjp.pl parser alone. The inner parser stores each fetched page in the outer _doc
 * field, so that field holds the page from the latest lookup. It then reads the base word and the
 * first meaning from that page.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.net.URLEncoder;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PolishDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface {
    Document _doc=null;

    private String _baseUrlSjp = "https://sjp.pl/%s";

    private static final String ID_SJP="SJP";

    public PolishDefinitionParserChain(DefinitionServersConfiguration defConfig){
        if (defConfig!=null) {

            for (int i=0;i<defConfig._orderedArrayOfServerIdOrURL.length;i++) {
                // The exact "SJP" match is tested first, before the "http" and "!" checks used for
                // other entries.
                if (defConfig._orderedArrayOfServerIdOrURL[i].equals(ID_SJP))
                    add(new SjpParser());
                else if (defConfig._orderedArrayOfServerIdOrURL[i].contains("http"))
                    add(new BaseUrlParser(defConfig._orderedArrayOfServerIdOrURL[i],false));
                else if (defConfig._orderedArrayOfServerIdOrURL[i].startsWith("!"))
                    add(new BaseUrlParser(defConfig._orderedArrayOfServerIdOrURL[i]));
                else
                    Log.e("PL", "Invalid def_server: " + defConfig._orderedArrayOfServerIdOrURL[i]);
            }
        }

        if(chain.size()<1){
            add(new SjpParser());
        }

    }

    public class SjpParser extends BaseUrlParser {

        public SjpParser(){
            super();
        }

        protected String[] doParse(String wordForWhichDefIsSought) throws Exception {
            String[] definition ={"",""};

            // The word is URL-encoded as UTF-8 before substitution, so Polish letters and spaces
            // are escaped.
            String finalUrl = String.format(_baseUrlSjp, URLEncoder.encode(wordForWhichDefIsSought,"UTF-8"));

            try{
                String obfuscator = "Gecko";

                // Requests are sent with the short user agent "Gecko".
                Connection connection = Jsoup.connect(finalUrl).userAgent(obfuscator);
                _doc = connection.get();

                // The base word comes from the first a.lc link. A missing element makes first()
                // return null and lands in the catch block.
                String baseWord = _doc.select("a.lc").first().text();
                // Matches a paragraph whose inline style has margin .5em 0 and either font or
                // font-size set to medium.
                String def = _doc.select("p[style~=margin: *.5em 0; *font(-size)?: *medium]").first().text();

                Log.d("PL","[[Baseword]]:"+baseWord+" [[Definition]]:"+def);


                definition[0]=baseWord;
                // Keep only the first numbered meaning
                String[] defArr = def.split("2.");
                // The "1." prefix is stripped only when a second meaning was found, so the earlier
                // example becomes "dom ", while single-meaning text stays as it is.
                if(defArr.length>1){
                    defArr[0]=defArr[0].replaceAll("1.\\s*","");
                }
                definition[1]=defArr[0] + " (© sjp.pl)";

            }
            catch(NullPointerException npe){
                npe.printStackTrace();
                definition[0]=wordForWhichDefIsSought;
                definition[1]="Sorry, no definition has been found.";
            }

            return definition;
        }

    }
}
