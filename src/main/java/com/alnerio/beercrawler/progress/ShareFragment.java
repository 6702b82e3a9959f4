/*
 * Shows a shareable progress message with an e-mail button, plus refresh, SMS and record buttons
 * for joined users. onCreate takes the crawl, progress and chat objects from the hosting
 * ProgressMainActivity and loads the progress data, which must happen before onCreateView builds
 * the message. The remaining lifecycle overrides only call super.
 */
package com.alnerio.beercrawler.progress;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.R;

public class ShareFragment extends Fragment {

	String shareMessage;
	TextView shareText;
	CrawlData crawlData;
	ProgressData progressData;
	ProgressChat chat;
	
	public static ShareFragment newInstance() {
		ShareFragment share = new ShareFragment();
		return share;
	}
	
	/**
	 * A message set through setShareMessage is kept. Otherwise one is built from progressData,
	 * which onCreate must already have assigned.
	 */
	public void updateShareText() {
		// The message is built only while it is empty, so after the first build later calls keep
		// it until setShareMessage replaces or clears it.
		if (shareMessage == null || shareMessage.length() == 0)
			shareMessage = progressData.buildShareText(getActivity());
		if (shareMessage == null)
			shareMessage = "";
		shareText.setText(shareMessage);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_fragment, container, false);
		// The host must be a ProgressMainActivity. For users who have not joined, every child of
		// the root layout except the e-mail label and button is hidden.
		if (!((ProgressMainActivity)getActivity()).joined) { // Hide most of the GUI
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.share_root_layout);
			for (int i = 0; i < layout.getChildCount(); i++) {
				View child = layout.getChildAt(i);
				if (child.getId() != R.id.share_email_label && child.getId() != R.id.share_email_button)
					child.setVisibility(View.GONE); // Hide everything but the e-mail option
			}
		}
		else {
			Button button = (Button)view.findViewById(R.id.refresh_button);
			button.setOnClickListener(new ShareFragmentNavClickListener(this));
			button = (Button)view.findViewById(R.id.send_sms_button);
			button.setOnClickListener(new ShareFragmentSendClickListener(this));
			button = (Button)view.findViewById(R.id.record_button);
			button.setOnClickListener(new ShareFragmentSendClickListener(this));
			
			int[] colors = { Color.TRANSPARENT, 0xff00d1d1, Color.TRANSPARENT };
			view.findViewById(R.id.share_top_bar).setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		}
		Button emailButton = (Button)view.findViewById(R.id.share_email_button);
		emailButton.setOnClickListener(new ShareFragmentEmailClickListener(this));
		shareText = (TextView)view.findViewById(R.id.share_text);
		// shareText must be assigned before updateShareText writes to it.
		updateShareText();
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crawlData = ((ProgressMainActivity)getActivity()).crawl;
		progressData = ((ProgressMainActivity)getActivity()).progressData;
		chat = ((ProgressMainActivity)getActivity()).chat;
		progressData.load(getActivity());
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This does not touch the view: the message appears on the next updateShareText call, and a
	 * null or empty message makes that call build one again.
	 */
	public void setShareMessage(String message) {
		shareMessage = message;
		
	}
}
