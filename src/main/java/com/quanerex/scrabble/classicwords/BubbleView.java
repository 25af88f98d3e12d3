/*
 * Shows a word's score as a coloured bubble floating over the board cell where that word starts.
 * updateAndShow stores the origin cell and the text, then resizeAndRepositionOnBoard calls
 * computeDimensions to size the view from the board cell size and places it with RelativeLayout
 * margins, before a scale-in with overshoot. hide scales it to zero and sets it GONE. All bubbles
 * share one static Paint, and computeDimensions rewrites its text size on every layout.
 * resizeAndRepositionOnBoard can be called again at any time and reuses the stored cell indexes.
 */
package com.quanerex.scrabble.classicwords;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.android.movegenerator.Word;

public class BubbleView extends View {

    private static final String TAG = "CW_BubbleScore";

    /**
     * These ratios are fractions of LetterViewGeneric._sizeWhenOnBoard; with a 100 px cell the
     * bubble overlaps its cell by 27 px, is 52 px tall and uses 41 px text.
     */
    public static final float CELL_SIZE_TO_OVERLAPPING_SIZE_RATIO = 0.27f;

    public static final float CELL_SIZE_TO_BUBBLE_HEIGHT_RATIO = 0.52f;

    public static final float CELL_SIZE_TO_TEXT_SIZE_RATIO = 0.41f;

    /**
     * Applied only when the origin is cell (0,0), where no offset is applied and the bubble sits
     * on the cell itself.
     */
    public final static float ALPHA_WHEN_IN_UPPER_LEFT_CELL = 0.65f;

    /**
     * Milliseconds for the scale-in in updateAndShow and the scale-out in hide.
     */
    public final static int DURATION_ANIMATION_IN = 700;
    public final static int DURATION_ANIMATION_OUT = 300;

    private static Paint _paint = new Paint();

    static {
        _paint.setColor(Color.WHITE);
        _paint.setAntiAlias (true);
        _paint.setFakeBoldText (false);
        _paint.setStyle (Paint.Style.FILL);
        _paint.setTextAlign (Paint.Align.CENTER);
        _paint.setTypeface (Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    enum Side {DROID_OR_P2, PLAYER_OR_P1}

    private float _width, _height; // real width and height
    private float _textBasePositionFromTopOfBubbleView;
    private float _middleOfTile;
    private String _txtScore;
    /**
     * Board column and row of the word origin, used as indexes into LetterViewGeneric.GRID_BOARD
     * each time the bubble is repositioned.
     */
    public int _idX,_idY; // important for repositionment when wiggling

    protected GameActivity _main;

    public BubbleView(GameActivity game, Side side) {
        super(game);
        _main = game;
        // mutate() gives this bubble its own drawable state, so setting the side colour does not
        // recolour other users of the same resource.
        GradientDrawable shape = (GradientDrawable)getResources().getDrawable(R.drawable.bubble_word_score_background).mutate();
        if (side == Side.PLAYER_OR_P1)
            shape.setColor(getResources().getColor(R.color.score_sheet_player_color));
        else
            shape.setColor(getResources().getColor(R.color.blue_bubble));
        setBackgroundDrawable(shape);
        // The view stays hidden, and so is never drawn with a null score, until updateAndShow
        // supplies the text.
        setVisibility(GONE);
    }

    /**
     * The padding around the text equals the vertical gap, so the text sits centred both ways.
     * Example with a 100 px cell and text bounds 40 wide and 30 tall: height 52, baseline 52 -
     * (52-30)/2 = 41, width 40 + 22 = 62, centre 31. Requires _txtScore to be non-null.
     */
    private void computeDimensions() {
        float sizeOnBoard = LetterViewGeneric._sizeWhenOnBoard;
        _height = (int) (CELL_SIZE_TO_BUBBLE_HEIGHT_RATIO * sizeOnBoard);
        _paint.setTextSize(CELL_SIZE_TO_TEXT_SIZE_RATIO * sizeOnBoard);
        Rect bounds = new Rect(); // bounds of SCORE text
        _paint.getTextBounds(_txtScore, 0, _txtScore.length(), bounds);
        _textBasePositionFromTopOfBubbleView = _height-(_height-(bounds.bottom-bounds.top))/2; // add space left to center text space too
        _width = bounds.right - bounds.left + _height - (bounds.bottom-bounds.top); // width equals to text + middle of text to start/end of bubble = height-(bounds.bottom-bounds.top)
        _middleOfTile = _width / 2.f;
    }



    private void updateAndShow(int a, int b, String scoreToDisplay) {
        _idX = a;
        _idY = b;
        _txtScore = scoreToDisplay;
        resizeAndRepositionOnBoard();
        // pivot at the bottom right corner, using the computed size rather than getWidth and getHeight
        setPivotX(_width);
        setPivotY(_height);
        // The bubble starts at 20% size, and the overshoot interpolator grows it past full size
        // before it settles at 1 over DURATION_ANIMATION_IN.
        setScaleX(0.2f);
        setScaleY(0.2f);
        setVisibility(View.VISIBLE);
        ViewPropertyAnimator ani = animate();
        // This listener replaces whatever listener hide left on the shared animator; if the
        // scale-in is cancelled, the bubble snaps straight to full size.
        ani.setInterpolator(new OvershootInterpolator(2)).setDuration(DURATION_ANIMATION_IN).scaleX(1).scaleY(1).setListener(null).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationEnd(Animator animation) { }
            public void onAnimationCancel(Animator animation) {
                BubbleView.this.setScaleX(1);
                BubbleView.this.setScaleY(1);
            }
        });
        ani.start();
    }

