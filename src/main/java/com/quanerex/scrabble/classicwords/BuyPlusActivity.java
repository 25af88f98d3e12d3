/*
 * Activity showing the buy-plus layout. buyButtonHandler opens a store page for the plus package:
 * a market URI when WelcomeActivity.isGoogleMarket reports true, otherwise a web link.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class BuyPlusActivity extends Activity {

	public void buyButtonHandler(View target) {
		Intent myIntent;
		if(WelcomeActivity.isGoogleMarket(this)) {
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quanerex.scrabble.classicwordsplus"));
		} else {
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.quanerex.scrabble.classicwordsplus"));
		}
		startActivity(myIntent); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_plus_activity_kindle);
	}
}
