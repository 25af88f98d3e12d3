/*
 * Offers a grid of letters to pick for a wildcard tile. setLetters wraps each WildcardTileView in
 * its own horizontal LinearLayout and adds these cells to the inflated grid. It then calls
 * fitGridColumns, so the column count is set once every cell is present.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.LetterView;
import com.quanerex.scrabble.classicwords.StackedLetterView;
import com.quanerex.scrabble.classicwords.WildcardTileView;

import java.util.ArrayList;
import java.util.List;

public class PickWildcardDialog extends BaseDialog {

	public PickWildcardDialog(Context context) {
		super(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_content_pick_wildcard, null);
	}

	/**
	 * Adds one tile per entry of letters, keeping duplicates and their order. Each tile gives its
	 * letter to baseWildcardTile when tapped and is handed dialog.
	 */
	public PickWildcardDialog setLetters(GameActivity gameActivity, char[] letters, LetterView baseWildcardTile,
			Dialog dialog) {
		GridLayout letterListLayout = (GridLayout) contentView.findViewById(R.id.grid_letter_list);

		List<Character> allLetters = new ArrayList<Character>();
		for (char letter : letters)
			allLetters.add(Character.valueOf(letter));

		// Tiles are scaled by the stacked-tile bitmap scale, with a margin of 10% of the tile size
		// on every side; a 60 px tile gets 6 px margins and occupies 72 px square.
		float tileSize = LetterView.tileSize * StackedLetterView.bitmapScale;
		float margin = tileSize * 0.1f;

		for (Character letter : allLetters) {

			LinearLayout linearLayout = new LinearLayout(gameActivity);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			WildcardTileView tile = new WildcardTileView(gameActivity, letter, tileSize);
			tile.setTargetLetterView(baseWildcardTile);
			tile.setDialog(dialog);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) tileSize, (int) tileSize);
			layoutParams.setMargins((int) margin, (int) margin, (int) margin, (int) margin);

			// The cell is added to the grid before the tile goes into it, and the tile's params
			// are set last so they replace the defaults from addView.
			letterListLayout.addView(linearLayout);
			linearLayout.addView(tile);
			tile.setLayoutParams(layoutParams);
		}

		fitGridColumns(letterListLayout, WildcardTileView.MAX_COLUMN);

		return this;
	}
}
