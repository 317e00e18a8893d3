/*
 * Shows a splash layout with its action bar hidden, then opens a dialog right away. Tapping the
 * dialog's text view launches a separate app named by a hard-coded package if it is installed;
 * otherwise it opens that app's store page, falling back to the web page when no store app handles
 * the link. The AppUtils helper built in onCreate does the install check, so it must exist before
 * the click handler runs.
 */
package com.priletix.mmdatrafficnavigator;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.utils.AppUtils;

public class StartActivity extends ActionBarActivity  {
  AppUtils utils;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Created before dialogShow so the click handler's install check has a helper to call.
    utils = new AppUtils(StartActivity.this);
    getSupportActionBar().hide();
    dialogShow();
  }


  private void dialogShow() {
    final Dialog dialog = new Dialog(StartActivity.this);
    dialog.setContentView(R.layout.layout_custom_intent_dialog);
    dialog.setTitle("Open app:");

    TextView text = (TextView) dialog.findViewById(R.id.text);


    text.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        String pckgMMDA = "org.xyber.mmdapasigferry";

        boolean isInstalled = utils.appinstalledOrNot(getApplicationContext(), pckgMMDA);

        if (isInstalled) {
          Intent launchintent = getPackageManager().getLaunchIntentForPackage(pckgMMDA);
          startActivity(launchintent);
        }
        else {
          // The dialog is dismissed only on the store path; when the app is launched, the dialog
          // stays open behind it.
          dialog.dismiss();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("market://details?id=org.xyber.mmdapasigferry"));
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // no store app: its page on the web
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.xyber.mmdapasigferry")));
          }
        }


      }
    });

    dialog.show();

  }
}
