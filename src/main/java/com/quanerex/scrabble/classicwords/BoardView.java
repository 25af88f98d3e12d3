/*
 * Draws a 15×15 board from bonus bitmaps and handles touch on it: taps and flings on the unzoomed
 * board, and panning of the zoomed board by moving its RelativeLayout margins. `setActivity` and
 * then `initGestures` must run before the first touch, because `onTouchEvent` always forwards to
 * the gesture detector. `updateSize` derives the cell size from the layout height and must follow
 * every size change so drawing and margins agree. Zooming in or out resizes the view and letter
 * tiles, resets board state, places the board and asks the activity to refresh. While zoomed, a
 * down event records margins and a touch origin that `dragTo` offsets on every move.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.movegenerator.BoardLayout.SquareBonus;

public class BoardView extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Screen density, used to turn the swipe thresholds below from density-independent units into
	 * pixels.
	 */
	private final float density;
	
	/**
	 * Swipe thresholds in pixels: minimum travel and speed along the swipe axis, and maximum drift
	 * across it.
	 */
	private final int swipeMinDistance;
	private final int swipeMinVelocity;
	private final int swipeMaxCross;
	
	/**
	 * Null until setActivity; onDraw draws nothing while it is null, and the touch and zoom
	 * methods dereference it.
	 */
	GameActivity activity;
	
	private GestureDetector gestureDetector;
	private GestureHelper gestureHelper = null;
	/**
	 * Finger position at the start of a drag, in the parent's coordinates (event position plus the
	 * view's left or top), so it stays valid while the board moves.
	 */
	private float touchStartY;	
	private int activePointer = MotionEvent.INVALID_POINTER_ID;
	
	float plateauWidth;
	float plateauHeight;
	
	/**
	 * Board margins captured together with touchStartX and touchStartY; dragTo adds the finger's
	 * travel since then to these.
	 */
	private float marginLeft;
	private float marginTop;
	
	private float touchStartX;
	
	public boolean zoomed;
	public boolean dragging;
	/** Side of the board in pixels when zoomed in and when not; GameActivity sets both. */
	public int zoomedSize;
	public int normalSize;
    
    private Bitmap boardNormalBitmap;
    private Bitmap boardDlBitmap;
    private Bitmap boardTlBitmap;
    private Bitmap boardDwBitmap;
    private Bitmap boardTwBitmap;
    private Bitmap boardStarBitmap;
    
    /**
     * Created once in loadBitmaps and reused for every cell, so onDraw allocates nothing.
     */
    private Paint paint;
    
    private Rect cellRect;
    
    private int cellSize;
	
	public BoardView(Context context, AttributeSet attrs)
	{				
		super(context, attrs);
		
		density = getResources().getDisplayMetrics().density;
		
		// Rounds to the nearest pixel; at density 2.0, 15 × 2 + 0.5 = 30.5 becomes 30.
		swipeMinDistance = (int) ((15.0f * density) + 0.5f);
		swipeMinVelocity = (int) ((5.0f * density) + 0.5f);
		swipeMaxCross = (int) ((50.0f * density) + 0.5f);
		
		dragging = false;
		loadBitmaps();
	}

	public BoardView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		density = getResources().getDisplayMetrics().density;
		
		swipeMinDistance = (int) ((15.0f * density) + 0.5f);
		swipeMinVelocity = (int) ((5.0f * density) + 0.5f);
		swipeMaxCross = (int) ((50.0f * density) + 0.5f);
		
		dragging = false;
		loadBitmaps();
	}
	
	@Override 
    public void onDraw(Canvas canvas)
    {
		if (activity != null)
		{
			// the board is 15 x 15 cells
			for (int i = 0; i < 15; i++)
			{
				for (int j = 0; j < 15; j++)
				{
					// The first index is passed to drawCell as the column and the second as the
					// row; a bonus value not listed below draws nothing for that cell.
					switch (activity.scores.tileSet.bonuses.get(i).get(j))
					{
					case DL: drawCell(boardDlBitmap, canvas, i, j); break;
					case TL: drawCell(boardTlBitmap, canvas, i, j); break;
					case DW: drawCell(boardDwBitmap, canvas, i, j); break;
					case TW: drawCell(boardTwBitmap, canvas, i, j); break;
					case NL: drawCell(boardNormalBitmap, canvas, i, j); break;
					}
				}
			}
			// Drawn after the loop, so the star covers whatever bonus bitmap the centre cell
			// received.
			drawCell(boardStarBitmap, canvas, 7, 7);			
		}
	}
	
	private void drawCell(Bitmap bitmap, Canvas canvas, int col, int row)
	{
		// With cellSize 40, column 3 and row 2 give the rectangle (120, 80, 160, 120); the bitmap
		// is scaled to fill it.
		cellRect.set(col * cellSize, row * cellSize, (col + 1) * cellSize, (row + 1) * cellSize);
		canvas.drawBitmap(bitmap, null, cellRect, paint);
	}
	
	public final void setActivity(GameActivity act)
	{
		activity = act;
		// Below this SDK level no GestureHelper is built, and onTouchEvent then skips pinch
		// handling and lets moves drag.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 7)
		{
			gestureHelper = new GestureHelper(activity, new ZoomListener(this));
		}
	}
	
	public final void initGestures()
	{
		// Uses the activity as context, so setActivity has to come first.
		gestureDetector = new GestureDetector(activity, this);
		gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
	}
	
	private void loadBitmaps()
    {
    	paint = new Paint();
    	// Filtering smooths the bitmaps when they are scaled to the cell size.
    	paint.setFilterBitmap(true);
    	cellRect = new Rect();
    	
    	boardNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_normal);
		boardDlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_dl);
		boardTlBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_tl);
		boardDwBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_dw);
		boardTwBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_tw);
		boardStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.board_star);
    }
	
	public final void updateSize()
	{
		plateauHeight = this.getLayoutParams().height;
		plateauWidth = this.getLayoutParams().width;
		
		// Uses only the height, so the board is treated as square; a height of 610 gives a cell
		// size of 40, and the remaining 10 pixels are not covered by cells.
		cellSize = (int)(plateauHeight / 15.0F);
	}
	
	public final void selectCellAt(float x, float y)
	{
		// Element 1 of each nearestIndex result is the index used for the cell; the x and y
		// positions are looked up in the same boardPositions table.
		int[] pos = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) x);
		int[] posY = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) y);
		zoomTo(pos[1], posY[1]);
	}
	
	public final void zoomTo(int cellX, int cellY)
	{
		// The new size has to be in the layout params before updateSize reads them.
		this.getLayoutParams().height = zoomedSize;
	    this.getLayoutParams().width = zoomedSize;
	    updateSize();
	    
	    LetterView.setSize(zoomedSize);
		
	    BoardState.reset();
	    
	    zoomed = true;
	    RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		
		// Centres the chosen cell horizontally, then clamps. min(0, …) keeps the left edge from
		// moving right of the screen edge, and max(…, width − plateauWidth) keeps the right edge
		// from moving inside it. For example, with width 480 and board 900, a cell at 840 with
		// cell size 60 gives 240 − 840 − 30 = −630, which is raised to −420.
		float left = Math.max(Math.min(0, (activity.rootLayout.getWidth() / 2) - LetterViewBase.boardPositions[cellX] - LetterViewBase.cellSize / 2.0F), activity.rootLayout.getWidth() - plateauWidth);
	    // Chosen so that left + plateauWidth + right equals the root width.
	    float right = (activity.rootLayout.getWidth()) - plateauWidth - left;
	    // Same clamping as the horizontal case, but centred in the height above the rack, so the
	    // board stops at the rack's top edge rather than the screen bottom.
	    float top = Math.max(Math.min(0, (activity.rootLayout.getHeight() - activity.rackLayout.getHeight()) / 2 - LetterViewBase.boardPositions[cellY] - LetterViewBase.cellSize / 2.0F), (activity.rootLayout.getHeight() - activity.rackLayout.getHeight()) - plateauHeight);
	    float bottom = activity.rootLayout.getHeight() - plateauHeight - top;
	    	    	    	    
	    params.setMargins((int)left, (int)top, (int)right, (int)bottom);
	    this.setLayoutParams(params);
	    
	    activity.updateBagInfo();
	    activity.refreshBoard(true);
	}
	
	private void dragTo(float newX, float newY)
	{
		// capture existing margins
		RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		
		// The new margin is the margin at touch start plus the finger's travel since then.
		float left = marginLeft - touchStartX + newX;
	    float right = (activity.rootLayout.getWidth()) - plateauWidth - left;
	    float top = marginTop - touchStartY + newY;
	    float bottom = activity.rootLayout.getHeight() - plateauHeight - top;
	    
	    // Either horizontal edge can end up past the screen edge; the board is pinned to that
	    // edge, and the opposite margin is recomputed so the sum still equals the root size.
	    boolean changeMarginX = false;
	    boolean changeMarginY = false;
	    
	    // check constraints
	    if (left > 0)
	    {
	    	left = 0;
	    	right = (activity.rootLayout.getWidth()) - plateauWidth - left;
	    	changeMarginX = true;
	    }
	    else if (right > 0)
	    {
	    	right = 0;
	    	left = (activity.rootLayout.getWidth()) - plateauWidth - right;
	    	changeMarginX = true;
	    }
	    if (top > 0)
	    {
	    	top = 0;
	    	bottom = activity.rootLayout.getHeight() - plateauHeight - top;
	    	changeMarginY = true;
	    }
	    else if (bottom > activity.rackLayout.getHeight()) 	    
	    {
	    	// Stops the board's bottom edge at the rack's top, so the board cannot be dragged up
	    	// far enough to leave a gap above the rack.
	    	bottom = activity.rackLayout.getHeight();
	    	top = activity.rootLayout.getHeight() - plateauHeight - bottom;
	    	changeMarginY = true;
	    }	    
	    	   
	    // After clamping, the current finger position becomes the new origin, so reversing
	    // direction moves the board at once instead of first undoing the overshoot.
	    if (changeMarginX)
	    {
	    	marginLeft = left;
	    	touchStartX = newX;
	    }
	    if (changeMarginY)
	    {
	    	marginTop = top;
	    	touchStartY = newY;
	    }
	    params.setMargins((int)left, (int)top, (int)right, (int)bottom);
	    this.setLayoutParams(params);
	    
	    activity.refreshBoard(false);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{		
	    // Let the gesture helper inspect all events.
		int action = event.getAction();
		// Single-pointer moves are withheld from the helper; only multi-pointer moves and every
		// other action reach it.
		if (gestureHelper != null && (action != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1))
		{
			gestureHelper.onTouch(event);
		}
		
		if (!zoomed)
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				// While dragging is true, zoomed moves do not pan; it stays set until an up event
				// or a down event that arrives while zoomed.
				this.dragging = true;
			}
		}
		else // zoomed - drag the board instead of selecting
		{    
			float absoluteY = event.getY() + this.getTop();
			// Touches that land below the rack's top are consumed here and never reach the gesture
			// detector.
			if (absoluteY > activity.rackLayout.getTop()) return true;
			
	        switch (action & MotionEvent.ACTION_MASK) 
	        {
	            case MotionEvent.ACTION_DOWN: 
	            {
	                this.dragging = false;		
	            	// The first pointer becomes the one followed for panning.
	            	activePointer = event.getPointerId(0);
	    			RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)this.getLayoutParams();
	    			marginLeft = params.leftMargin;
	    			marginTop = params.topMargin;
	    			touchStartX = event.getX() + this.getLeft();
	    			touchStartY = absoluteY;
	                break;
	            }
	                
	            case MotionEvent.ACTION_MOVE: 
	            {
	            	// Without a helper, every move pans; with one, a move pans only when no pinch
	            	// is in progress and dragging is clear.
	            	if (gestureHelper == null || (!this.dragging && !gestureHelper.isZooming()))
	            	{
		            	// The move gesture is performed in the view's initial position, so the initial, up-left side of the view would
					    // remain the reference for the transformation. Therefore, we need to add the left and top offsets of the view's
					    // position to the X and Y coordinates returned by the gesture event.
					    final int offsetX = this.getLeft();
					    final int offsetY = this.getTop();
					    final int historySize = event.getHistorySize();
					    int pointerIndex = event.findPointerIndex(activePointer);
					    // Guard against an invalid pointer id
					    if (pointerIndex < 0) 
					    	pointerIndex = 0;
					    // Moves batched into one event are replayed oldest first, so the board
					    // follows every sample and the clamping can rebase at the exact point.
					    for (int i = 0; i < historySize; i++) {
					        final float historicalX = event.getHistoricalX(pointerIndex, i) + offsetX;
					        final float historicalY = event.getHistoricalY(pointerIndex, i) + offsetY;
					        dragTo(historicalX, historicalY);
					    }
					    final float x = event.getX(pointerIndex) + offsetX;
					    final float y = event.getY(pointerIndex) + offsetY;
					    dragTo(x, y);
	            	}
	                break;
	            }
	                
	            case MotionEvent.ACTION_UP: 
	            	this.dragging = false;
	            	activePointer  = MotionEvent.INVALID_POINTER_ID;
	            	break;
	                
	            case MotionEvent.ACTION_CANCEL: 
	            	activePointer  = MotionEvent.INVALID_POINTER_ID;
	                break;
	                
	            case MotionEvent.ACTION_POINTER_UP: 
	            {
	                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		            final int pointerId = event.getPointerId(pointerIndex);
		            // When the followed finger lifts, the other of the first two pointers takes
		            // over (index 0 becomes 1, any other becomes 0), and margins and origin are
		            // recaptured so the board does not jump.
		            if (pointerId == activePointer) 
		            {
		                // This was our active pointer going up. Choose a new
		                // active pointer and adjust accordingly.
		                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		                activePointer = event.getPointerId(newPointerIndex);
		                RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		                marginLeft = params.leftMargin;
		                marginTop = params.topMargin;
		                touchStartX = event.getX(newPointerIndex) + this.getLeft();
		                touchStartY = event.getY(newPointerIndex) + this.getTop();
		            }
	                break;
	            }
	        }
		}
		
		// Reached for every event not stopped above; this is where flings and double taps are
		// detected.
		return gestureDetector.onTouchEvent(event);	    
	}	
	
	public final void centerPlateau()
	{
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();	    
	    
	    // Uses the root's layout-param sizes rather than measured sizes; with width 480 and board
	    // 450, both side margins are 15.
	    float left = (activity.rootLayout.getLayoutParams().width - plateauWidth) / 2;
	    float right = (activity.rootLayout.getLayoutParams().width) - plateauWidth - left;
	    // Centres vertically in the space left above the rack.
	    float top = (activity.rootLayout.getLayoutParams().height - plateauHeight - activity.rackLayout.getLayoutParams().height) / 2;
	    float bottom = activity.rootLayout.getLayoutParams().height - plateauHeight - top;
    	
	    params.setMargins((int) left, (int) top, (int) right, (int) bottom);
	    this.setLayoutParams(params);
	}

	@Override
	public boolean onDown(MotionEvent event) 
	{
		// Returning true claims the down event, which lets the detector go on to report the rest
		// of the gesture, such as a fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		try
		{		
			// Swipes count only on the unzoomed board.
			if (zoomed) return false;
			
	        boolean swiping = false;
	        boolean horizontal = false;
	        boolean forward = false;
	        // The horizontal test comes first. At density 2 the thresholds are 30 px of travel, 10
	        // px/s of speed and 100 px of drift, so a move of 120 across and 40 down is
	        // horizontal.
	        if(Math.abs(e2.getX() - e1.getX()) > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity && Math.abs(e2.getY() - e1.getY()) < swipeMaxCross)
	        {
	        	swiping = true;
	        	horizontal = true;
	        	forward = e2.getX() > e1.getX();
	        }
	        else if(Math.abs(e2.getY() - e1.getY()) > swipeMinDistance && Math.abs(velocityY) > swipeMinVelocity && Math.abs(e2.getX() - e1.getX()) < swipeMaxCross)
	        {
	        	swiping = true;
	        	forward = e2.getY() > e1.getY();
	        }
	        
	        if (swiping)
	        {
	        	int[] start;
	        	int[] end;
	        	// "forward" means rightward for a horizontal swipe and downward for a vertical one. The
	        	// two ends are ordered so that start always has the smaller coordinate along the swipe
	        	// axis.
	        	if (forward)
	        	{
	        		start = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e1.getX());
	        		int[] startY = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e1.getY());
	        		end = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e2.getX());
	        		int[] endY = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e2.getY());
	        		// Cell indices are narrowed to byte for handleSwipe.
	        		activity.handleSwipe(horizontal, (byte)start[1], (byte)startY[1], (byte)end[1], (byte)endY[1]);
	        	}
	        	else
	        	{
	        		start = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e2.getX());
	        		int[] startY = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e2.getY());
	        		end = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e1.getX());
	        		int[] endY = LetterViewBase.nearestIndex(LetterViewBase.boardPositions, (int) e1.getY());
	        		activity.handleSwipe(horizontal, (byte)start[1], (byte)startY[1], (byte)end[1], (byte)endY[1]);
	        	}
	        }				        
		}
		catch (Exception e) 
		{
            // nothing
		}
		// The result is always false, including after an exception in nearestIndex or handleSwipe,
		// which the catch above discards.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) 
	{		
	}

	/**
	 * Scrolls, long presses, show-press and single taps are not acted on here.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) 
	{		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{		
		return false;
	}	

	
	/**
	 * Puts a tile over its cell. Tiles live in the board-and-rack layout, next to the board, so
	 * they share the rack's coordinates; the cell is marked taken.
	 */
	public final void addLetter(LetterView letter)
	{
		// Only a tile without a parent is added, since a view that already has a parent cannot be
		// added again.
		if (letter.getParent() == null)
		{
			activity.rootLayout.addView(letter);
		}
		// The cell is recorded in the board state before the tile is positioned on it.
		activity.boardState.setCell(letter.column, letter.row, letter.getLetter());
		letter.moveToCell();
	}

	/**
	 * Back to the whole board, centred horizontally at the top of the layout.
	 */
	public final void zoomOut()
	{
		this.getLayoutParams().height = normalSize;
		this.getLayoutParams().width = normalSize;
		// As in zoomTo, the cell size and tile size must follow the new board size before the
		// layout is refreshed.
		updateSize();
		LetterView.setSize(normalSize);
		BoardState.reset();
		zoomed = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
		int left = (activity.rootLayout.getWidth() - normalSize) / 2;
		params.setMargins(left, 0, activity.rootLayout.getWidth() - normalSize - left, 0);
		this.setLayoutParams(params);
		activity.refreshBoard(true);
	}
}