    public void updateAndShow(Word scoringWord) {
        updateAndShow(scoringWord.getOriginX(), scoringWord.getOriginY(),String.valueOf(scoringWord.score));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it reaches the board beneath the
        // bubble.
        return false;
    }

    /**
     * Shrinks the bubble to zero with accelerating speed. GONE is set both on end and on cancel,
     * so an interrupted hide still leaves the view hidden.
     */
    public void hide() {
        ViewPropertyAnimator ani = animate();
        ani.setInterpolator(new AccelerateInterpolator(1)).setDuration(DURATION_ANIMATION_OUT).scaleX(0).scaleY(0).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
            public void onAnimationEnd(Animator animation) { BubbleView.this.setVisibility(View.GONE);}
            public void onAnimationCancel(Animator animation) {BubbleView.this.setVisibility(View.GONE);}
        });
        ani.start();
    }

    @Override
    protected void onDraw (Canvas canvas) {
        // With Align.CENTER the x value is the horizontal centre of the text, and y is the
        // baseline computed in computeDimensions.
        canvas.drawText(_txtScore, _middleOfTile, _textBasePositionFromTopOfBubbleView, _paint);
    }

    public void resizeAndRepositionOnBoard() {
        if (_txtScore != null) { // the view can just not be initialized yet at this stage
            computeDimensions();
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams)getLayoutParams();
            parms.height = (int) _height; // some overlapping is expected
            parms.width = (int)_width;
            float offsetX = 0,offsetY = 0;
            // Away from the first column and row, the bubble is shifted left and up so that only
            // 0.27 of a cell overlaps its origin; with width 62 and a 100 px cell, offsetX = 62 -
            // 27 = 35. On row or column 0 no shift is applied.
            if (_idX > 0)
                offsetX = (_width - CELL_SIZE_TO_OVERLAPPING_SIZE_RATIO * LetterViewGeneric._sizeWhenOnBoard);
            if (_idY > 0)
                offsetY = (_height - CELL_SIZE_TO_OVERLAPPING_SIZE_RATIO * LetterViewGeneric._sizeWhenOnBoard);

            // makes the bubble at same position as its origin by default
            if ((_idX == 0)&&(_idY == 0))
                setAlpha(ALPHA_WHEN_IN_UPPER_LEFT_CELL);
            else
                setAlpha(1);
            // The position is the grid coordinate of the cell plus the board view's left and top
            // margins, minus the offsets. Both layout params must be RelativeLayout.LayoutParams,
            // or the casts throw.
            parms.setMargins((int) (LetterViewGeneric.GRID_BOARD[_idX] + ((RelativeLayout.LayoutParams)_main._boardView.getLayoutParams()).leftMargin - offsetX),
                    (int) (LetterViewGeneric.GRID_BOARD[_idY] + ((RelativeLayout.LayoutParams)_main._boardView.getLayoutParams()).topMargin - offsetY), 0, 0);
            setLayoutParams(parms);
            // Moves the bubble to the top of its parent's drawing order after every reposition.
            bringToFront();
        }
    }
}
