/*
 * Builds the German definition lookup chain from the configured server entries, and falls back to
 * three fixed endpoints when no entry was accepted. Entries containing "http" become
 * LeclercSebGermanParser instances, entries starting with "!" become plain BaseUrlParser
 * instances, and any other entry is logged and skipped. The inner parser asks a definition server
 * first. When the reply does not have the expected shape, it gets a base word from a second site
 * and asks the server again with both words.
 */
package com.quanerex.definitions;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

public class GermanDefinitionParserChain extends AbstractDefinitionParserChain implements DefFetcherInterface {
    Document _doc=null;

    private String _baseGermanUrlClassicWords = "https://wordserver.example/getDef.php";

    public GermanDefinitionParserChain(DefinitionServersConfiguration defConfig){
        if (defConfig!=null) {

            // Entries are added in array order, so the configuration order is the order of the
            // chain.
            for (int i=0;i<defConfig._orderedArrayOfServerIdOrURL.length;i++) {
                // The "http" test runs before the "!" test, so an entry that starts with "!" and
                // also contains "http" becomes a German parser.
                if (defConfig._orderedArrayOfServerIdOrURL[i].contains("http"))
                    add(new LeclercSebGermanParser(defConfig._orderedArrayOfServerIdOrURL[i]));
                else if (defConfig._orderedArrayOfServerIdOrURL[i].startsWith("!"))
                    add(new BaseUrlParser(defConfig._orderedArrayOfServerIdOrURL[i]));
                else {
                    Log.e("DE", "Invalid def_server: " + defConfig._orderedArrayOfServerIdOrURL[i]);
                }
            }
        }

        // This also covers a null configuration and a configuration whose every entry was
        // rejected.
        if(chain.size()<1){
                add(new LeclercSebGermanParser(_baseGermanUrlClassicWords));
                add(new LeclercSebGermanParser("http://mirror-one.example/Definition_Fetcher/getDef.php"));
                add(new LeclercSebGermanParser("http://mirror-two.example/Definition_Fetcher/getDef.php"));
        }

    }


    public class LeclercSebGermanParser extends BaseUrlParser {
        private String _germanBaseUrl;

        public LeclercSebGermanParser(String url){
            super();
            _germanBaseUrl=url;
        }

        /**
         * Returns {baseWord, definition}. Failure to find either one is raised as a
         * NullPointerException, which escapes this method because only SocketTimeoutException is
         * caught.
         */
        protected String[] doParse(String wordOrig) throws Exception {
            String[] definition = {"",""};
            String content="";

            try {
                String word = wordOrig;

                content=Utilities.executeHttpGetAndTrim(String.format(_germanBaseUrl + "?l=de&w=%s", word));

                // The expected reply is "token;baseWord;definition". For example,
                // "ok;Haus;Gebäude" gives "Haus" and "Gebäude", and every later semicolon stays in
                // the definition.
                Matcher matcher = Pattern.compile("[\\w]+;(.*?);(.*)").matcher(content);
                if (matcher.find()) {
                    definition[0] = matcher.group(1); // basword
                    definition[1] = matcher.group(2); // def

                } else {
                    // Look up the base word first, then ask the server again with it
                    String frenchUrlStr =
                            "http://canoo.net/services/Controller?input=%s&service=canooNet&country=CH";
                    // After uppercasing, only the three umlaut capitals are replaced with their
                    // ISO-8859-1 percent escapes, which matches the charset used to read the reply
                    // below.
                    word = word.toUpperCase(Locale.ENGLISH);
                    word = word.replaceAll("Ä", "%C4").replaceAll("Ö", "%D6").replaceAll("Ü", "%DC");
                    content=Utilities.executeHttpGetAndTrim(String.format(frenchUrlStr, word), "ISO-8859-1");
                    // Takes the text inside <strong> before "</strong>:" and drops an optional " /
                    // ..." suffix, so "<strong>Haus / Häuser</strong>:" yields "Haus".
                    matcher = Pattern.compile("<strong>(.*?)( */ *.*?)?</strong>:").matcher(content);
                    if (matcher.find()) {
                        String baseWord = matcher.group(1);
                        Log.d("***DE***", "## Step 2 result BASEWORD = ##" + baseWord);
                        // The retry sends the untouched original word as w and the found base word
                        // as b.
                        content=Utilities.executeHttpGetAndTrim(String.format(
                                _germanBaseUrl + "?l=de&w=%s&b=%s", wordOrig, baseWord));
                        Matcher matcher2 = Pattern.compile("[\\w]+;(.*?);(.*)").matcher(content);
                        if (!matcher2.find()) {
                            Log.d("***DE***", "!WARN! DEFINITION NOT FOUND !WARN!");
                            throw new NullPointerException();
                        } else {
                            definition[0] = matcher2.group(1); // basword
                            definition[1] = matcher2.group(2); // def

                        }
                    } else {
                        Log.d("***DE***", "!WARN! BASEWORD NOT FOUND !WARN!");
                        throw new NullPointerException();
                    }
                }
            }
            catch (SocketTimeoutException socketEx){
                throw socketEx;
            }
            return definition;
        }

    }
}
