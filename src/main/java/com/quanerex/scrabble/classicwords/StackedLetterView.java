/*
 * A non-interactive blank-style tile whose background shows a pile of tiles. A positive number
 * draws that many slivers behind the tile, zero draws the plain tile and a negative number a grey
 * copy. These bitmaps are built pixel by pixel from the theme tile and cached in static fields
 * that LetterView.setTheme clears. The text is shifted right by the pile's width so it stays on
 * the front tile.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.HashMap;

public class StackedLetterView extends BlankLetterView {

    public static float bitmapScale = 0.75f;
    public static float stepRatio = 0.125f;
    public static int defaultCount = 5;
    public static Bitmap grayBitmap;
    public static HashMap bitmapCache;
    private int count;
    private int step;

    public StackedLetterView(GameActivity context, char let, float scaledWidth, int num) {
        super(context, let, scaledWidth);
        // count is clamped at 0, so a grey stack draws its text unshifted, while the raw num still
        // chooses the bitmap.
        count = Math.max(0, num);

        step = (int) (stepRatio * scaledWidth);
        bitmap = getStackBitmap(context, num);
    }

    /**
     * Each positive number is built once and kept in bitmapCache under its boxed Integer key. The
     * grey bitmap is likewise built once per theme.
     */
    public static Bitmap getStackBitmap(GameActivity context, int num) {
        if (num == 0) {
            return theme.letterBitmap;
        } else if (num < 0) {
            if (grayBitmap == null) {
                grayBitmap = createGrayBitmap(context);
            }
            return grayBitmap;
        } else {
            if (bitmapCache == null) {
                bitmapCache = new HashMap();
            }
            if (bitmapCache.get(num) == null) {
                bitmapCache.put(num, createStackedBitmap(context, num));
            }
            return (Bitmap) bitmapCache.get(num);
        }
    }

    public static Bitmap createGrayBitmap(GameActivity context) {
        Bitmap src = theme.letterBitmap;

        int[] colors = new int[src.getHeight() * src.getWidth()];
        int p = 0;
        // grayscale copy of the tile
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int color = src.getPixel(x, y);
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // The weights add up to 0.8, so the copy is also darkened: pure white becomes 204.
                // Alpha is kept.
                int luminance = (int) (0.2 * red + 0.4 * green + 0.2 * blue);
                int value = Color.argb(alpha, luminance, luminance, luminance);
                colors[p] = value;
                p++;
            }
        }
        return Bitmap.createBitmap(colors, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
    }

    public static Bitmap createStackedBitmap(GameActivity context, int num) {
        Bitmap src = theme.letterBitmap;

        // The result is widened by num steps of 12.5% of the tile width. Each row lays num copies
        // of the tile's left 30% at offsets 0, step, 2·step…, then the full tile at num·step. Only
        // non-transparent pixels overwrite, except that the first sliver copies every pixel. For
        // example, an 80 px tile with num 3 gives step 10, width 110, slivers at 0, 10 and 20, and
        // the tile at 30.
        int step = (int) (src.getWidth() * stepRatio);
        int[] colors = new int[src.getHeight() * (src.getWidth() + num * step)];
        int p = 0;
        //draw square stack
        for (int y = 0; y < src.getHeight(); y++) {
            p = y * (src.getWidth() + num * step);
            for (int i = 0; i < num; i++) {
                for (int x = 0; x < src.getWidth() * 0.3; x++) {
                    p = i * step + y * (src.getWidth() + num * step) + x;
                    int color = src.getPixel(x, y);
                    if (color != 0 || i == 0) {
                        colors[p] = color;
                    }
                }
            }
            p = y * (src.getWidth() + num * step) + step * num;
            for (int x = 0; x < src.getWidth(); x++) {
                int color = src.getPixel(x, y);
                if (color != 0) {
                    colors[p] = color;
                }
                p++;
            }
        }

        return Bitmap.createBitmap(colors, src.getWidth() + step * num, src.getHeight(), Bitmap.Config.ARGB_4444);
    }

    @Override
    protected void drawLetter(Canvas canvas) {
        // Unlike the base class, the score is drawn even for '?', and both texts are offset by the
        // pile's width so they land on the front tile.
        if (letter != '?') {
            canvas.drawText(letterText, textX + step * count, textY, textPaint);
        }
        canvas.drawText(scoreText, step * count + scoreOffset, scoreOffset, scorePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
