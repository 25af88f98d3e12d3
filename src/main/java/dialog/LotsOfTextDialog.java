/*
 * Dialog whose content is a single message view; the constructor inflates the layout and
 * setMessage writes text into it, returning the dialog so calls can be chained.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

public class LotsOfTextDialog extends BaseDialog {
	
	public LotsOfTextDialog(Context context) {
		super(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_content_lots_of_text, null);
	}
	
	public LotsOfTextDialog setMessage(CharSequence message) {
		
		TextView messageView = (TextView) this.contentView.findViewById(R.id.dialog_content_message);
		messageView.setText(message);
		
		return this;
	}
}
