/*
 * Shows the advisories passed as a serialized list in the advisory_array extra, through the
 * notified-advisory adapter on a plain list view.
 */
package com.priletix.mmdatrafficnavigator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.priletix.mmdatrafficnavigator.adapter.NotifiedAdvisoryListAdapter;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;

import java.util.ArrayList;

/**
 * The advisories handed in by the notification (extra advisory_array).
 */
public class NotifiedAdvisoryActivity extends ActionBarActivity {

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hotlines);
		getSupportActionBar().setTitle("Accident Alert details");

		// The element type is unchecked: the extra must be an ArrayList, or a ClassCastException
		// follows here.
		ArrayList<Advisory> advisories = (ArrayList<Advisory>) getIntent().getSerializableExtra("advisory_array");
		// A missing extra gives an empty list, so the adapter always gets a non-null list.
		if (advisories == null) {
			advisories = new ArrayList<Advisory>();
		}
		((ListView) findViewById(R.id.listView)).setAdapter(new NotifiedAdvisoryListAdapter(this, advisories));
	}
}
