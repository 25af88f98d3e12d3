/*
 * Shows, for each distinct letter of the alphabet, a tile stack and an "unseen/total" count in a
 * grid. fillBagContent counts how often each letter appears in the alphabet array, which gives the
 * full tile set, and how often it appears in the unseen tiles. It then adds one horizontal cell
 * per distinct letter and finally fits the grid columns.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StackedLetterView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ShowBagContentDialog extends BaseDialog {

    public ShowBagContentDialog(Context context) {
        super(context);
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_content_show_bag_content, null);
    }

    @SuppressWarnings("unchecked")
    public ShowBagContentDialog fillBagContent(GameActivity gameActivity, List unseenTiles, char[] alphabet) {
        GridLayout gridLayout = (GridLayout) contentView.findViewById(R.id.grid_show_bag_content);

        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        float density = resources.getDisplayMetrics().density;

        float tileSize = GameActivity.computeTileWidth(screenWidth, screenHeight, density) * StackedLetterView.bitmapScale;
        float letterGap = tileSize * 0.05f;
        float tileStack = tileSize * StackedLetterView.stepRatio;
        float letterToCountGap = resources.getDimensionPixelSize(R.dimen.margin_small_show_bag_content);
        float textSize = resources.getDimension(R.dimen.text_size_show_bag_content);

        Map<Character, Integer> tileSetCounts = new Hashtable<Character, Integer>();
        Map<Character, Integer> unseenCounts = new Hashtable<Character, Integer>();

        List<Character> letterList = new ArrayList<Character>();
        List<Character> uniqueList = new ArrayList<Character>();

        // The alphabet array is read as the whole tile set, so a letter listed nine times counts
        // as nine tiles. uniqueList keeps each letter once, in order of first appearance, and that
        // order sets the order of the cells.
        for (char c : alphabet) {
            letterList.add(Character.valueOf(c));

            if (!uniqueList.contains(Character.valueOf(c)))
                uniqueList.add(Character.valueOf(c));
        }

        // Elements of unseenTiles are cast to Character, and Hashtable throws NullPointerException
        // on a null key, so a null entry fails here. Letters absent from the alphabet are counted
        // but never shown.
        for (Character letter : (List<Character>) unseenTiles) {
            if (unseenCounts.containsKey(letter))
                unseenCounts.put(letter, unseenCounts.get(letter) + 1);

            else unseenCounts.put(letter, 1);
        }

        for (Character letter : letterList) {
            if (tileSetCounts.containsKey(letter))
                tileSetCounts.put(letter, tileSetCounts.get(letter) + 1);

            else tileSetCounts.put(letter, 1);
        }

        for (Character letter : uniqueList) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Depth is the number of copies drawn behind the front tile: 5 unseen gives 4, capped
            // to 3; 2 gives 1; 1 gives 0; 0 gives -1, which the layout below treats as 0. When
            // showAllCopies is off, any count above 1 becomes 1 first, so depth is at most 0.
            int stackDepth = (unseenCounts.get(letter) == null) ? 0 : unseenCounts.get(letter);

            if (!GameActivity.showAllCopies && stackDepth > 1)
                stackDepth = 1;

            // At most three tiles are drawn behind the front one
            stackDepth = Math.min(3, stackDepth - 1);

            StackedLetterView tile = new StackedLetterView(gameActivity, letter, tileSize, stackDepth);

            // Width grows by tileStack per drawn copy while the left margin shrinks by the same
            // amount. Width plus left margin therefore stays 3 * tileStack + tileSize +
            // letterToCountGap, and every count lines up.
            LinearLayout.LayoutParams tileLayoutParams = new LinearLayout.LayoutParams((int) (Math.max(0, stackDepth) * tileStack + tileSize), (int) tileSize);
            tileLayoutParams.setMargins((int) ((3 - Math.max(0, stackDepth)) * tileStack + letterToCountGap), (int) letterGap, (int) letterToCountGap, (int) letterGap);

            TextView textCount = new TextView(context);
            textCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textCount.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(0, 0, (int) letterToCountGap, 0);
            textLayoutParams.gravity = Gravity.CENTER;

            // "2/9", for example, means 2 of the 9 tiles of that letter are still unseen. The
            // total is never null because every shown letter comes from the alphabet.
            textCount.setText(String.format("%d/%d",
                    ((unseenCounts.get(letter) == null) ? 0 : unseenCounts.get(letter)),
                    tileSetCounts.get(letter)));

            gridLayout.addView(linearLayout);
            linearLayout.addView(tile);
            linearLayout.addView(textCount);

            tile.setLayoutParams(tileLayoutParams);
            textCount.setLayoutParams(textLayoutParams);
        }

        fitGridColumns(gridLayout, StackedLetterView.defaultCount);
        return this;
    }
}
