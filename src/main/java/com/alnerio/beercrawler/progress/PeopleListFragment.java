/*
 * Builds and shows one text row per crawl participant: the current user first, then each entry of
 * otherUsers, sorted with PeopleCountComparator and displayed through PeopleListAdapter. onCreate
 * takes the crawl and progress data from the hosting ProgressMainActivity and builds the rows.
 * reload rebuilds them and attaches a fresh adapter, so it needs the list view to exist;
 * onActivityCreated is the first point where that holds. Tapping a row opens a full-width dialog
 * listing that user's check-ins, sorted with PeopleTimeComparator.
 */
package com.alnerio.beercrawler.progress;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.CrawlData.PubType;
import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.PubData;
import com.alnerio.beercrawler.R;
import com.alnerio.beercrawler.utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PeopleListFragment extends ListFragment {

	/**
	 * Both set in onCreate from the host activity and read by every later row build and by the
	 * check-in dialog.
	 */
	ProgressData progressData;
	CrawlData crawlData;
	
	Button toggleButton = null;
	/**
	 * Reset to true by each rebuildList and applied to toggleButton by refreshList, only when a
	 * button is present.
	 */
	private boolean buttonVisible = true;

	/**
	 * Rows of PeopleListItem in sorted order; onListItemClick relies on list positions matching
	 * indexes here.
	 */
	public ArrayList listItems = new ArrayList(); 

	/**
	 * Create a new instance of PeopleListFragment.
	 */
	public static PeopleListFragment newInstance() {
		PeopleListFragment f = new PeopleListFragment();
		
		return f;
	}
	
	/**
	 * Setting a new adapter would jump the list back to its top, so the first visible row and its
	 * pixel offset are saved before and restored after.
	 */
	private void refreshList() {

		if (toggleButton != null) toggleButton.setVisibility(this.buttonVisible ? View.VISIBLE : View.GONE);
		
	    // save scroll position
	    int index = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    // An empty list has no child view, so the offset falls back to 0.
	    int top = (v == null) ? 0 : v.getTop();
	    
	    final int ROW_LAYOUT = R.layout.people_list_row; 
		setListAdapter(new PeopleListAdapter(this, getActivity(), ROW_LAYOUT, listItems));
		Common.applyDivider(getActivity(), getListView());
		
	    // restore scroll position
	    getListView().setSelectionFromTop(index, top);
	}
	
	/**
	 * Rows are added with the user first, but the sort decides the final order.
	 */
	private void rebuildList() {
		
		listItems.clear();
		
		buttonVisible = true;
		
		// me...
		addUserEntry(progressData.userData);
		
		// others...
		for (int i = 0; i < progressData.otherUsers.size(); i++) {
			
			addUserEntry((ProgressUserData) progressData.otherUsers.get(i));
		}
		
		// sort
		Collections.sort(listItems, new PeopleCountComparator(this));
	}
	
	/**
	 * For text "a##Bob##c" and tag "##": startPos is 1+2=3 and endPos is 6, so the spans cover
	 * "Bob". Then 6..8 is deleted, then 1..3, giving "aBobc" with "Bob" styled; the spans move
	 * with the text. The closing tag goes first so that the opening tag's offsets are still valid.
	 * Only the first tag pair is handled.
	 */
	public static CharSequence highlightBetween(CharSequence text, String tagStr, CharacterStyle... spans) {
	    int startPos = text.toString().indexOf(tagStr) + tagStr.length(); // includes one tag
	    int endPos = text.toString().indexOf(tagStr, startPos);
	
	    if (startPos > -1 && endPos > -1) {
	        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
	        for (CharacterStyle span: spans) {
	            spanText.setSpan(span, startPos, endPos, 0);
	        }
	        spanText.delete(endPos, endPos + tagStr.length());
	        spanText.delete(startPos - tagStr.length(), startPos);
	        text = spanText;
	    }
	    return text;
	}
	
	/**
	 * Builds one sentence for a user and wraps the name in "##" and later values in "@@", marker
	 * pairs of the kind highlightBetween removes. The wording depends on whether the host
	 * activity's joined flag is set and on whether the user has a latest check-in.
	 */
	private void addUserEntry(ProgressUserData entry) {

		// find latest pub
		ProgressPubData latestPub = entry.getLatestPub();
		PubData latest = null;

		// find pubs count
		int numPubs = 0;
		if (latestPub != null) {
			latest = crawlData.getPubById(latestPub.pubId);
			Iterator<ProgressPubData> pi = entry.pubs.iterator();
			while (pi.hasNext()) {
				ProgressPubData pub = pi.next();
				// Only check-ins whose pub type is PUB are counted, and a repeated pub id counts
				// each time; with no latest check-in the count stays 0.
				if (crawlData.getPubType(pub.pubId) == PubType.PUB.ordinal()) numPubs++;
			}
		}

		String pubstr = getString(R.string.place);
		String pubstr2 = getString(R.string.places);
		
		// setup the results
		StringBuilder sb = new StringBuilder();
		sb.append("##").append(entry.userName).append("##");

		// add the latest pub stuff
		if (latestPub == null) {
			// user has not started yet
			sb.append(" has not started yet...get going!");
		}
		else {

			// When joined, the sentence gives the current place and feeling; otherwise it only
			// sums up drinks and places.
			if (((ProgressMainActivity)getActivity()).joined) {
				
				if (latest != null) {
					// A PUB reads "is in <name>"; any other type reads "is here: <name>".
					if (latest.pubType == PubType.PUB.ordinal()) {
						sb.append(" is in ");
					}
					else {
						sb.append(" is here: ");
					}
					sb.append("@@").append(latest.name).append("@@");
				}
				else {
					sb.append(" is somewhere unknown");
				}
				// add latest feeling...
				if (latestPub.feeling != null && latestPub.feeling.length() > 0) {
					sb.append(" and is feeling ");
					sb.append("@@").append(latestPub.feeling).append("@@");
					sb.append(" after drinking ");
				}
				else {
					sb.append(" and has had ");
				}
			}
			else {
				sb.append(" has had ");
			}
			sb.append("@@");
			sb.append(entry.countDrinks());
			sb.append("@@");
			sb.append(" drink");
			if (entry.countDrinks() != 1) sb.append("s");
			sb.append(" in ");
			sb.append("@@");
			sb.append(numPubs);
			sb.append("@@");
			sb.append(" ").append(pubstr);
			// For any count other than one, R.string.places is appended right after
			// R.string.place.
			if (numPubs != 1) sb.append(pubstr2);
			sb.append(".");

			// -1 means no drunk score was recorded
			if (latestPub.drunkScore != -1) {
				sb.append(" @@").append(entry.userName).append("@@");
				// Without joined the score is worded as final, in the past tense.
				if (!((ProgressMainActivity)getActivity()).joined) {
					sb.append(" had a final drunkenness score of ");
				}
				else {
					sb.append(" has a drunkenness score of ");
				}
				sb.append("@@");
				sb.append(latestPub.formatDrunkScore(entry.getUpcomingDrunkScore(), entry.userLevel));
				sb.append("@@").append(".");
			}

			
			// display update time if present
			if (((ProgressMainActivity)getActivity()).joined && entry.lastUpdated != 0) {
				sb.append(" (Last updated ");
				// Whole minutes since lastUpdated, which is taken as epoch milliseconds like
				// currentTimeMillis.
				long minsElapsed = (System.currentTimeMillis() - entry.lastUpdated) / 1000 / 60;
				if (minsElapsed < 45) {
					sb.append(minsElapsed).append(" minute");
				}
				else if (minsElapsed < 1200) {
					// Rounds to the nearest hour, for example 100 minutes gives (100+30)/60 = 2
					// hours and 1199 minutes gives 20.
					long hrsElapsed = (minsElapsed + 30) / 60;
					sb.append(hrsElapsed).append(" hour");
					minsElapsed = hrsElapsed;
				}
				else {
					// Rounds to the nearest day, for example 1200 minutes gives (1200+720)/1440 =
					// 1 day and 3000 minutes gives 2.
					long daysElapsed = (minsElapsed + (12 * 60)) / (24 * 60);
					sb.append(daysElapsed).append(" day");
					minsElapsed = daysElapsed;
				}
				// An "s" is added unless the shown count is 1, so 0 minutes is plural too.
				if (minsElapsed != 1) sb.append("s");
				sb.append(" ago.)");
			}
		}
		
		// add our record
		listItems.add(new PeopleListItem(this, sb.toString(), entry.userId, entry.lastUpdated));
		
	}
	
	/**
	 * The rebuild must come first so that the new adapter sees the fresh rows.
	 */
	public void reload() {
		rebuildList();
		refreshList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.people_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be a ProgressMainActivity; any other host throws
		// ClassCastException.
		crawlData = ((ProgressMainActivity)getActivity()).crawl; 
		progressData = ((ProgressMainActivity)getActivity()).progressData;

		// Only the rows are built here, because the list view does not exist yet for refreshList.
		rebuildList();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.people_info);   

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		
		ListView lv = (ListView) dialog.findViewById(R.id.drinkslist);

		// assign rows list adapters, bind our info collection to widgets
		String[] from = new String[] {"name", "time", "remark", "feeling", "drinks", "drunk"};
		int[] to = new int[] { R.id.pub_name, R.id.pub_time, R.id.pub_remark, R.id.pub_feeling, R.id.pub_drinks, R.id.drunk_score };

		List<Map<String, ?>> itemsx = new ArrayList<Map<String, ?>>();
		// position indexes listItems as sorted by rebuildList. The user is found through the row's
		// userId; if no user matches, no dialog is shown.
		PeopleListItem item = (PeopleListItem) listItems.get(position);
		ProgressUserData user = progressData.findUser(item.userId);

		if (user != null) {
			
			dialog.setTitle(user.userName + "'s Progress");
			
			Iterator<ProgressPubData> pi = user.pubs.iterator();
			while (pi.hasNext()) {
				ProgressPubData pub = pi.next();
				PubData pubdata = crawlData.getPubById(pub.pubId);
				// A check-in whose pub is missing from the crawl data is left out of the dialog.
				if (pubdata != null) {
					
					Map<String, String> map = new HashMap<String, String>();
				
					map.put("name", pubdata.name);
					map.put("remark", "Remarks: " + (pub.quote == null ? "" : pub.quote));
					map.put("feeling", "Feeling: " + (pub.feeling == null ? "" : pub.feeling));
					map.put("drinks", "Drinks: " + pub.drinkListText(false));
					// A score of -1 means none was recorded, so the label stays empty.
					if (pub.drunkScore != -1) {
						map.put("drunk", "Drunkenness Score: " + pub.formatDrunkScore(user.getUpcomingDrunkScore(), user.userLevel));
					}
					else {
						map.put("drunk", "Drunkenness Score:");
					}
					map.put("time", "Checked In: " + progressData.formatTime(pub.checkinTime, getActivity()));
					map.put("time_millis", "" + pub.checkinTime);
					itemsx.add(map);
				}
			}

			// sort items
			Collections.sort(itemsx, new PeopleTimeComparator(this));
			lv.setAdapter(new SimpleAdapter(getActivity(), itemsx, R.layout.people_drinks_row, from, to));
			// Horizontal divider that fades from transparent to opaque cyan in the middle and
			// back, 3 pixels high.
			lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.TRANSPARENT,0xff00d1d1,Color.TRANSPARENT}));
			lv.setDividerHeight(3);
			
			// back button handler
			Button btn = (Button) dialog.findViewById(R.id.btnBack);
			btn.setOnClickListener(new PeopleDismissClickListener(this, dialog));

			dialog.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilt, as a refresh skips this tab while its view is gone.
		reload();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onStop() {
		super.onStop();
	}
}
