/*
 * Runs each language's definition fetcher against a local definition server, started for each test
 * on a free port and fed from stubs/defserver/definitions.txt. Each test writes that server's URLs
 * into the def_servers_ preference for one language and builds a ServerList from it. It then
 * checks the word and definition pair that search returns, including the fallback past a failing
 * URL and the NOT_FOUND result.
 */
package app.definitions;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

import defserver.DefinitionServer;

/** The fetchers against the stand-in definition server, pointed at it through the def_servers_ preferences. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {

    private DefinitionServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and getPort then gives the port actually
        // bound, which base is built from.
        server = new DefinitionServer(0, Paths.get("stubs/defserver/definitions.txt"));
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ServerList servers(String language, String lines) {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so fromPreferences on the next line sees these lines. The
        // value holds one URL per line, with %s where the searched word goes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("def_servers_" + language, lines).commit();
        return ServerList.fromPreferences(context, language);
    }

    @Test
    public void englishServerAnswersInSpaceMode() {
        assertArrayEquals(new String[] {"CAT", "a small furry animal kept as a pet"},
                new EnglishDefFetcher(servers("en", base + "/getDef.php?l=en&w=%s")).search("Cats"));
    }

    @Test
    public void spanishServerAnswersInSemicolonMode() {
        assertArrayEquals(new String[] {"año", "periodo de doce meses"},
                new SpanishDefFetcher(servers("es", base + "/getDef.php?l=es&w=%s")).search("año"));
    }

    @Test
    public void germanServerGivesBaseWord() {
        // This URL has neither a query nor %s, yet the inflected Häuser comes back as its base
        // word Haus.
        assertArrayEquals(new String[] {"Haus", "Gebäude, in dem Menschen wohnen"},
                new GermanDefFetcher(servers("de", base + "/getDef.php")).search("Häuser"));
    }

    @Test
    public void failingSourceIsSkippedForTheNext() {
        // The first URL is the failing source, so the French fetcher has to move on to the second
        // line to find CHAT.
        String lines = base + "/down.php?l=fr&w=%s\n" + base + "/getDef.php?l=fr&w=%s";
        assertArrayEquals(new String[] {"CHAT", "petit animal domestique qui miaule"},
                new FrenchDefFetcher(servers("fr", lines)).search("chat"));
    }

    @Test
    public void unknownWordIsNotFound() {
        assertArrayEquals(new String[] {"zzz", "NOT_FOUND"},
                new PolishDefFetcher(servers("pl", base + "/getDef.php?l=pl&w=%s")).search("zzz"));
    }
}
