/*
 * Robolectric tests that open the theme, Plus and store screens and check what a click leaves
 * behind: the saved theme and the card labels, the colour drawn on a newly dealt tile, the store
 * intent chosen by installer, and the log line a catalogue click writes. Most screens are reached
 * through openFromWelcome, which launches the welcome activity with AppRun, clicks one of its
 * buttons and takes the activity that AppRun.follow returns for the expected class. The store
 * catalogue is instead built straight from an intent. firstButton lets the Plus tests press a
 * button without knowing the screen's view ids.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.support.Theme;

/**
 * The themes screen, the Plus upgrade and the store catalogue, driven as a user would: from the
 * welcome screen where it has a button, through the intent otherwise. Saves target/screens/themes.png
 * and target/screens/store.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class ThemeStoreTest {

    private static Activity openFromWelcome(int buttonId, Class<? extends Activity> screen) throws Exception {
        Activity welcome = AppRun.launch().get();
        welcome.findViewById(buttonId).performClick();
        return AppRun.follow(welcome, screen).get();
    }

    /**
     * Searches depth-first in child order: a Button returns itself, a ViewGroup returns the first
     * match among its descendants, and any other view, or a tree holding no Button, gives null.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void equippingTheNightThemeSavesItAndShowsItInUse() throws Exception {
        Activity themes = openFromWelcome(R.id.btn_theme, ThemeActivity.class);
        View root = themes.getWindow().getDecorView();
        // Cards carry Integer tags, 0 for the default theme and 1 for the night theme;
        // findViewWithTag compares tags with equals, so an Integer 1 would not match a String "1".
        View nightCard = root.findViewWithTag(1);
        View defaultCard = root.findViewWithTag(0);
        assertEquals(themes.getString(R.string.theme_state_in_use),
                ((TextView) defaultCard.findViewWithTag("price_tag")).getText().toString());

        nightCard.performClick();
        assertEquals(View.VISIBLE, nightCard.findViewWithTag("buttons_tag").getVisibility());
        Button equip = nightCard.findViewWithTag("buyoruse_tag");
        assertEquals(themes.getString(R.string.theme_button_title_equipe), equip.getText().toString());
        equip.performClick();

        // The choice is checked both through Theme.load and straight in the preference file and
        // key, so renaming either one breaks this test.
        assertEquals(Theme.SKU_NIGHT, Theme.load(themes).getSku());
        assertEquals(Theme.SKU_NIGHT, themes.getSharedPreferences("theme_in_use_preferences", Activity.MODE_PRIVATE)
                .getString("key_product_id", null));
        assertEquals(themes.getString(R.string.theme_state_in_use),
                ((TextView) nightCard.findViewWithTag("price_tag")).getText().toString());
        assertEquals(themes.getString(R.string.theme_state_owned),
                ((TextView) defaultCard.findViewWithTag("price_tag")).getText().toString());
        assertEquals(View.GONE, equip.getVisibility());
        AppRun.screen(themes, "themes");

        // Opened again, the screen reads the saved choice.
        Activity again = Robolectric.buildActivity(ThemeActivity.class).setup().visible().get();
        assertEquals(again.getString(R.string.theme_state_in_use),
                ((TextView) again.getWindow().getDecorView().findViewWithTag(1).findViewWithTag("price_tag"))
                        .getText().toString());

        // The next game's tiles are the night theme's.
        Activity welcome = AppRun.launch().get();
        // New game raises a confirmation dialog. Idling the main looper lets the dialog show
        // before its positive button is pressed, and the later idles let the game activity start
        // and lay out its rack before a tile is read.
        welcome.findViewById(R.id.btn_new_game).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        GameActivity game = AppRun.follow(welcome, GameActivity.class).get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        LetterView tile = game.rackLetters.get(0);
        // The bitmap takes the tile's laid-out size, and createBitmap throws on a zero width or
        // height, so the tile must already be measured.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(tile.getWidth(), tile.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        tile.draw(new android.graphics.Canvas(drawn));
        // The sample point is a tenth of the way in from the top-left corner, so a 60 by 60 pixel
        // tile is read at (6, 6); integer division rounds down.
        assertEquals(0xFFF5E6C8, drawn.getPixel(tile.getWidth() / 10, tile.getHeight() / 10));   // letter_beige
        AppRun.screen(game, "night_game");
    }

    @Test
    public void plusButtonOpensTheGooglePlayPage() throws Exception {
        Activity plus = openFromWelcome(R.id.btn_unlock, BuyPlusActivity.class);
        // The first Button in the tree is the one pressed, so a Button placed ahead of the
        // intended one in the layout would change what this test clicks.
        firstButton(plus.getWindow().getDecorView()).performClick();
        // Robolectric records the started intent instead of launching it, so the test can read its
        // action and data.
        Intent store = Shadows.shadowOf(plus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quanerex.scrabble.classicwordsplus", store.getDataString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void plusButtonOpensTheAmazonPageWhenInstalledFromAmazon() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The installer is set before the Plus screen opens, because the test expects the Amazon
        // page to follow from it; the setter is deprecated on the platform, hence the suppression.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.amazon.venezia");
        Activity plus = openFromWelcome(R.id.btn_unlock, BuyPlusActivity.class);
        firstButton(plus.getWindow().getDecorView()).performClick();
        Intent store = Shadows.shadowOf(plus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.quanerex.scrabble.classicwordsplus",
                store.getDataString());
    }

    @Test
    public void catalogueShowsTenProductsAndAClickAsksForTheProductPage() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intent(context, StoreActivity.class))
                .setup().visible().get();
        GridView grid = store.findViewById(R.id.gridview);
        // Counted on the adapter rather than on the grid's children, which exist only for laid-out
        // cells.
        assertEquals(10, grid.getAdapter().getCount());
        AppRun.screen(store, "store");
        View first = grid.getChildAt(0);
        assertEquals("Scrabble Deluxe Edition", ((TextView) first.findViewById(R.id.grid_item_name)).getText().toString());
        assertEquals("$35.30", ((TextView) first.findViewById(R.id.grid_item_price)).getText().toString());

        ShadowLog.clear();
        // performItemClick calls the grid's item click listener directly with the view, position
        // and id, with no touch event involved.
        grid.performItemClick(first, 0, grid.getItemIdAtPosition(0));
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AssociatesStandIn")) {
            // Any single line under that log tag that names the first product's id is enough.
            asked |= item.msg.contains("openRetailPage: product B0036RRSU4");
        }
        assertTrue("the click asks the Associates link service for the product's page", asked);
        // The stand-in opens nothing, and nothing is bought.
        assertNull(Shadows.shadowOf(store).getNextStartedActivity());
    }
}
