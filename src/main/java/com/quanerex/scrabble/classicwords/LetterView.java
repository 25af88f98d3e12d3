/*
 * A draggable letter tile that lives either in the seven-slot rack or on the 15x15 board, placed
 * by RelativeLayout margins. Static fields hold the shared geometry (tile size, rack slot
 * positions, text sizes) and the theme, and setSize, setDimensions and setTheme must set them
 * before tiles are built. A drag runs through onTouchEvent. The press lifts the tile out of its
 * rack slot or board cell and enlarges it, and the move follows the finger. The release chooses a
 * board cell or rack slot, updates the activity's rackLetters and boardState, and snaps the view
 * into place. A TransitionDrawable fades the background between two layers as the tile changes
 * state.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;

import app.support.CrashLogger;
import app.support.Theme;

import java.util.ArrayList;

public class LetterView extends LetterViewBase {

    public static float tileSize;
    public static float rackOffset;
    /**
     * Left margin of each rack slot, filled by updateRackPositions as rackOffset + i * tileSize.
     * For example, an offset of 10 and a tile of 100 put slot 3 at 310.
     */
    private static final float[] rackPositions = new float[rackSize];
    private static float boardSubTextSize = 0.0f;
    private static float tileSubTextSize = 0.0f;
    protected static float tileTextSize;
    protected static Theme theme;
    public boolean isBlank;
    public BitmapDrawable baseBackground, rackBackground, lockedBackground;
    protected Bitmap bitmap;
    protected char letter;
    protected String letterText, scoreText;
    protected float textX, textY, scoreOffset;

    protected Paint bitmapPaint, textPaint, scorePaint, outlinePaint;
    /**
     * enlarged means the view is drawn at tile size instead of cell size. reversed records that
     * resetTransition has already faded back once since the last setHighlighted.
     */
    private boolean selected, onBoard, enlarged, reversed;
    protected boolean locked;
    /**
     * Raw screen coordinates of the press, plus the margins the view had at that moment. A drag
     * offsets those margins by the finger's travel.
     */
    private float touchOffsetX, touchOffsetY, savedLeftMargin, savedTopMargin;
    private TransitionDrawable transition;
    private final boolean readOnly;

    /**
     * Call this before building board tiles, because onMeasure and the board score size depend on
     * the cell size it sets.
     */
    public static void setSize(int s) {
        LetterViewBase.setSize(s);
        boardSubTextSize = LetterViewBase.textSize * 0.37f;
    }

    public static void setTheme(Theme theme) {
        LetterView.theme = theme;
        // Stack bitmaps are built from the old theme's tile image, so they are dropped here and
        // rebuilt on next use.
        StackedLetterView.grayBitmap = null;
        StackedLetterView.bitmapCache = null;
    }

    public static void updateRackPositions() {
        for (int i = 0; i < rackSize; i++) {
            rackPositions[i] = i * tileSize + rackOffset;
        }
    }

    /**
     * Returns the letters of a list of LetterViews in order, skipping null entries such as empty
     * rack slots.
     */
    public static ArrayList toCharList(ArrayList arr) {
        ArrayList res = new ArrayList();
        for (Object a : arr) {
            LetterView l = (LetterView) a;
            if (l != null) {
                res.add(l.getLetter());
            }
        }
        return res;
    }

    private void saveMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        savedLeftMargin = params.leftMargin;
        savedTopMargin = params.topMargin;
    }

    private void enlarge() {
        enlarged = true;
        updateTextSize();
    }

    /**
     * Tiles are s pixels square and slot 0 starts at borderSize. Text is 70% of the tile and score
     * text 37% of that, so s = 100 gives 70 and 25.9.
     */
    public static void setDimensions(int s, int borderSize) {
        tileSize = s;
        rackOffset = borderSize;
        tileTextSize = tileSize * 0.7f;
        tileSubTextSize = tileTextSize * 0.37f;
        updateRackPositions();
    }

    /**
     * Read-only tiles get a fixed resource background and leave transition unset. Other tiles fade
     * to the locked image if locked and to the rack image otherwise.
     */
    private void updateBackground() {
        Drawable drawable;
        if (readOnly) {
            setBackgroundResource(theme.letterBlueRes);
            return;
        }
        if (locked) {
            drawable = new TransitionDrawable(new Drawable[]{baseBackground, lockedBackground});
        } else {
            drawable = new TransitionDrawable(new Drawable[]{baseBackground, rackBackground});
        }
        transition = ((TransitionDrawable) drawable);
        setBackground(transition);
    }

    protected void drawLetter(Canvas canvas) {
        // A tile holding '?' draws no text at all. The outline, when present, is stroked under the
        // fill so it shows as a border. The score is right-aligned with its baseline at
        // scoreOffset, which puts it in the bottom-right corner.
        if (letter != '?') {
            if (outlinePaint != null) {
                canvas.drawText(letterText, textX, textY, outlinePaint);
            }
            canvas.drawText(letterText, textX, textY, textPaint);
            canvas.drawText(scoreText, scoreOffset, scoreOffset, scorePaint);
        }
    }

    public char getLetter() {
        return letter;
    }

    protected void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        scorePaint = new Paint();
        scorePaint.setAntiAlias(true);
        scorePaint.setFakeBoldText(true);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setTextAlign(Paint.Align.RIGHT);
    }

    protected LetterView(GameActivity context) {
        super(context);
        activity = context;
        readOnly = false;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Board tiles go to their cell through moveToCell. Rack tiles get a fresh tile-sized layout at
     * rackPositions[column] and the activity's rack top margin. A column outside the rack array is
     * logged and the tile falls back to slot 0.
     */
    public void snapToRack() {

        if (onBoard) {
            moveToCell();
        } else {
            bringToFront();
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams((int) tileSize, (int) tileSize);

            try {
                params.setMargins((int) rackPositions[column], activity.rackTopMargin, 0, 0);
            } catch (Exception e) {
                CrashLogger.recordError(new Exception("ERROR 5: when positioning RACK letter: " + letter));
                params.setMargins((int) rackPositions[0], activity.rackTopMargin, 0, 0);
            }
            this.setLayoutParams(params);
        }
    }

    /**
     * Acts only on a highlighted tile. The first call fades back over 300 ms, and later calls jump
     * straight to the first layer until setHighlighted clears reversed.
     */
    public void resetTransition() {
        if (selected) {
            if (!reversed) {
                transition.reverseTransition(300);
                reversed = true;
                return;
            }
            transition.resetTransition();
        }
    }

    public void setLetter(char let) {
        letter = let;
        // Lower-case letters are shown upper-cased in italic serif and others in normal
        // sans-serif. The score is looked up with the original character, so the tile set decides
        // what a lower-case letter is worth.
        if (Character.isLowerCase(letter)) {
            letterText = Character.toString(Character.toUpperCase(letter));
            textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        } else {
            letterText = Character.toString(letter);
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        scoreText = Integer.toString(activity.scores.tileSet.letterScore(letter));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLetter(canvas);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setText(String.valueOf(letter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Blank-style tiles keep the size the layout gives them. Other tiles are forced square:
        // tile size while enlarged, cell size otherwise.
        if ((this instanceof BlankLetterView))
            return;
        if (enlarged) {
            setMeasuredDimension((int) tileSize, (int) tileSize);
        } else {
            setMeasuredDimension((int) cellSize, (int) cellSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Locked tiles pass touches on. When touch is disabled in the activity, the event is
        // swallowed without moving anything.
        if (locked) return false;
        if (activity.touchDisabled) {
            return true;
        }

        int action = event.getAction();
        float eventX = event.getRawX();
        float eventY = event.getRawY();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            touchOffsetX = eventX;
            touchOffsetY = eventY;
            bringToFront();
            if (!onBoard) {
                // Lifting a rack tile leaves a null hole in its slot, and the release step relies
                // on that hole when inserting a tile.
                if (column < 7) {
                    activity.rackLetters.set(column, null);
                } else
                    CrashLogger.recordError(new Exception("ERROR: _isOnBoard or _idX corrupt on letter: " + getLetter()));
                saveMargins();
            } else {
                // The tile grows from cell size to tile size around its centre, so both margins
                // move up and left by half the difference. For example, tile 100 and cell 60 shift
                // by 20 px. The margins are saved after the shift, so the drag starts from the
                // enlarged position.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                params.leftMargin = (int) (params.leftMargin - (tileSize - cellSize) / 2.0f);
                params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                params.topMargin = (int) (params.topMargin - (tileSize - cellSize) / 2.0f);
                saveMargins();
                // The cell is emptied now so the drop search below can choose the same cell again.
                activity.boardState.setCell(column, row, '_');
                enlarge();
                params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                params.height = (int) tileSize;
                params.width = (int) tileSize;
                this.setLayoutParams(params);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // The new margin is the saved margin plus the finger's travel. For example, saved 200,
            // pressed at 500 and now at 530 gives 230.
            params.setMargins((int) (savedLeftMargin - touchOffsetX + eventX), (int) (savedTopMargin - touchOffsetY + eventY), 0, 0);
            params.height = (int) tileSize;
            params.width = (int) tileSize;
            this.setLayoutParams(params);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            // Any slot still pointing at this tile is cleared before the drop is resolved, so no
            // old rack slot keeps a reference to it.
            boolean wasOnBoard = onBoard;
            if (!wasOnBoard) {
                for (int i = 0; i < activity.rackLetters.size(); i++) {
                    if (activity.rackLetters.get(i) == this) {
                        activity.rackLetters.set(i, null);
                        CrashLogger.logMessage(Log.WARN, "CW_LetterView", "We had to mark the hole in rack on ACTION: " + action);
                    }
                }
            }

            float mx = savedLeftMargin - touchOffsetX + eventX;
            float my = savedTopMargin - touchOffsetY + eventY;
            // The drop goes to the rack when the tile's top is below the rack's top minus half a
            // tile. For example, root 1600, rack 300 and tile 100 give a limit of 1250, so a top
            // of 1260 returns the tile to the rack.
            setOnBoard(!(my > activity.rootLayout.getHeight() - activity.rackLayout.getHeight() - tileSize / 2.0f));
            if (onBoard) {
                if (isBlank && letter == '?') {
                    activity.showBlankLetterDialog(LetterView.this);
                }

                // Adding half a tile and subtracting half a cell turns the enlarged tile's
                // top-left into the top-left of a cell-sized square at its centre, measured from
                // the board's origin. In each result, index 1 is the nearest cell and index 2 the
                // signed pixel offset from it.
                int results[] = nearestIndex(boardPositions, mx - ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).leftMargin + tileSize / 2.0f - cellSize / 2.0f);
                int resultsY[] = nearestIndex(boardPositions, my - ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).topMargin + tileSize / 2.0f - cellSize / 2.0f);
                column = results[1];
                row = resultsY[1];
                // On an occupied cell, the tile first tries the one neighbour along the axis with
                // the larger offset, on the side that offset points to, within the 15-cell board.
                if (activity.boardState.getCell(column, row) != '_') {
                    // Try the neighbouring cell in the direction of the drop offset first (board is 15x15)
                    boolean moved = false;
                    if (Math.abs(results[2]) > Math.abs(resultsY[2])) {
                        if (results[2] > 0) {
                            if (column + 1 < 15 && activity.boardState.getCell(column + 1, row) == '_') {
                                column = column + 1;
                                moved = true;
                            }
                        } else if (column - 1 >= 0 && activity.boardState.getCell(column - 1, row) == '_') {
                            column = column - 1;
                            moved = true;
                        }
                    } else {
                        if (resultsY[2] > 0) {
                            if (row + 1 < 15 && activity.boardState.getCell(column, row + 1) == '_') {
                                row = row + 1;
                                moved = true;
                            }
                        } else if (row - 1 >= 0 && activity.boardState.getCell(column, row - 1) == '_') {
                            row = row - 1;
                            moved = true;
                        }
                    }
                    // Failing that, every free cell is scanned for the smallest squared distance.
                    // 450 exceeds the largest possible 14²+14² = 392, so any free cell beats it,
                    // and ties keep the first cell found by column, then row. With no free cell,
                    // the occupied cell is kept.
                    if (!moved) {
                        // Look elsewhere: nearest free cell
                        int oldX = column;
                        int oldY = row;
                        int minr2 = 450;
                        for (int i = 0; i < 15; i++)
                            for (int j = 0; j < 15; j++) {
                                if (activity.boardState.getCell(i, j) != '_') {
                                    continue;
                                }
                                int r2 = (int) (Math.pow((oldX - i), 2) + Math.pow((oldY - j), 2));
                                if (r2 < minr2) {
                                    minr2 = r2;
                                    column = i;
                                    row = j;
                                }
                            }
                    }
                }
                // The activity hears about the move only when the tile came from the rack.
                // Board-to-board moves still re-add the tile to the board view.
                if (!wasOnBoard) {
                    activity.onLetterMovedToBoard(this);
                }
                activity.boardView.addLetter(this);
                if (!activity.boardView.zoomed && activity.autoZoom) {
                    activity.boardView.zoomTo(column, row);
                }
                if (activity.wordPopup != null) {
                    activity.wordPopup.dismiss();
                }
                if (activity.scorePopup != null) {
                    activity.scorePopup.dismiss();
                }
            } else {
                // A blank returned to the rack goes back to '?', so it prompts for a letter again
                // when next dropped on the board.
                if (isBlank) {
                    letter = '?';
                }

                int results[] = nearestIndex(rackPositions, (int) mx);
                column = results[1];
                int i = -1;
                // If the target slot is taken, the nearest hole is sought first to the right, then
                // to the left, and the tiles in between shift one place toward it to free the
                // slot. For example, target 2 with a hole at 5 moves 4→5, 3→4 and 2→3. With no
                // hole, an error message is shown and the tile still takes the target slot.
                if (activity.rackLetters.get(column) != null) {
                    for (int k = column + 1; k < 7; k++) {
                        if (activity.rackLetters.get(k) == null) {
                            i = k;
                            break;
                        }
                    }
                    if (i < 0) {
                        for (int k = column - 1; k >= 0; k--) {
                            if (activity.rackLetters.get(k) == null) {
                                i = k;
                                break;
                            }
                        }
                    }

                    if (i > column) {
                        for (int k = i; k > column; k--) {
                            activity.rackLetters.set(k, activity.rackLetters.get(k - 1));
                        }
                    } else if (i >= 0) {
                        for (int k = i; k < column; k++) {
                            activity.rackLetters.set(k, activity.rackLetters.get(k + 1));
                        }
                    } else {
                        activity.showMessage("ERROR 9: cannot find a FREE SPOT for letter. Please contact the developer for assistance.");
                        CrashLogger.logBreadcrumb("ERROR 9: cannot find a FREE SPOT for letter. Please contact the developer for assistance.");
                    }

                    activity.rackLetters.set(column, this);
                } else {
                    activity.rackLetters.set(column, this);
                }

                activity.onRackChanged();
                if (wasOnBoard)
                    activity.onLetterMovedToRack(this);
            }

            // snapToRack handles both outcomes: board tiles move to the chosen cell and rack tiles
            // to their slot.
            snapToRack();
            activity.updateControls();
            if (activity.scorePreview) {
                activity.updateScorePreview();
            }
            if (activity.hasPlacedLetters()) {
                activity.showSubmitControls();
            } else {
                activity.hideSubmitControls();
            }
        }
        return true;
    }

    /**
     * Clearing reversed lets the next resetTransition fade back again. The fade starts only when
     * the highlight turns on.
     */
    public void setHighlighted(boolean s) {
        reversed = false;
        if (selected != s) {
            selected = s;
            if (selected)
                transition.startTransition(300);
        }
        updatePaint();
    }

    /**
     * The background fades only for editable, unlocked tiles whose place actually changes. The
     * text size always follows, with rack tiles enlarged to tile size.
     */
    public void setOnBoard(boolean s) {
        if (!locked && s != onBoard && !readOnly) {
            if (s)
                transition.startTransition(300);
            else
                transition.reverseTransition(300);
        }
        onBoard = s;
        enlarged = !onBoard;
        updateTextSize();
        updatePaint();
    }

    public void setLocked(boolean L) {
        // Locking an unlocked tile fades the background back, while unlocking changes only the
        // flag.
        if (L && !locked) {
            transition.reverseTransition(300);
        }
        locked = L;
    }

    /**
     * Highlighted tiles use the theme's letter text colour with a glow in the board label colour.
     * They also get a stroked outline copy of the text paint when the theme defines a hint colour.
     * Otherwise, read-only tiles use the highlight colour and other tiles the plain text colour,
     * with shadows cleared.
     */
    protected void updatePaint() {
        outlinePaint = null;
        if (selected) {
            textPaint.setColor(theme.letterTextColor);
            textPaint.setShadowLayer(6.f, 0, 0, theme.boardLabelColor);
            if (theme.hintColor != 0) {
                outlinePaint = new Paint(textPaint);
                outlinePaint.setStyle(Paint.Style.STROKE);
                outlinePaint.setColor(theme.hintColor);
                // The new outline paint needs its size and stroke width, and updateTextSize sets
                // these only for tiles that are not enlarged.
                updateTextSize();
            }
            scorePaint.setColor(theme.letterTextColor);
            scorePaint.setShadowLayer(6.f, 0, 0, theme.boardLabelColor);
        } else {
            if (readOnly) {
                textPaint.setColor(theme.highlightColor);
                textPaint.setShadowLayer(0, 0, 0, 0);
                scorePaint.setColor(theme.highlightColor);
                scorePaint.setShadowLayer(0, 0, 0, 0);
            } else {
                textPaint.setColor(theme.textColor);
                textPaint.setShadowLayer(0, 0, 0, 0);
                scorePaint.setColor(theme.textColor);
                scorePaint.setShadowLayer(0, 0, 0, 0);
            }
        }
        invalidate();
    }

    public void updateTextSize() {
        if (!enlarged) {
            textX = cellSize * 0.45f;
            textY = cellSize * 0.765f;
            textPaint.setTextSize(textSize);
            if (outlinePaint != null) {
                outlinePaint.setTextSize(textSize);
                // Light themes get a hairline outline. Dark themes get a stroke of 9% of the text
                // size, at least 2 px, so 42 px text gives 3.78.
                if (theme.lightTheme) {
                    outlinePaint.setStrokeWidth(0);
                } else {
                    outlinePaint.setStrokeWidth(Math.max(2, textSize * 0.09f));
                }
            }
            scoreOffset = cellSize * 0.89f;
            scorePaint.setTextSize(boardSubTextSize);
        } else {
            textX = tileSize * 0.45f;
            textY = tileSize * 0.765f;
            textPaint.setTextSize(tileTextSize);
            scoreOffset = tileSize * 0.89f;
            scorePaint.setTextSize(tileSubTextSize);
        }
    }

    /**
     * The theme must already be set. setLetter needs only the paints and the activity, which the
     * base constructor stores. locked is set before updateBackground so the second background
     * layer matches it. setOnBoard runs last to fix the text size and, for board tiles, start the
     * fade.
     */
    public LetterView(GameActivity context, char let, boolean isOnBoard,
                      int positionX, int positionY, boolean isLocked, boolean isReadOnly) {
        super(context, positionX, positionY);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        initPaints();

        isBlank = (let == '?');
        setLetter(let);

        readOnly = isReadOnly;
        locked = isLocked;
        // Load bitmaps
        baseBackground = new BitmapDrawable(context.getResources(), theme.letterBitmap);
        rackBackground = new BitmapDrawable(context.getResources(), theme.letterDarkBitmap);
        lockedBackground = new BitmapDrawable(context.getResources(), theme.letterDarkerBitmap);
        updateBackground();

        setOnBoard(isOnBoard);
    }

}
