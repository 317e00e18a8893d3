/*
 * Builds a list of name-and-number contacts from directory.json. It reads the mmda array when no
 * city extra is given, and the named city's array under cities otherwise. The list is shown in a
 * HotlineFragment added as the whole content view.
 */
package com.priletix.mmdatrafficnavigator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.priletix.mmdatrafficnavigator.fragment.HotlineFragment;
import com.priletix.mmdatrafficnavigator.interfaces.ContactNumbers;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hotlines of the city in the extra "city", or MMDA's own without it.
 */
public class HotlinesActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String city = getIntent().getStringExtra("city");
		getSupportActionBar().setTitle(city == null ? "MMDA Hotlines" : city);

		ArrayList<ContactNumbers> contacts = new ArrayList<ContactNumbers>();
		try {
			JSONObject directory = new JSONObject(new AppUtils(this).loadAsset("directory.json"));
			// A city with no entry under cities throws a JSONException, which is printed and
			// leaves the list empty. A hotline missing its name or number ends the loop there,
			// keeping the entries read before it.
			JSONArray hotlines = city == null ? directory.getJSONArray("mmda")
					: directory.getJSONObject("cities").getJSONArray(city);
			for (int i = 0; i < hotlines.length(); i++) {
				JSONObject hotline = hotlines.getJSONObject(i);
				contacts.add(new ContactNumbers(hotline.getString("name"), hotline.getString("number")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (savedInstanceState == null) {
			HotlineFragment fragment = new HotlineFragment();
			fragment.setList(contacts);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
