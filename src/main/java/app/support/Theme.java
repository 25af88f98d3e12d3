/*
 * Describes one of two visual themes, default or night, as drawable resource ids, colors and
 * purchase state; the night values are used only when the sku is SKU_NIGHT. load rebuilds the
 * in-use theme from a private SharedPreferences file, and save writes the same four keys back, but
 * only when the theme is both owned and in use. The letter bitmaps are transient and stay null
 * until loadBitmaps decodes them, so a freshly loaded or deserialized instance needs loadBitmaps
 * before tiles are drawn.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.quanerex.scrabble.classicwords.Defaults;
import com.quanerex.scrabble.classicwords.R;

import java.io.Serializable;

/**
 * Theme holder
 *          Call {@link #load(Context)} when the in-use Theme is needed.
 *          Call {@link #save(Context)} when the owned or in use status of theme changes.
 */
public class Theme implements Serializable {

    /**
     * Defaults.defaultFlag picks this build's prefix once; OTHER_PRODUCT_PREFIX always takes the
     * opposite one, so the two constants never hold the same string.
     */
    public static final String PRODUCT_PREFIX = Defaults.defaultFlag.booleanValue() ? "com.quanerex.scrabble.classicwordsplus." : "com.quanerex.scrabble.classicwords.";
    public static final String OTHER_PRODUCT_PREFIX = !Defaults.defaultFlag.booleanValue() ? "com.quanerex.scrabble.classicwordsplus." : "com.quanerex.scrabble.classicwords.";
    /**
     * Both skus carry the build prefix, so a sku stored with the other prefix fails the
     * constructor's check and becomes SKU_DEFAULT.
     */
    public static final String SKU_NIGHT = PRODUCT_PREFIX + "test.night";
    public static final String SKU_DEFAULT = PRODUCT_PREFIX + "test.default";

    /**
     * After construction this is always SKU_DEFAULT or SKU_NIGHT; isSameTheme compares themes by
     * it alone.
     */
    private final String sku;

    /**
     * Read from string resources once in the constructor, so it reflects the Context's locale at
     * that moment.
     */
    private final String name;
    /**
     * price of the theme
     */
    private String price;

    // whether the user owns the theme
    private boolean owned;

    // whether the theme is in use
    private boolean inUse;

    private final int thumbnailRes;
    /**
     * Transient, so these are null after construction and after deserialization until loadBitmaps
     * runs.
     */
    public transient Bitmap letterBitmap;
    public transient Bitmap letterDarkBitmap;
    public transient Bitmap letterDarkerBitmap;
    public transient Bitmap letterBlueBitmap;

    private final int boardNormalRes;
    private final int boardDlRes;
    private final int boardTlRes;
    private final int boardDwRes;
    private final int boardTwRes;
    private final int boardStarRes;

    /**
     * loadBitmaps decodes these four ids, in this order, into the four transient bitmaps above.
     */
    public final int letterRes;
    public final int letterDarkRes;
    public final int letterDarkerRes;
    public final int letterBlueRes;

    /**
     * In both themes these six resources are the same except backgroundRes.
     */
    private final int definitionGradientRes;
    private final int rackGradientRes;
    private final int roundedBoxRes;
    private final int shuffleButtonRes;
    private final int buttonsRes;
    private final int backgroundRes;

    /**
     * Colors are packed ARGB ints from android.graphics.Color; lightTheme is true only for the
     * default theme.
     */
    public final int textColor;
    public final int letterTextColor;
    public final int boardLabelColor;
    public final int hintColor;
    public final int highlightColor;
    public final boolean lightTheme;

