/*
 * Dialog that shows the last move as text with a screenshot, plus a button area with a checkbox
 * for turning the prompt off. The constructor inflates both the content and the buttons layouts
 * and creates the map that setButtonListener fills. setTurnOffOption and setLastMove then work on
 * those inflated views and return this for chaining.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import app.support.CrashLogger;

import java.util.HashMap;

public class ShareLastMoveDialog extends BaseDialog {
	
	public ShareLastMoveDialog(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_content_share_last_move, null);
		buttonsView = inflater.inflate(R.layout.dialog_button_share_last_move, null);
		buttonMap = new HashMap<>();
		
	}
	
	/**
	 * Stores the listener under the given button id; a second call with the same id replaces the
	 * earlier listener.
	 */
	public ShareLastMoveDialog setButtonListener(DialogInterface.OnClickListener listener, int buttonID) {
		buttonMap.put(buttonID, listener);
		return this;
	}
	
	public ShareLastMoveDialog setTurnOffOption(final SharedPreferences prefs){
		
		// The box starts unchecked on each call, and every change is logged and written to the
		// share_last_move preference: checked stores false, unchecked stores true. apply commits
		// in memory at once and writes to disk in the background.
		final CheckBox turnOffOption = (CheckBox) buttonsView.findViewById(R.id.turn_off_checkbox);
		turnOffOption.setChecked(false);
		
		turnOffOption.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String message = "Dialog answer: share_last_move -> \"turn off\" box "
						+ (isChecked ? "checked" : "unchecked");

				CrashLogger.logMessage(Log.INFO, "CW_DefaultDialog", message);

				if(isChecked){
					prefs.edit().putBoolean("share_last_move", false).apply();

				}else{
					prefs.edit().putBoolean("share_last_move", true).apply();
				}
			}
		});

		View button = buttonsView.findViewById(R.id.share_on_facebook);
		// Measure the view so it isnt 0
		button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Measure the checkbox text so it isnt 0
		turnOffOption.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Both widths come from the measure calls above, before any layout pass. If the checkbox
		// is wider, say 180 px against a 120 px button, the button's width is set to 180 px; the
		// cast assumes the button sits inside a RelativeLayout.
		int buttonWidth = button.getMeasuredWidth();// Get width of button
		int checkboxWidth = turnOffOption.getMeasuredWidth();// Get width of checkbox
		if (checkboxWidth > buttonWidth) {// If the checkbox is longer than
											// the button, extend the buttons
											// length
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button
					.getLayoutParams();
			lp.width = checkboxWidth;// Widen the button to the checkbox width
			button.setLayoutParams(lp);// Set new width
		}
		
		return this;
	}
	
	public ShareLastMoveDialog setLastMove(CharSequence lastMoveMessage, Bitmap screenShot) {
		
		ImageView screenShotView = (ImageView) contentView.findViewById(R.id.screenshot_share_last_move);
		TextView textView = (TextView) contentView.findViewById(R.id.text_share_last_move);
		
		textView.setText(lastMoveMessage);
		screenShotView.setImageBitmap(screenShot);
		
		return this;
	}
}
