/*
 * Stand-in for appcompat-v7's ActionBarActivity (not served by any registry here):
 * a support-v4 FragmentActivity whose support action bar hands on to the platform ActionBar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBar(this, getActionBar());
		}
		return supportActionBar;
	}
}
