/*
 * Builds the Italian definition lookup chain from the configured server entries, and falls back to
 * three fixed URL templates when nothing was accepted. Entries containing "http" are wrapped with
 * a false second argument, entries starting with "!" use the one-argument constructor, and other
 * entries are logged and dropped.
 */
package com.quanerex.definitions;

import android.util.Log;

import org.jsoup.nodes.Document;

public class ItalianDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface {
    Document _doc=null;

    private String _baseUrlClassicWords = "https://wordserver.example/getDef.php?l=it&w=%s";
    private String _baseUrlDasebasto    = "http://mirror-one.example/Definition_Fetcher/getDef.php?l=it&w=%s";
    private String _baseUrlSLeclerc     = "http://mirror-two.example/Definition_Fetcher/getDef.php?l=it&w=%s";

    public ItalianDefinitionParserChain(DefinitionServersConfiguration defConfig){
        if (defConfig!=null) {

            for (int i=0;i<defConfig._orderedArrayOfServerIdOrURL.length;i++) {
                // The "http" test wins over the "!" prefix test for entries that match both.
                if (defConfig._orderedArrayOfServerIdOrURL[i].contains("http"))
                    add(new BaseUrlParser(defConfig._orderedArrayOfServerIdOrURL[i],false));
                else if (defConfig._orderedArrayOfServerIdOrURL[i].startsWith("!"))
                    add(new BaseUrlParser(defConfig._orderedArrayOfServerIdOrURL[i]));
                else
                    Log.e("IT", "Invalid def_server: " + defConfig._orderedArrayOfServerIdOrURL[i]);
            }
        }

        // The defaults are added in fixed order, and each one already carries the l=it language
        // parameter and a %s slot for the word.
        if(chain.size()<1){
            add(new BaseUrlParser(_baseUrlClassicWords,false));
            add(new BaseUrlParser(_baseUrlDasebasto,false));
            add(new BaseUrlParser(_baseUrlSLeclerc,false));
        }

    }

}
