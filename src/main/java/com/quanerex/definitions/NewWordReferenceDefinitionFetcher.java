/*
 * Looks up a word on WordReference for Spanish or Italian and returns the word itself plus the
 * text of the first page element that carries the language's CSS class.
 */
package com.quanerex.definitions;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewWordReferenceDefinitionFetcher implements DefFetcherInterface
{
    public enum Language{
        ES,IT
    }

    private String _baseUrl;
    private String _defSelector;

    public NewWordReferenceDefinitionFetcher(Language lang){
        // There is no default branch, so both fields stay null only if a new enum value is added,
        // and a null lang throws from the switch.
        switch(lang){
            case ES:
                _baseUrl="http://www.wordreference.com/definicion/%s";
                _defSelector="entry";
                break;
            case IT:
                _baseUrl="http://www.wordreference.com/definizione/%s";
                _defSelector="definizione";
                break;
        }

    }

    @Override
    public String[] getDefinition(String wordForWhichDefIsSought) throws IOException {
        String[] definition ={"",""};

        // The first slot is always the input word, and no base-word lookup is done here.
        definition[0]=wordForWhichDefIsSought;
        try{
            Document doc = Jsoup.connect(String.format(_baseUrl,wordForWhichDefIsSought)).get();

            Elements bold = doc.getElementsByClass(_defSelector);

            // first() returns null when no element has the class, and the resulting
            // NullPointerException is caught below, leaving an empty definition.
            definition[1] = bold.first().text();

        }
        catch(NullPointerException npe){
            definition[1]="";
        }

        return definition;
    }
}
