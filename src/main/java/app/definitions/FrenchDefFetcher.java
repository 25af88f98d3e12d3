/*
 * Builds the French lookup chain: by default a capital-word definition-server template followed by
 * a form-post scraper, otherwise configured entries mapped by the keyword "SAVOIE", by URL or by
 * the "!" prefix. SavoieSource posts the word as form field Choix, reads the reply line by line
 * and returns at the first table cell that matches. If no line matches it throws, which sends
 * lookup on to the next searcher.
 */
package app.definitions;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Definition acquisition for French words using jsoup.
 */
public class FrenchDefFetcher extends DefinitionSearch  implements DefinitionSource
{
    private String primaryUrl = "https://defserver.example/getDef.php?l=fr&w=%s";
    private String altUrl = "http://mirror-four.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
    private String backupUrl = "http://mirror-three.example/Definition_Fetcher/getDef.php?l=fr&w=%s";
    org.jsoup.nodes.Document page = null;

    public FrenchDefFetcher(ServerList serverList)
    {
        if (serverList == null)
        {
            searchers.add(new WebDefinition(primaryUrl, true));
            searchers.add(new SavoieSource());
            return;
        }

        for(int i=0; i<serverList.urls.length; i++){
            if(serverList.urls[i].equals("SAVOIE"))
                searchers.add(new SavoieSource());
            else if(serverList.urls[i].contains("http"))
                searchers.add(new WebDefinition(serverList.urls[i], true));
            else if(serverList.urls[i].startsWith("!"))
                searchers.add(new WebDefinition(serverList.urls[i]));
            else
                Log.e("FR", "Invalid def_server: " + serverList.urls[i]);
        }
    }

    public class SavoieSource extends WebDefinition
    {
        public SavoieSource() {
            super();
        }

        @Override
        protected String[] fetch(String word) throws IOException
        {
            String[] result = new String[]{"", ""};
            result[0] = word;
            // The form body is URL-encoded as UTF-8; for example, "pomme de terre" becomes
            // "Choix=pomme+de+terre".
            String urlParameters  = URLEncoder.encode("Choix", "UTF-8") +"="+ URLEncoder.encode(word, "UTF-8");
            URL url = new URL("http://t.crds.fr/nomes/tirage.php");
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(9000);
            conn.setReadTimeout(9000);
            // This must be set before getOutputStream so the connection sends a request body.
            conn.setDoOutput(true);

            // The writer is closed before getInputStream, so the whole body is written before the
            // reply is read.
            try(OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream(), Charset.forName("UTF-8"))){
                w.write(urlParameters);
            }

            // Group 1 is the first run of capitals, further ", CAPS" words are skipped, and group
            // 2 runs lazily up to an optional </b> or <br> before </td>. For example, "<td
            // align=center><b>CHIEN, CHIENS chien domestique</b></td>" gives "CHIEN" and "chien
            // domestique".
            Pattern p = Pattern.compile("<td[^>]*?align=center[^>]*?>(?:<b>)?(\\p{Lu}+)(?:, \\p{Lu}+)*\\s*(.*?)(</b>)?(<br>)?</td>");
            String line;
            Matcher matcher;

            try(BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("UTF-8")))){
                while ((line = r.readLine()) != null)
                {
                    matcher = p.matcher(line);
                    if(matcher.find()) {
                        result[0]= matcher.group(1);
                        // This is the same cleanup that WebDefinition.fetchPage applies.
                        result[1]= matcher.group(2).replace('\u0096','-').replaceAll("<.?br>","\n");
                        // Returning from inside the try block still closes the reader.
                        return result;
                    }
                }

                Log.d("WEB_DEF", "http://t.crds.fr/nomes/tirage.php !NOT FOUND!");
                throw new IllegalStateException("Savoie definition not found");
            }
        }
    }
}
