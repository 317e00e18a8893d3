/*
 * Stand-in for appcompat-v7's ActionBar (not served by any registry here):
 * hands each call on to the platform android.app.ActionBar of the activity.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class ActionBar {

	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	private final FragmentActivity activity;
	private final android.app.ActionBar bar;

	ActionBar(FragmentActivity activity, android.app.ActionBar bar) {
		this.activity = activity;
		this.bar = bar;
	}

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}

	public class Tab {
		final android.app.ActionBar.Tab tab;

		Tab(android.app.ActionBar.Tab tab) {
			this.tab = tab;
		}

		public Tab setText(CharSequence text) {
			tab.setText(text);
			return this;
		}

		public int getPosition() {
			return tab.getPosition();
		}

		public Tab setTabListener(final TabListener listener) {
			tab.setTabListener(new android.app.ActionBar.TabListener() {
				@Override
				public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
					// In this stub each callback gets a new support transaction that is never
					// committed, and the platform's ft is ignored, so fragments a listener adds to
					// ft are not applied. Appcompat instead commits the transaction it passes once
					// the callback returns, if it is not empty.
					listener.onTabSelected(Tab.this, activity.getSupportFragmentManager().beginTransaction());
				}

				@Override
				public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
					listener.onTabUnselected(Tab.this, activity.getSupportFragmentManager().beginTransaction());
				}

				@Override
				public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
					listener.onTabReselected(Tab.this, activity.getSupportFragmentManager().beginTransaction());
				}
			});
			return this;
		}
	}

	public Tab newTab() {
		return new Tab(bar.newTab());
	}

	public void addTab(Tab tab) {
		bar.addTab(tab.tab);
	}

	public void setSelectedNavigationItem(int position) {
		bar.setSelectedNavigationItem(position);
	}

	public void setNavigationMode(int mode) {
		bar.setNavigationMode(mode);
	}

	public void hide() {
		bar.hide();
	}

	public void setCustomView(View view) {
		bar.setCustomView(view);
	}

	public void setDisplayShowCustomEnabled(boolean enabled) {
		bar.setDisplayShowCustomEnabled(enabled);
	}

	public void setDisplayShowHomeEnabled(boolean enabled) {
		bar.setDisplayShowHomeEnabled(enabled);
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		bar.setDisplayShowTitleEnabled(enabled);
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		bar.setBackgroundDrawable(drawable);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}
}
