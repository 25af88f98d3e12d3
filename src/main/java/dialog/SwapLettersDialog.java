/*
 * Shows the current rack as tiles for choosing which letters to swap. fillSwapLetters builds one
 * BlankLetterView per occupied rack slot. It adds each view to the dialog row and appends it to
 * the caller's tilesBuffer, so the caller holds the same views that are displayed.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.LetterView;
import com.quanerex.scrabble.classicwords.BlankLetterView;

import java.util.List;

public class SwapLettersDialog extends BaseDialog {
	
	public SwapLettersDialog(Context context) {
		super(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_content_swap_letters, null);
	}
	
	@SuppressWarnings("rawtypes")
	public SwapLettersDialog fillSwapLetters(GameActivity gameActivity, List rackTiles, List tilesBuffer) {

		LinearLayout rackLinearLayout = (LinearLayout) contentView.findViewById(R.id.rack_in_dialog);
		
		float tileSize = computeColumnWidth();
		float margin = tileSize * 0.05f;
		
		for (int i = 0; i < rackTiles.size(); i++) {
			
			LetterView letterView = (LetterView) rackTiles.get(i);

			// Null slots are skipped, so an empty rack position adds neither a view nor a buffer
			// entry; entries that are not LetterView fail the cast above.
			if (letterView != null) {
				Character letter = letterView.getLetter();
		
				BlankLetterView blankView = new BlankLetterView(gameActivity, letter, tileSize);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) tileSize, (int) tileSize);
				layoutParams.setMargins((int) margin, 0, (int) margin, 0);

				tilesBuffer.add(blankView);
				rackLinearLayout.addView(blankView);
				blankView.setLayoutParams(layoutParams);
			}
		}

		return this;
	}
}
