/*
 * Shows each pub of the crawl as a list row, with its check-in state, drink count and subtitle
 * taken from the progress data. onCreate takes the crawl and progress objects from the hosting
 * ProgressMainActivity and fills six parallel lists in loadItems; onActivityCreated installs a
 * HomeListAdapter, and reloadList turns those lists into HomeListData rows. The adapter's row
 * buttons come back through handleRowButton: edit checks the pub in now, delete stores the pub id
 * in checkedPubId and asks for confirmation, and share forwards the row to the activity.
 * finishCheckIn acts on the stored id.
 */
package com.alnerio.beercrawler.progress;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.beercrawler.BeerCrawlerService;
import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.PubData;
import com.alnerio.beercrawler.R;
import com.alnerio.beercrawler.utils.Common;

import java.util.ArrayList;

public class HomeListFragment extends ListFragment {
	// data to display in list
	ArrayList names = new ArrayList();
	/**
	 * This list and the ones below run parallel to names: index i in each describes crawlData.pubs
	 * at i, so loadItems must clear and append to all of them together.
	 */
	ArrayList subtitles = new ArrayList();
	ArrayList locations = new ArrayList();
	ArrayList pubTypes = new ArrayList();
	ArrayList counts = new ArrayList();
	/**
	 * Holds 1 when the pub has a progress record and 0 when not; rebuildAdapter turns any value
	 * above 0 into the row's flagged state.
	 */
	ArrayList checkedFlags = new ArrayList();

	CrawlData crawlData;
	ProgressData progressData;

	/**
	 * Set to -1 in onCreateView to mean no pub is pending; the delete button stores the pub
	 * awaiting confirmation here.
	 */
	int checkedPubId;

	public static HomeListFragment newInstance() {
		return(new HomeListFragment());
	}

	/**
	 * Reuses the adapter installed in onActivityCreated, so it must not run before then; each row
	 * is rebuilt from the parallel lists.
	 */
	private void rebuildAdapter() {
		HomeListAdapter adapter = (HomeListAdapter) getListAdapter();
		adapter.clear();

		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			String subtitle = (String) subtitles.get(i);
			String location = (String) locations.get(i);
			// The row key is the index as a string, and the pub type also picks the icon.
			HomeListData data = new HomeListData(name,
					subtitle, location,
					CrawlData.getPubTypeIcon(getActivity(), ((Integer)pubTypes.get(i)).intValue()),
					"" + i,
					((Integer) checkedFlags.get(i)).intValue() > 0,
					((Integer)counts.get(i)).intValue(),
					((Integer)pubTypes.get(i)).intValue());

			adapter.add(data);
		}

