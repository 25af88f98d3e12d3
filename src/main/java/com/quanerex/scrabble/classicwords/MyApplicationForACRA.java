/*
 * Application subclass whose onCreate only calls the superclass; its ACRA annotation selects
 * toast-mode crash reporting.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Application;

import org.acra.ReportingInteractionMode;

@org.acra.a.a(h = false, q = ReportingInteractionMode.TOAST, B = R.string.crash_toast_text, i = "YOUR_FORM_KEY")
public class MyApplicationForACRA extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
