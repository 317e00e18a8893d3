/*
 * Shows a page full-screen. The action bar is hidden, and a custom header shows the title extra in
 * Roboto Condensed next to a back button that finishes the activity. The WebView loads the url
 * extra.
 */
package com.priletix.mmdatrafficnavigator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page at the extra "url" under the extra "title".
 */
public class HtmlDisplayActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the traffic-camera layout for its header, back button and web view.
		setContentView(R.layout.activity_traffic_cam);
		getSupportActionBar().hide();

		TextView txt = (TextView) findViewById(R.id.headerText);
		txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf"));
		txt.setText(getIntent().getStringExtra("title"));

		ImageView back = (ImageView) findViewById(R.id.backButton);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
	}
}
