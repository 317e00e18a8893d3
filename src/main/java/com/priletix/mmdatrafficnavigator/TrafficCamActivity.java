/*
 * Shows a web page full-screen under a header, with the URL and header name taken from the
 * launching intent's extras. The extras are read once in onCreate. When the intent carries no
 * extras, the header keeps its layout text and nothing is loaded. A visible back image routes to
 * onBackPressed, which also finishes the activity.
 */
package com.priletix.mmdatrafficnavigator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class TrafficCamActivity extends ActionBarActivity {
  String name;
  int place_id;
  private WebView mWebView;
  String url;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_traffic_cam);
    getSupportActionBar().hide();

    Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf");

    TextView txt = (TextView) findViewById(R.id.headerText);
    txt.setTypeface(face);

    ImageView back = (ImageView) findViewById(R.id.backButton);
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    Intent iin = getIntent();
    Bundle b = iin.getExtras();
    // Every step below needs the extras, including finding the web view, so mWebView stays null
    // when they are absent.
    if (b != null) {
      name = b.getString("name");
      place_id = b.getInt("id");
      url = b.getString("url");

      txt.setText(name);

      mWebView = (WebView) findViewById(R.id.webView);
      mWebView.loadUrl(url);

      WebSettings settings = mWebView.getSettings();
      // Plugins and JavaScript are switched on after loadUrl has already been called, on the same
      // settings object.
      settings.setPluginState(WebSettings.PluginState.ON);

      mWebView.getSettings().setJavaScriptEnabled(true);

      // Both client callbacks here are empty overrides, so progress changes and load errors cause
      // no visible change.
      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
      });
      mWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
          super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }
      });

      Log.i("Test", url);
    }
  }

  @Override
  public void onBackPressed() {
    // Calling finish after the default back handling closes this activity; taps on the back image
    // also end up here.
    super.onBackPressed();
    finish();
  }


  /**
   * Passes page-finished events straight to the default WebViewClient handling.
   */
  private class Client extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {

      super.onPageFinished(view, url);


    }
  }
}
