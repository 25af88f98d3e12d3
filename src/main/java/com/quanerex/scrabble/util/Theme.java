/*
 * Describes one visual theme, identified by a product SKU, whose constructor maps one of two known
 * SKUs to a fixed set of drawable resource ids and text colours and throws for any other SKU.
 * Price, ownership and in-use flags are the only mutable state. setThisThemeInUse writes them,
 * with the SKU, to a private SharedPreferences file, and getTheThemeInUse rebuilds a Theme from
 * that file. The four letter bitmaps are transient and stay null until initLetterViewBgBitmaps
 * decodes them, so they are also absent after Java deserialization.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.ColorInt;

import com.quanerex.scrabble.classicwords.BuildConfig;
import com.quanerex.scrabble.classicwords.R;

import java.io.Serializable;

public class Theme implements Serializable {

    private static final String TAG = "CW_Theme";
    public static final String SKU_PREFIX_PLUS = "com.quanerex.scrabble.classicwordsplus.";
    public static final String SKU_PREFIX_FREE = "com.quanerex.scrabble.classicwords.";
    /**
     * BuildConfig.IS_PRO_VERSION picks the prefix; in the pro build, for example, NIGHT_THEME_SKU
     * becomes SKU_PREFIX_PLUS followed by "test.night".
     */
    public static final String SKU_PREFIX_CURRENT_VERSION = BuildConfig.IS_PRO_VERSION ? SKU_PREFIX_PLUS : SKU_PREFIX_FREE;
    public static final String SKU_PREFIX_OTHER_VERSION = BuildConfig.IS_PRO_VERSION ? SKU_PREFIX_FREE : SKU_PREFIX_PLUS;


    /**
     * Keys used in the CURRENT_THEME_PREFERENCES file; setThisThemeInUse writes all four and
     * getTheThemeInUse reads all four back.
     */
    public static final String KEY_THEME_IS_OWNED = "key_theme_is_owned";
    public static final String KEY_THEME_IS_IN_USE = "key_theme_is_in_use";
    public static final String KEY_THEME_PRICE = "key_theme_price";
    public static final String KEY_PRODUCT_ID = "key_product_id";
    public static final String CURRENT_THEME_PREFERENCES = "theme_in_use_preferences";
    /**
     * Both known SKUs carry the current build's prefix, so an id built with
     * SKU_PREFIX_OTHER_VERSION matches neither constructor branch and is rejected.
     */
    public static final String NIGHT_THEME_SKU = SKU_PREFIX_CURRENT_VERSION + "test.night";
    public static final String DEFAULT_THEME_SKU = SKU_PREFIX_CURRENT_VERSION + "test.default";

    /**
     * Transient bitmaps are skipped by serialization; each is null until initLetterViewBgBitmaps
     * runs on this instance.
     */
    public transient Bitmap _letterBgNormal;
    public transient Bitmap _letterBgNonStickyOnBoard;
    public transient Bitmap _letterBgNewlySticky;
    public transient Bitmap _letterBgTeacher;

    private final String _productID, _name;
    private String _price;

    private boolean _isOwned;
    private boolean _isInUse;

    private final int _background;
    private final int _bitmapNormalTileResId, _bitmapDlTileResId,
                      _bitmapTlTileResId, _bitmapDwTileResId,
                      _bitmapTwTileResId, _bitmapStarTileResId;

    /**
     * Drawable resource ids that initLetterViewBgBitmaps decodes into the four bitmap fields
     * above, in the same order.
     */
    public final int _letterImageBgNormal,
                     _letterImageBgNonStickyOnBoard,
                     _letterImageBgNewlySticky,
                     _letterImageBgTeacher;
    /**
     * Packed ARGB colour ints, with alpha in the top byte.
     */
    @ColorInt
    public final int _letterCharColorNormal,
                     _letterCharColorNewlySticky,
                     _letterCharShadowColorNewlySticky,
                     _letterCharStrokeColorNewlySticky,
                     _letterCharColorTeacher;

    private final int _rackBackground;
    private final int _definationBackground;
    private final int _scoresBackground;
    private final int _gameButtonsBackground;
    private final int _shuffleButtonsBackground;

    private final int _coverImageRes;


    public Theme (final Context context,
                  final String productId,
                  final String price,
                  final boolean isOwned,
                  final boolean isInUse) {
        _productID = productId;
        _price = price;
        _isOwned = isOwned;
        _isInUse = isInUse;

        // The SKU alone selects every resource and colour below; a null productId throws
        // NullPointerException here.
        if (productId.equals(DEFAULT_THEME_SKU)) {
            _name = context.getString(R.string.theme_default_name);
            _bitmapNormalTileResId = R.drawable.board_normal;
            _bitmapDlTileResId = R.drawable.board_dl;
            _bitmapTlTileResId = R.drawable.board_tl;
            _bitmapDwTileResId = R.drawable.board_dw;
            _bitmapTwTileResId = R.drawable.board_tw;
            _bitmapStarTileResId = R.drawable.board_star;
            _letterImageBgNormal = R.drawable.letter;
            _letterImageBgNonStickyOnBoard = R.drawable.letter_very_darker;
            _letterImageBgNewlySticky = R.drawable.letter;
            _letterImageBgTeacher = R.drawable.letter_blue;
            _letterCharColorNormal = 0xFF000000; // Black
            _letterCharColorNewlySticky = 0XFFFFFFFF; // White
            _letterCharShadowColorNewlySticky = 0xFF000000; // Black
            _letterCharStrokeColorNewlySticky = 0x00000000; // Transparent
            _letterCharColorTeacher = 0xFFFFFFFF; // White
            _background = R.drawable.app_background;
            _definationBackground = R.drawable.definition_gradient;
            _rackBackground = R.drawable.rack_gradient;
            _scoresBackground = R.drawable.rounded_box_bordered;
            _gameButtonsBackground = R.drawable.game_buttons_orange;
            _shuffleButtonsBackground = R.drawable.shuffle_button_orange;
            _coverImageRes = R.drawable.theme_classic_thumbnail;
        } else if (productId.equals(NIGHT_THEME_SKU)) {
            _name = context.getString(R.string.theme_night_name);
            _bitmapNormalTileResId = R.drawable.board_normal_night;
            _bitmapDlTileResId = R.drawable.board_dl_night;
            _bitmapTlTileResId = R.drawable.board_tl_night;
            _bitmapDwTileResId = R.drawable.board_dw_night;
            _bitmapTwTileResId = R.drawable.board_tw_night;
            _bitmapStarTileResId = R.drawable.board_star_night;
            _letterImageBgNormal = R.drawable.letter_beige;
            _letterImageBgNonStickyOnBoard = R.drawable.letter_beige_darker;
            _letterImageBgNewlySticky = R.drawable.letter_beige_darker;
            _letterImageBgTeacher = R.drawable.letter_blue_flat;
            _letterCharColorNormal = 0xFF000000; // Black
            _letterCharColorNewlySticky = 0XFF000000; // Black
            _letterCharShadowColorNewlySticky = 0xFFFFFFFF; // White
            _letterCharStrokeColorNewlySticky = 0xFFFFFFFF; // White
            _letterCharColorTeacher = 0xFFFFFFFF; // White
            _background = R.drawable.background_night;
            _definationBackground = R.drawable.definition_gradient;
            _rackBackground = R.drawable.rack_gradient;
            _scoresBackground = R.drawable.rounded_box_bordered;
            _gameButtonsBackground = R.drawable.game_buttons_orange;
            _shuffleButtonsBackground = R.drawable.shuffle_button_orange;
            _coverImageRes = R.drawable.theme_night_thumbnail;
        } else {
            // Logs before throwing, so an unknown SKU is recorded even if the caller catches the
            // exception; every final field stays assigned only in the two branches above.
            CrashlyticsUtils.log(Log.ERROR, TAG, "Unknown SKU!");
            throw new IllegalArgumentException("Illegal theme SKU");
        }
    }

    /**
     * With an empty preferences file this yields the default SKU with price "?", owned and in use,
     * so the call works before any theme has been saved. A stored SKU that neither constructor
     * branch accepts throws IllegalArgumentException.
     */
    public static Theme getTheThemeInUse (final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(CURRENT_THEME_PREFERENCES, Context.MODE_PRIVATE);
        return new Theme(context,
                preferences.getString(KEY_PRODUCT_ID, Theme.DEFAULT_THEME_SKU),
                preferences.getString(KEY_THEME_PRICE, "?"),
                preferences.getBoolean(KEY_THEME_IS_OWNED, true),
                preferences.getBoolean(KEY_THEME_IS_IN_USE, true));
    }

    /**
     * Two themes are equal when their product ids match; price and the ownership and in-use flags
     * are ignored. A null argument throws NullPointerException.
     */
    public boolean equals (final Theme theAnotherTheme) {
        return this.getProductID().equals(theAnotherTheme.getProductID());
    }

    public String getProductID()  { return _productID; }
    public String getItsName()  { return _name; }
    public String getPrice()  { return _price; }
    public int get_bitmapNormalTileResId() { return _bitmapNormalTileResId; }
    public int get_bitmapDlTileResId() { return _bitmapDlTileResId; }
    public int get_bitmapTlTileResId() { return _bitmapTlTileResId; }
    public int get_bitmapDwTileResId() { return _bitmapDwTileResId; }
    public int get_bitmapTwTileResId() { return _bitmapTwTileResId; }
    public int get_bitmapStarTileResId() { return _bitmapStarTileResId; }
    public int get_letterImageBgNormal() { return _letterImageBgNormal; }
    public int get_letterImageBgNonStickyOnBoard() { return _letterImageBgNonStickyOnBoard; }
    public int get_letterImageBgTeacher() { return _letterImageBgTeacher; }
    public int get_background() { return _background; }
    public int get_definationBackground() { return _definationBackground; }
    public int get_rackBackground() { return _rackBackground; }
    public int get_shuffleButtonsBackground() { return _shuffleButtonsBackground; }
    public int get_scoresBackground() { return _scoresBackground; }
    public int get_gameButtonsBackground() { return _gameButtonsBackground; }
    public boolean isOwnded() { return _isOwned; }
    public boolean isInUse() { return _isInUse; }
    public int getCoverImageRes() { return _coverImageRes; }

    public void setOwned (final boolean isOwned) {
        _isOwned = isOwned;
    }
    public void setInUse (final boolean isInUse){
        _isInUse = isInUse;
    }
    public void setPrice (final String price) {
        _price = price;
    }
    public void setThisThemeInUse (final Context context) {
        // Only an owned theme that is marked in use gets persisted
        if (_isOwned && _isInUse) {
            // All four values go in one editor and one apply(), so a later getTheThemeInUse reads
            // a matching SKU, price and flags; apply() writes to disk asynchronously.
            final SharedPreferences.Editor editor = context.getSharedPreferences(CURRENT_THEME_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_PRODUCT_ID, _productID);
            editor.putString(KEY_THEME_PRICE, _price);
            editor.putBoolean(KEY_THEME_IS_OWNED, _isOwned);
            editor.putBoolean(KEY_THEME_IS_IN_USE, _isInUse);
            editor.apply();
        } else {
            // Nothing is written in this branch, so the previously saved theme stays the one
            // getTheThemeInUse returns.
            CrashlyticsUtils.logException(new Exception("ERROR: user somehow tries to set a theme not owned"));
            Log.e("CW_ThemeActivity", "You cannot set a theme which you don't own or use in use.");
        }
    }

    /**
     * Must run before any of the four bitmap fields is read, including after deserialization. Each
     * call decodes all four resources again and replaces the fields.
     */
    public void initLetterViewBgBitmaps (final Context context) {
        this._letterBgNormal =
                BitmapFactory.decodeResource(context.getResources(), _letterImageBgNormal);
        this._letterBgNonStickyOnBoard =
                BitmapFactory.decodeResource(context.getResources(), _letterImageBgNonStickyOnBoard);
        this._letterBgNewlySticky =
                BitmapFactory.decodeResource(context.getResources(), _letterImageBgNewlySticky);
        this._letterBgTeacher =
                BitmapFactory.decodeResource(context.getResources(), _letterImageBgTeacher);
    }
}