		// Saves the scroll position so re-setting the adapter does not jump to the top; if row 3
		// is first and scrolled up 20 px, this restores (3, -20).
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		// Re-setting the same adapter makes the list read it again, since clear and add never call
		// notifyDataSetChanged.
		setListAdapter(adapter);
		Common.applyDivider(getActivity(), getListView());
		getListView().setSelectionFromTop(index, top);

	}

	/**
	 * Walks the pubs in crawl order; a pub without a progress record gets count 0, an empty
	 * subtitle (which the adapter hides) and the unchecked flag.
	 */
	private void loadItems() {
		names.clear();
		subtitles.clear();
		locations.clear();
		pubTypes.clear();
		counts.clear();
		checkedFlags.clear();

		PubData pub = new PubData();
		ProgressPubData ppub = new ProgressPubData();
		for (int i = 0; i < crawlData.pubs.size(); i++) {
			pub = crawlData.pubs.get(i);
			ppub = progressData.getPubById(pub.pubId);
		
			// The location slot holds the formatted time range, which the adapter shows in its
			// address view.
			String location = pub.formatTimeRange(getActivity());
			int count;
			String subtitle;
			int checked;
			
			if(ppub == null){
				count = 0;
				subtitle = "";
				checked = 0;
			} else {
				// The drink count is the number of drink names recorded for this pub.
				count = ppub.drinkNames.size();
				subtitle = ppub.describe(progressData.userData.getUpcomingDrunkScore(), progressData.userData.userLevel);
				checked = 1;
			}

			names.add(pub.name);
			subtitles.add(subtitle);
			locations.add(location);
			pubTypes.add(Integer.valueOf(pub.pubType));
			counts.add(Integer.valueOf(count));
			checkedFlags.add(Integer.valueOf(checked));
		}
	}
	
	// updates the alarm when the pending pub is the current one
	void finishCheckIn(){
		// Acts only when the pending pub is the user's latest one; otherwise nothing changes.
		if(progressData.userData.getLatestPubId() == checkedPubId){
			// Removed first, so the alarm follows the pub that is current once it is gone.
			progressData.userData.removePub(checkedPubId);
			ProgressMainActivity.updateAlarm(getActivity());
		}

	}
	
	/**
	 * loadItems must come first, as rebuildAdapter only reads the lists it fills.
	 */
	public void reloadList() {
		loadItems();
		rebuildAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		checkedPubId = -1;
		return inflater.inflate(R.layout.progress_list_page, container, false);
	}
	
	// did someone hit a button on a row?
	public void handleRowButton(int id, int position) {
		// When not joined every row button is ignored; the adapter also hides the share button in
		// that case.
		if(!((ProgressMainActivity) getActivity()).joined){
			return;
		}
		// The adapter shows edit only on unchecked rows, so this checks the pub in at the current
		// time.
		if (id == R.id.edit_button) {
			// update the check-in time
			ProgressPubData newCheckin = new ProgressPubData();
			newCheckin.pubId = crawlData.pubs.get(position).pubId;
			newCheckin.checkinTime = System.currentTimeMillis();
			
			// The check-in is saved before the alarm, save and notification run, and reloadList
			// last flips the row to checked in.
			progressData.userData.savePub(newCheckin, true);
			
			ProgressMainActivity.updateAlarm(getActivity());
			((ProgressMainActivity)getActivity()).checkInAndSave();
		
			BeerCrawlerService.showProgressNotification(getActivity(),
					((ProgressMainActivity)getActivity()).chat, crawlData, progressData);
	
			reloadList();

		} else if (id == R.id.delete_button) {
			// The pub id is kept here because the removal happens only later, after the dialog is
			// confirmed.
			checkedPubId = crawlData.pubs.get(position).pubId;
			showRemoveDialog(crawlData.pubs.get(position).name);

		} else if (id == R.id.share_button) {
			forwardRowAction(position, crawlData.pubs.get(position).pubId);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	public void showRemoveDialog(String name) {

		final String message = "Are you sure you want to remove your check-in  for "
				+ name + " and delete all data for this pub?";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle("Are you sure?");
		// Yes goes to HomeListConfirmListener holding this fragment, and cancel goes to
		// HomeCancelListener.
		builder.setPositiveButton("Yes", new HomeListConfirmListener(this));
		builder.setNegativeButton(R.string.cancel_label,
				new HomeCancelListener(this));
		builder.setCancelable(true);
		builder.create().show();

	}

	/**
	 * Reads the crawl and progress data from the hosting activity.
	 * 
	 * @param savedInstanceState
	 *            the saved state, if any
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only references are taken, so changes the activity makes to these objects show up on the
		// next reloadList.
		crawlData = ((ProgressMainActivity) getActivity()).crawl;
		progressData = ((ProgressMainActivity) getActivity()).progressData;
		loadItems();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The index is a position in crawlData.pubs, matching the row position.
	 */
	public void showPubDetails(int index) {
		PubData pub = crawlData.pubs.get(index);
		// custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.progress_pub_details);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Widens the dialog to the full screen width.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.setTitle(pub.name);

		ImageView iconView = (ImageView) dialog.findViewById(R.id.pub_details_icon);
		iconView.setImageDrawable(CrawlData.getPubTypeIcon(getActivity(), pub.pubType));

		TextView addressView = (TextView) dialog.findViewById(R.id.textView1);
		addressView.setText(pub.address);

		TextView subtitleView = (TextView) dialog
				.findViewById(R.id.count);
		subtitleView.setText(pub.formatTimeRange(getActivity()));

		Button dismissButton = (Button) dialog.findViewById(R.id.close);
		dismissButton.setOnClickListener(new HomeListDismissClickListener(this,
				dialog));

		dialog.show();
	}

	/**
	 * Hands the row position and pub id to the activity's editPub.
	 */
	public void forwardRowAction(int position, int pubId) {
		((ProgressMainActivity) getActivity()).editPub(position, pubId);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// build the adapter for the list
		setListAdapter(new HomeListAdapter(getLayoutInflater(savedInstanceState), this));
		// rebuildAdapter needs both the adapter and the list view, so it runs only after both
		// exist. The items load again, as a refresh skips this tab while its view is gone.
		reloadList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
