/*
 * Shows the bundled help page in a full-screen window without a title bar: it inflates the help
 * layout and points its WebView at the asset file.
 */
package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Shows the instructions page shipped as assets/help.html.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		((WebView)findViewById(R.id.webview)).loadUrl("file:///android_asset/help.html");
	}
}