    /**
     * Any sku other than the two known ones becomes SKU_DEFAULT, forced owned and in use, and is
     * reported to CrashLogger. In that case price is never assigned, so getPrice returns null.
     */
    public Theme(Context context, String sku, String price, boolean owned, boolean inUse) {

        // A null sku throws NullPointerException here before any field is set.
        if (sku.equals(SKU_DEFAULT) || sku.equals(SKU_NIGHT)) {
            this.sku = sku;
            this.price = price;
            this.owned = owned;
            this.inUse = inUse;
        } else {
            this.sku = SKU_DEFAULT;
            this.owned = true;
            this.inUse = true;
            CrashLogger.recordError(new Exception("Unknown Theme SKU!"));
        }

        // Branches on this.sku rather than the argument, so a replaced unknown sku still gets the
        // default resources.
        if (this.sku.equals(SKU_DEFAULT)) {
            // default theme
            name = context.getString(R.string.theme_default_name);

            boardNormalRes = R.drawable.board_normal;
            boardDlRes = R.drawable.board_dl;
            boardTlRes = R.drawable.board_tl;
            boardDwRes = R.drawable.board_dw;
            boardTwRes = R.drawable.board_tw;
            boardStarRes = R.drawable.board_star;

            letterRes = R.drawable.letter;
            letterDarkRes = R.drawable.letter_very_darker;
            letterDarkerRes = R.drawable.letter_very_darker;
            letterBlueRes = R.drawable.letter_blue;

            textColor = Color.BLACK;
            letterTextColor = Color.WHITE;
            boardLabelColor = Color.BLACK;
            hintColor = Color.DKGRAY;
            highlightColor = Color.WHITE;
            lightTheme = true;

            thumbnailRes = R.drawable.theme_classic_thumbnail;

            backgroundRes = R.drawable.app_background;
            definitionGradientRes = R.drawable.definition_gradient;
            rackGradientRes = R.drawable.rack_gradient;
            roundedBoxRes = R.drawable.rounded_box_bordered;
            shuffleButtonRes = R.drawable.shuffle_button_orange;
            buttonsRes = R.drawable.game_buttons_orange;
        } else {
            // night theme (beige letter tiles, night board)
            name = context.getString(R.string.theme_night_name);

            boardNormalRes = R.drawable.board_normal_night;
            boardDlRes = R.drawable.board_dl_night;
            boardTlRes = R.drawable.board_tl_night;
            boardDwRes = R.drawable.board_dw_night;
            boardTwRes = R.drawable.board_tw_night;
            boardStarRes = R.drawable.board_star_night;

            letterRes = R.drawable.letter_beige;
            letterDarkRes = R.drawable.letter_beige_darker;
            letterDarkerRes = R.drawable.letter_beige_darker;
            letterBlueRes = R.drawable.letter_blue_flat;

            textColor = Color.BLACK;
            letterTextColor = Color.BLACK;
            // On the night board, labels and hints turn white, while letter text turns black for
            // the beige tiles.
            boardLabelColor = Color.WHITE;
            hintColor = Color.WHITE;
            highlightColor = Color.WHITE;
            lightTheme = false;

            thumbnailRes = R.drawable.theme_night_thumbnail;

            backgroundRes = R.drawable.background_night;
            definitionGradientRes = R.drawable.definition_gradient;
            rackGradientRes = R.drawable.rack_gradient;
            roundedBoxRes = R.drawable.rounded_box_bordered;
            shuffleButtonRes = R.drawable.shuffle_button_orange;
            buttonsRes = R.drawable.game_buttons_orange;
        }
    }

    /**
     * Reads the four keys that save writes; with nothing stored, the result is the default theme,
     * owned, in use and priced "?". Each call builds a new Theme, so its bitmaps start unloaded.
     */
    public static Theme load(Context context) {
        SharedPreferences themePref = context.getSharedPreferences("theme_in_use_preferences", Activity.MODE_PRIVATE);
        return new Theme(context
                , themePref.getString("key_product_id", SKU_DEFAULT)
                , themePref.getString("key_theme_price", "?")
                , themePref.getBoolean("key_theme_is_owned", true)
                , themePref.getBoolean("key_theme_is_in_use", true)
        );
    }

    /**
     * Only the skus are compared, so price, ownership and in-use state are ignored; a null
     * argument throws NullPointerException.
     */
    public boolean isSameTheme(Theme theme) {
        return getSku().equals(theme.getSku());
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getBoardDlRes() {
        return boardDlRes;
    }

    public int getBoardDwRes() {
        return boardDwRes;
    }

    public int getBoardNormalRes() {
        return boardNormalRes;
    }

    public int getBoardStarRes() {
        return boardStarRes;
    }

    public int getBoardTlRes() {
        return boardTlRes;
    }

    public int getBoardTwRes() {
        return boardTwRes;
    }

    public int getDefinitionGradientRes() {
        return definitionGradientRes;
    }

    public int getButtonsRes() {
        return buttonsRes;
    }

    public int getRackGradientRes() {
        return rackGradientRes;
    }

    public int getRoundedBoxRes() {
        return roundedBoxRes;
    }

    public int getShuffleButtonRes() {
        return shuffleButtonRes;
    }

    /**
     * Replaces any bitmaps already held with fresh decodes from the app resources; decodeResource
     * yields null for a resource it cannot decode.
     */
    public void loadBitmaps(Context context) {
        letterBitmap = BitmapFactory.decodeResource(context.getResources(), letterRes);
        letterDarkBitmap = BitmapFactory.decodeResource(context.getResources(), letterDarkRes);
        letterDarkerBitmap = BitmapFactory.decodeResource(context.getResources(), letterDarkerRes);
        letterBlueBitmap = BitmapFactory.decodeResource(context.getResources(), letterBlueRes);
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isOwned() {
        return owned;
    }

    /**
     * Set the 'in use' status of the Theme.
     * don't forget to call {@link #save(Context)} after set
     */
    public void setInUse(final boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Changes memory only; persisting needs save, which writes nothing unless inUse is also true.
     */
    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    /**
     * Writes only the owned and in-use combination, because load treats the stored values as the
     * theme in use. Any other state is reported to CrashLogger, logged, and nothing is stored.
     */
    public void save(Context context) {
        if (owned && inUse) {
            SharedPreferences.Editor themePref = context.getSharedPreferences("theme_in_use_preferences", Activity.MODE_PRIVATE).edit();
            themePref.putString("key_product_id", sku);
            // A null price removes this key, so a later load reads "?" instead.
            themePref.putString("key_theme_price", price);
            themePref.putBoolean("key_theme_is_owned", owned);
            themePref.putBoolean("key_theme_is_in_use", inUse);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load right after sees the new values.
            themePref.apply();
        } else {
            CrashLogger.recordError(new Exception("ERROR: user somehow tries to set a theme not owned"));
            Log.e("CW_ThemeActivity", "You cannot set a theme which you don't own or use in use.");
        }
    }
}
