/*
 * Builds an information screen with two tabs, About and FAQ, whose lists sit in a ViewFlipper and
 * which both open HTML pages or an email chooser when tapped. onCreateView inflates the layout,
 * sets the tab highlights, fills the About list from a string-array resource and fills the FAQ
 * list from a JSON asset read through AppUtils. Tab clicks swap the highlight and flip the pages,
 * with isAboutSelected keeping the two in step. FAQ taps look up their entry in arryItems by list
 * position, and About taps are dispatched by fixed position.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.priletix.mmdatrafficnavigator.HtmlDisplayActivity;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.adapter.ListItemAdapter;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	View view;
	ViewFlipper viewFlipper;
	/**
	 * True while the About tab is highlighted; onClick only flips pages when the tapped tab
	 * differs from this flag.
	 */
	boolean isAboutSelected;
	
	ListView lstAbout,lstFAQ;
	AppUtils utils;
	
	/**
	 * FAQ entries in the same order as the FAQ list rows, so a row position indexes straight into
	 * this list.
	 */
	ArrayList<Item> arryItems;

	/**
	 * A FAQ entry pairing a display name with an HTML file name inside the asset faq folder.
	 */
	class Item{
		String name,url;
		
		public Item(String name,String url){
			this.name=name;
			this.url=url;
		}
		
		public String getName(){
			return this.name;
		}
		
		public String getUrl(){
			return this.url;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_info, container, false);
		utils = new AppUtils(getActivity());
		// Must run after view is assigned, since initTabHeads looks up its children through view.
		initTabHeads();
		
		viewFlipper = (ViewFlipper)view.findViewById(R.id.viewFlipper);
		
		//about mmda
		lstAbout = (ListView)view.findViewById(R.id.lstAbout);
		String[] strResource = getActivity().getResources().getStringArray(R.array.about_items);
		// A local list of display strings, separate from the arryItems field that holds FAQ
		// entries.
		ArrayList<String> arryItems = new ArrayList<String>(Arrays.asList(strResource));
		ListItemAdapter adapter = new ListItemAdapter(getActivity(), arryItems);
		adapter.changeLayout();
		lstAbout.setAdapter(adapter);
		lstAbout.setOnItemClickListener(this);
		
		//faq (frequently asked questions)
		initFAQS();
		
		return view;
	}
	
	private void initTabHeads(){
		RelativeLayout tabAbout = (RelativeLayout)view.findViewById(R.id.tab_about);
		tabAbout.setOnClickListener(this);
		
		RelativeLayout tabFaq = (RelativeLayout)view.findViewById(R.id.tab_faq);
		tabFaq.setOnClickListener(this);
		
		TextView faqHighlight = (TextView)view.findViewById(R.id.faq_highlight);
		faqHighlight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		TextView aboutHighlight = (TextView)view.findViewById(R.id.about_highlight);
		aboutHighlight.setBackgroundColor(getResources().getColor(R.color.blue_highlight));
		
		isAboutSelected=true;
	}
	
	/**
	 * Clears both highlights, then colours only the TextView with the given id, so exactly one tab
	 * appears selected.
	 */
	private void selectTabHead(int id){
		TextView faqHighlight = (TextView)view.findViewById(R.id.faq_highlight);
		faqHighlight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		TextView aboutHighlight = (TextView)view.findViewById(R.id.about_highlight);
		aboutHighlight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		TextView selected = (TextView)view.findViewById(id);
		selected.setBackgroundColor(getResources().getColor(R.color.blue_highlight));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.tab_about:
				if(!isAboutSelected){
					selectTabHead(R.id.about_highlight);
					// Changes the flipper page only after a real tab change, because the guard
					// above skips repeat taps on the tab already shown.
					viewFlipper.showNext();
					isAboutSelected=true;
				}
			break;
			
			case R.id.tab_faq:
				if(isAboutSelected){
					selectTabHead(R.id.faq_highlight);
					viewFlipper.showPrevious();
					isAboutSelected=false;
				}
			break;
		}
	}
	
	/**
	 * Expects JSON shaped as an object with a "faqs" array whose elements each have "name" and
	 * "url" strings.
	 */
	private void initFAQS(){		
		String response = "";
		
		lstFAQ = (ListView)view.findViewById(R.id.lstFAQ);
		arryItems = new ArrayList<Item>();
		
		response = utils.loadFAQJSONFromAsset();		
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray arryjson = jsonObject.getJSONArray("faqs");
			int size = arryjson.length();
			ArrayList<String> arryStr = new ArrayList<String>();
			for(int i=0;i<size;i++){
				JSONObject jsonObj = arryjson.getJSONObject(i);
				// getString throws JSONException when a key is absent, which skips the rest of the
				// try block, so neither the adapter nor the click listener is set.
				Item item =new Item(jsonObj.getString("name"), jsonObj.getString("url"));
				// The name list and arryItems grow together, keeping row index i matched to item
				// i.
				arryStr.add(jsonObj.getString("name"));
				arryItems.add(item);
			}
			
			if(arryItems!=null){
				ListItemAdapter adapter = new ListItemAdapter(getActivity(), arryStr);
				adapter.changeLayout();
				lstFAQ.setAdapter(adapter);
			}
			
			lstFAQ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// position is the tapped row, which matches the arryItems index because both
					// lists were filled in the same loop.
					String name = arryItems.get(position).getName();
					String fileName = arryItems.get(position).getUrl();
					loadHtmlPreviewer(name, fileName);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows are handled by fixed index: row 0 opens the bundled About page, rows 1 and 2 open
		// an email chooser addressed to the string resource, and any other row does nothing.
		switch(position){
			case 0:
				loadHtmlPreviewer("About MMDA", "about_mmda.html");
				break;
				
			case 1:
			case 2:
				String emailAdd = getResources().getString(R.string.mmda_email_add);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAdd});
                startActivity(Intent.createChooser(intent, "Choose Email Client"));
				break;
		}
	}
	
	private void loadHtmlPreviewer(String title,String fileName){
		Intent intent = new Intent(getActivity(), HtmlDisplayActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", "file:///android_asset/faq/"+fileName);
		startActivity(intent);
	}
}
