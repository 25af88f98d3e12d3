/*
 * Shows a move's score in a rounded pill near the move's start cell. bindTile sets the column, row
 * and text; positionOverTile then sizes the view from the text and places it with RelativeLayout
 * margins computed from the board's cell positions plus the board view's own margins. show grows
 * it in with an overshoot, and a touch or dismiss shrinks it away and hides it. A new bubble stays
 * hidden until bound, and positioning or showing does nothing while it has no text.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import app.scrabble.Move;

public class ScoreBubble extends View {

	/**
	 * Picks the background colour in the constructor: the player colour for PLAYER_OR_P1 and the
	 * blue bubble colour for DROID_OR_P2.
	 */
	enum BubbleOwner {
		DROID_OR_P2, PLAYER_OR_P1;
	}

	protected GameActivity activity;
	private float width, height, textX, textY;
	private String text;
	public int column;
	public int row;

	private static final Paint textPaint = new Paint();

	public ScoreBubble(GameActivity context, BubbleOwner owner) {

		super(context);
		activity = context;

		// mutate() gives this bubble its own drawable, so setting its colour does not recolour
		// other users of the same background resource.
		GradientDrawable draw = (GradientDrawable) getResources()
				.getDrawable(R.drawable.bubble_word_score_background).mutate();
		if (owner == BubbleOwner.PLAYER_OR_P1)
			draw.setColor(getResources().getColor(
					R.color.score_sheet_player_color));
		else
			draw.setColor(getResources().getColor(R.color.blue_bubble));

		setBackground(draw);

		setVisibility(View.GONE);
	}

	static {
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(false);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD));
	}

	/**
	 * Builds the pill from the cell size. For a cell of 100 px, height = 52 and the text size is
	 * 41. With text bounds 46 wide and 30 tall, textY = 52 - (52 - 30) / 2 = 41, width = 46 + 52 -
	 * 30 = 68 and textX = 34, which leaves 11 px of padding on all four sides.
	 */
	private void measureText() {

		float em = LetterViewBase.cellSize;

		height = (int) (em * 0.52f);
		textPaint.setTextSize(em * 0.41f);

		Rect r = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), r);

		textY = height - (height - (r.bottom - r.top)) / 2f;
		width = ((r.right - r.left) + height) - (r.bottom - r.top);

		textX = width / 2f;
	}

	/**
	 * Positions and shows in one step, so the bubble moves and animates each time a move is bound.
	 */
	private void setContent(int column, int row, String text) {
		this.column = column;
		this.row = row;
		this.text = text;
		positionOverTile();
		show();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(text, textX, textY, textPaint);
	}

	/**
	 * Both the end and the cancel of the shrink hide the view, so the bubble is hidden even if a
	 * show animation interrupts the shrink.
	 */
	public void dismiss() {

		this.animate().setInterpolator(new AccelerateInterpolator(1))
				.setDuration(300).scaleX(0f).scaleY(0f)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationEnd(Animator animator) {
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						setVisibility(View.GONE);
					}
				}).start();
	}

	public void positionOverTile() {

		// Nothing to measure before the first bindTile, so size and margins are left untouched.
		if (text == null) {
			return;
		} else {
			measureText();
			// Requires the view to be inside a RelativeLayout, and the board view's layout params
			// to be RelativeLayout ones too, or these casts fail.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.height = (int) (height);
			lp.width = (int) (width);

			// Except in the first column or row, the bubble shifts up and left so that only 27% of
			// a cell of it overlaps the start cell. For a 68 px bubble in a 100 px cell, deltaX =
			// 68 - 27 = 41.
			float deltaX = column > 0 ? (width - LetterViewBase.cellSize
					* 0.27f) : 0;
			float deltaY = row > 0 ? (height - LetterViewBase.cellSize * 0.27f)
					: 0;

			// The bubble at the top-left corner cell is drawn partly transparent.
			if (column == 0 && row == 0)
				this.setAlpha(0.65f);
			else
				this.setAlpha(1.0f);

			// Uses the same boardPositions table for both x and y, which assumes a square board
			// with the same offsets in both directions.
			lp.setMargins((int) (LetterViewBase.boardPositions[column]
					+ ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).leftMargin - deltaX),
					(int) (LetterViewBase.boardPositions[row]
							+ ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).topMargin - deltaY),
					0, 0);
			setLayoutParams(lp);
			bringToFront();
		}
	}

	public void show() {

		if (text == null) {
			return;
		}

		// Pivoting on the bottom-right corner makes the pop grow out from the tile side of the
		// bubble.
		setPivotX(width);
		setPivotY(height);
		setScaleX(0.2f);
		setScaleY(0.2f);
		setVisibility(View.VISIBLE);

		// The first setListener(null) is immediately replaced by the second, so the show animation
		// keeps only the listener that restores full scale on cancel.
		this.animate().setInterpolator(new OvershootInterpolator(2))
				.setDuration(700).scaleX(1f).scaleY(1f)
				.setListener(null).setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationEnd(Animator animator) {

					}

					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}

					// Without this, a cancelled show could leave the bubble stuck at a partial
					// scale.
					@Override
					public void onAnimationCancel(Animator animator) {
						setScaleX(1f);
						setScaleY(1f);
					}
				}).start();

	}

	/**
	 * Anchors the bubble at the move's start cell and displays its score as text.
	 */
	public void bindTile(Move p) {
		setContent(p.startCol(), p.startRow(), String.valueOf(p.score));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch starts the dismiss animation but returns false, so the event is still offered
		// to views below.
		this.dismiss();
		return false;
	}

}
