/*
 * Dialog with a two-part text layout: the constructor inflates it, and setTextParts fills the
 * first and second text views separately, returning the dialog so the call can be chained with
 * others.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

public class PassPhoneDialog extends BaseDialog {
	
	public PassPhoneDialog(Context context) {
		super(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_content_pass_phone, null);
	}
	
	public PassPhoneDialog setTextParts(CharSequence first, CharSequence second) {
		
		TextView firstView = (TextView) this.contentView.findViewById(R.id.text_first_part);
		firstView.setText(first);
		
		TextView secondView = (TextView) this.contentView.findViewById(R.id.text_second_part);
		secondView.setText(second);
		
		return this;
	}
}
