package com.alnerio.beercrawler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.beercrawler.progress.AlarmReceiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * This class shows the initial activity screen for the beer crawler app, allowing the user
 * to create a new beer crawl, join and existing one, or to view archives of a previously 
 * checked in crawl. 
 */
public class BeerCrawlerActivity extends Activity {

	//Flags indicating if the phone is currently joined to a beer crawl
	private boolean crawlJoined = false;
	private String joinedKey = "";
	
	//Connection to the beer crawl server
	private BeerServer server = null;

	//Handler for processing messages sent to the UI thread 
	final Handler handler = new BeerCrawlerHandler(this);
	

	//*************************************************************************************************
	// Utility methods 

	/**
	 * Sets a gradient colour theme to a view given the passed view id
	 * 
	 * @param viewId the id of the view to apply the background to
	 */
	private void applyGradientBackground(int viewId) {

		GradientDrawable gb = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
				new int[] { Color.TRANSPARENT, 0xff00D1D1, Color.TRANSPARENT });

		findViewById(viewId).setBackgroundDrawable(gb);
	}

	
	/*
	 * Shows a dialog to tell the user that there is a more up-to-date version of the app available
	 * and suggests that the phone owner upgrades to the latest version on the Android Market.
	 */
	private void showUpgradeDialog(int appVersion) {

		// Only versions above 3 prompt an upgrade; -1 from a failed parse never does.
		if (appVersion > 3) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("There is a more up-to-date version of this Beer Crawler App. " +
					"Please upgrade now using the button below. Not doing so may stop the app working correctly.");
			builder.setTitle("Please Upgrade Beer Crawler");

			builder.setPositiveButton("Upgrade", new ActionDismissListener(this));
			builder.setNegativeButton("Not now", new DialogCancelListener(this));
			builder.setCancelable(true);
			builder.create().show();
		}
	}

	/**
	 * @return true if the file for the beer key passed is recent enough to try to use as a 
	 * Beer Crawl to continue with.
	 */
	private boolean isCrawlCurrent(String beerkey) {
		
		boolean isCurrent = false;
		CrawlData crawlData = new CrawlData();
		crawlData.beerKey = beerkey;
		crawlData.load();
		
		// A timestamp of 0 means load() found nothing usable, so the key is treated as not current
		// and no toast is shown.
		if (crawlData.crawlDate != 0) {
			//Crawls older than two days are left
			if (System.currentTimeMillis() > (crawlData.crawlDate + 172800000L)) {
				Toast.makeText(this, "Leaving crawl " + beerkey, Toast.LENGTH_SHORT).show();
			} else {
				isCurrent = true;
			}
		}
		return isCurrent;
	}
	
	
	/**
	 * Delete all crawl data and progress for the beer key passed
	 * 
	 * @param key the beer key to delete the data for
	 */
	final void deleteCrawl(String key) {

		// getDataDir() is joined to the key with no separator, so it must end in a separator.
		// "example/" below relies on the same rule.
		File dir = new File(CrawlData.getDataDir() + key);
		File files[] = dir.listFiles();
		if (files != null) {
			for (int n = 0; n < files.length; n++) {
				files[n].delete();
			}
		}
		// File.delete() removes only empty directories, so the files go first. A nested
		// subdirectory would keep the key folder in place.
		dir.delete();
	}

	
	/**
	 * Presents a dialog asking the user to accept the terms if they have not yet done so
	 * 
	 * @return true if the terms dialog was shown
	 */
	private boolean showTermsIfNeeded() {
		
		boolean termsRequired = true;

		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		// A missing preference reads as "no", so the terms dialog shows until the accept listener
		// stores something else.
		if (prefs.getString("termsAccepted", "no").equals("no")) {

			//Show terms
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setMessage(this.getString(R.string.terms)); 
			builder.setTitle("Accept Terms");  
			builder.setPositiveButton("Accept", new TermsAcceptListener(this));
			builder.setNegativeButton("Decline", new TermsDeclineListener(this));
			builder.setCancelable(true);  

			builder.create().show();
		} else {
			termsRequired = false;
		}

		return termsRequired;
	}
	
	
	/*
	 * If this is the first time the Beer Crawler app has been run then it'll install a
	 * beer crawl call "example" so the user can view an exmaple beer crawl.
	 */
	private void initFirstRun() {

		//Install an example beer crawl if this is the first time the app has been run
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		// The default of "yes" makes a fresh install copy the example. Copy errors are only
		// printed, so the flag is cleared either way and the copy is not retried.
		if (prefs.getString("firstAppRun", "yes").equals("yes")) {
			copyExampleCrawl();
			
			//Reset the "first install" flag
			Editor ed = prefs.edit();
			ed.putString("firstAppRun", "no");
			ed.commit();
		}
	}
	
	/**
	 * Copy the example crawl files from res/raw to the Beer Crawl data directory
	 */
	private void copyExampleCrawl() {

		String[] destFileNames = {
				"crawl.json",
				"chat.json",
				"progress_others.json",
				"progress_user.json"};

		int[] sourceFileIds = {
				R.raw.crawl,
				R.raw.chat,
				R.raw.progress_others,
				R.raw.progress_user};

		File dir = new File(CrawlData.getDataDir() + "example/");
		dir.mkdirs();
		Log.d("BEER", "Creating example beer crawl data");

		for (int n = 0; n < destFileNames.length; n++) {

			//Open the file to copy data to
			File destFile = new File(dir, destFileNames[n]);
			destFile.isDirectory();

			try {
				destFile.createNewFile();
				InputStreamReader in = new InputStreamReader(getResources().openRawResource(sourceFileIds[n]), "utf-8");
				BufferedReader bufRdr = new BufferedReader(in);

				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(destFile), "utf-8");
				BufferedWriter bufferedWriter = new BufferedWriter(out);

				String line = null;
				// The copy goes line by line, so line endings become the platform's, and every
				// file gains a trailing newline.
				while ((line = bufRdr.readLine()) != null) { 
					bufferedWriter.write(line);
					bufferedWriter.newLine();
				}

				if (bufRdr != null) {
					bufRdr.close();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	//**************************************************************************************
	// Beer Crawl menu options

	private void openAbout() {
		startActivity(new Intent(this, AboutView.class));
	}


	/**
	 * Opens a dialog to allow the user to choose a beer key to delete
	 */
	private void chooseCrawlToDelete() {

		//Collect all local beer keys
		ArrayList<String> beerKeyList = new ArrayList<String>();
		String[] beerKeys;
		try {
			File keyDir = new File(CrawlData.getDataDir());
			beerKeys = keyDir.list();
			if (beerKeys == null) {
				return;
			}
		} catch (Exception e1) {
			Log.e("Exception", "error occurred while reading file list");
			return;
		}
		for (CharSequence beerKey : beerKeys) {
			// Only entries without a dot count as beer keys, so plain files such as "crawl.json"
			// beside the key folders are skipped. A key containing a dot would never be listed.
			if (!beerKey.toString().contains("." )) {
				beerKeyList.add(beerKey.toString());
			}
		}

		if (beerKeyList.size() != 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose a crawl to delete:");

			CharSequence[] charSeqBeerKeys = beerKeyList.toArray(new CharSequence[beerKeyList.size()]);
			builder.setSingleChoiceItems(charSeqBeerKeys, -1,
					new ArrayChoiceListener(this, charSeqBeerKeys));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	
	private void confirmDeleteAll() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete all beer crawl data including all previous progress made and any custom drinks?");
		builder.setTitle("Are you sure?");
		builder.setPositiveButton("Delete All", new CancelAndDeleteAllListener(this));
		builder.setNegativeButton(R.string.cancel, new NoopCancelListener(this));
		builder.setCancelable(true);
		builder.create().show();
	}


	/**
	 * Delete all crawl data from the beer folder 
	 */
	final void deleteAllCrawls() {

		File dir = new File(CrawlData.getDataDir());
		if (dir != null) {

			File files[] = dir.listFiles();
			if (files != null) {
				for (int n = 0; n < files.length; n++) {
					if (files[n].isDirectory()) {

						File progressFiles[] = files[n].listFiles();
						if (progressFiles != null) {
							for (int x = 0; x < progressFiles.length; x++) {
								progressFiles[x].delete();
							}
						}
						files[n].delete();
					} else {
						files[n].delete();
					}
				}
			}
			// Subfolders with their direct files and the plain files (custom drinks) are removed.
			dir.delete();
		}
	}

	//**********************************************************************************
	// Other stuff

	
	/**
	 * Changes the label of the view example button to say "View example beer crawl" if there 
	 * are no other crawls on the phone
	 */
	private void updateViewExampleButton() {
		
		boolean exampleOnly = false;

		//Check how many previous beer crawl keys are stored on the phone
		ArrayList<String> beerKeyList = new ArrayList<String>();
		String[] beerKeys;
		try {
			File keyDir = new File(CrawlData.getDataDir());
			beerKeys = keyDir.list();
			if (beerKeys == null) {
				return;
			}
		} catch (Exception e1) {
			Log.e("Exception", "error occurred while reading file list");
			return;
		}
		for (CharSequence beerKey : beerKeys) {
			if (!beerKey.toString().contains("." )) {
				beerKeyList.add(beerKey.toString());
			}
		}
		
		// The special label is used only when "example" is the one key present; with no keys at
		// all, the normal label stays.
		if ((beerKeyList.size() == 1) && (beerKeyList.get(0).equals("example"))) {
			exampleOnly = true;
		}
		
		if (exampleOnly) {
			Button viewOldCrawlButton = (Button)findViewById(R.id.viewOldCrawl);
			viewOldCrawlButton.setText("View example Beer Crawl");
		} else {
			Button viewOldCrawlButton = (Button)findViewById(R.id.viewOldCrawl);
			viewOldCrawlButton.setText(R.string.viewOldCrawl);
		}
	}
	

	public void updateButtons() {

		// The leave and continue labels are only rewritten when joined; otherwise those buttons
		// are hidden anyway.
		if (crawlJoined) {
			Button leaveButton = (Button)findViewById(R.id.rejoinCrawl);
			leaveButton.setText("Leave " + joinedKey);
			Button continueButton = (Button)findViewById(R.id.returnToLiveCrawl);
			continueButton.setText("Continue " + joinedKey);
		}

		Button joinButton = (Button)findViewById(R.id.joinCrawl);
		joinButton.setVisibility(crawlJoined ? View.GONE : View.VISIBLE);
		Button createButton = (Button)findViewById(R.id.createCrawl);
		createButton.setVisibility(crawlJoined ? View.GONE : View.VISIBLE);
		Button leaveButton = (Button)findViewById(R.id.rejoinCrawl);
		leaveButton.setVisibility(crawlJoined ? View.VISIBLE : View.GONE);
		Button continueButton = (Button)findViewById(R.id.returnToLiveCrawl);
		continueButton.setVisibility(crawlJoined ? View.VISIBLE : View.GONE);
		TextView joinText = (TextView)findViewById(R.id.beerCrawlText);
		joinText.setVisibility(crawlJoined ? View.GONE : View.VISIBLE);
		TextView createText = (TextView)findViewById(R.id.createCrawlText);
		createText.setVisibility(crawlJoined ? View.GONE : View.VISIBLE);
		TextView leaveText = (TextView)findViewById(R.id.joinedText);
		leaveText.setVisibility(crawlJoined ? View.VISIBLE : View.GONE);
		TextView continueText = (TextView)findViewById(R.id.continueText);
		continueText.setVisibility(crawlJoined ? View.VISIBLE : View.GONE);
	}
	

	public void handleServerMessage(Message message) {
		
		int appVersion = -1;
		// server is only assigned in onCreate's not-joined branch; this method needs it non-null.
		int serverCode = server.lastCode;

		// Only a reply with code -1 and a non-empty body is read as a version notice; other
		// replies are ignored here.
		if ((serverCode == -1) && (server.lastResult.length() > 0)) {

			String[] parts = server.lastResult.trim().split(",");

			try {
				// The second comma-separated field is the version. A missing field or non-number
				// leaves appVersion at -1, which is at or below the threshold, so no dialog
				// appears.
				appVersion = Integer.parseInt(parts[1]);
			} catch (Exception e) {
				//Do Nothing
			}

			showUpgradeDialog(appVersion);
		}
	}

	
	/**
	 * Opens the beer crawl and view screen for the crawl the user is or was recently joined to
	 */
	public void openOldCrawl(String key) {
		
		Intent i = new Intent(BeerCrawlerActivity.this, ProgressMainActivity.class);
		i.putExtra("BEERKEY", key);
		i.setAction("OLD");
		startActivityForResult(i, 202);
	}

	
	/**
	 * Opens the ModifyCrawlActivity for the current beer key.  The beer key will have already
	 * obtained if creating a new beer crawl (i.e. before completing creation of the beer crawl 
	 * data or a new beer crawl).
	 * 
	 * @param edit true when editing an existing beer crawl, false otherwise
	 */
	void openModifyCrawl(boolean edit) {
		
		Intent i = new Intent(BeerCrawlerActivity.this, ModifyCrawlActivity.class);
		if (edit) {
			i.setAction("EDIT_CRAWL");
		} else {
			i.setAction("CREATE_CRAWL");
		}
		startActivity(i);
	}
	

	/**
	 * Check the phone preferences to see if the phone is currently joined to a beer 
	 * crawl.
	 */
	public void restoreJoinedCrawl() {

		//Retrieve the beer key the phone is joined to if any
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		joinedKey = prefs.getString("joinedBeerkey", "");

		if (joinedKey.length() > 0) {
			// A stored key whose crawl has expired or has no data is cleared, and its alarm is
			// cancelled, before the buttons are drawn.
			if (!isCrawlCurrent(joinedKey)) {
				leaveCrawl();
			} else {
				crawlJoined = true;
			}
		}
		updateButtons();
	}

	
	/**
	 * Starts the ProgressMainActivity in live mode.
	 */
	public void openLiveProgress() {

		Intent i = new Intent(BeerCrawlerActivity.this, ProgressMainActivity.class);
		i.setAction("LIVE");
		startActivityForResult(i, 201);
	}

	
	/**
	 * Changes the app to not joined to any beer crawl
	 */
	public void leaveCrawl() {
		
		//Update preferences to remove any reference to a currently joined crawl
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		Editor ed = prefs.edit();
		ed.putString("joinedBeerkey", "");
		ed.commit();
		
		joinedKey = "";
		crawlJoined = false;
		
		cancelAlarm();
	}

	
	public void cancelAlarm() {
		
		Intent intent = new Intent(BeerCrawlerActivity.this, AlarmReceiver.class);
		// AlarmManager cancels only an alarm whose PendingIntent matches this one, so the target
		// class, request code 0 and flags must match those used when the alarm was set.
		PendingIntent sender = PendingIntent.getBroadcast(BeerCrawlerActivity.this, 0, intent, 0);
		// And cancel the alarm.
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	
	/**
	 * Uses the server to find out the latest version of the app available and then displays a
	 * message for the user to upgrade.
	 * The method will return immediately and update asynchronously on the phone UI when the
	 * server has returned.
	 */
	void checkServerVersion() {
		server.postUpdate(this, 1, 5, "whatever", null, null, -1, -1, false);
	}
	
	/**
	 * Attempts to open the market page for the Beer Crawler app.
	 */
	public void openMarketPage() {

		//Open market application
		String pname = getApplication().getPackageName();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname));
		try {
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, "Cannot link to the Android Market at this time.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes: 200 is join or rejoin, 201 is live progress, 202 is an old crawl. Result
		// 1 from a join means the user is now joined. Result 2 from live progress closes this
		// screen too.
		if ((requestCode == 200) && (resultCode == 1)) {

			//User has joined a beer crawl
			crawlJoined = true;
			// joinedKey is not set here; it is read back from preferences by restoreJoinedCrawl
			// when live progress returns.
			openLiveProgress();
		} else if ((requestCode == 201) && (resultCode == 2)) {
			finish();
		} else {
			// Any other return re-reads the joined key from preferences, because the child
			// activity may have joined, left or deleted crawls.
			restoreJoinedCrawl();
			updateViewExampleButton();
		}

		super.onActivityResult(requestCode, resultCode, data);  
	}
	

	//************************************************************************************************
	//Methods called from XML

	public void onContinueClick(View view) {
		
		openLiveProgress();
	}

	
	/**
	 * Called to create a new beer crawl.  The user is asked to enter details about the beer
	 * crawl.
	 */
	public void onCreateClick(View view) {

		openModifyCrawl(false);
	}


	/**
	 * Changes the app to a not joined to a beer crawl
	 */
	public void onLeaveClick(View view) {

		leaveCrawl();
		updateButtons();
	}


	/**
	 * Asks the user to either enter the beer key of a beer crawl they wish to join.  Once the user
	 * chooses one, they can track the progress of teams on any beer crawl they join. 
	 */
	public void onJoinClick(View view) {

		Intent i = new Intent(BeerCrawlerActivity.this, JoinCrawlActivity.class);
		i.setAction("JOIN_CRAWL");
		startActivityForResult(i, 200);
	}


	public void onRejoinClick(View view) {
		
		Intent i = new Intent(BeerCrawlerActivity.this, JoinCrawlActivity.class);
		i.setAction("REJOIN_CRAWL");
		startActivityForResult(i, 200);
	}

	
	public void onEditClick(View view) {

		openModifyCrawl(true);
	}


	/**
	 * Asks the user to either enter the beer key of an existing beer crawl they wish to view.  The
	 * archive of the beer crawl opens and displays how teams progressed on the beer crawl.
	 */
	public void onViewOldClick(View view) {
		
		ArrayList<String> beerKeyList = new ArrayList<String>();
		String[] beerKeys;
		try {
			File keyDir = new File(CrawlData.getDataDir());
			beerKeys = keyDir.list();
			if (beerKeys == null) {
				// A null list means the data folder is missing or unreadable; the method returns
				// without the "no previous crawls" toast.
				return;
			}
		} catch (Exception e1) {
			Log.e("Exception", "error occurred while reading file list");
			return;
		}
		for (CharSequence beerKey : beerKeys) {
			if (!beerKey.toString().contains("." )) {
				beerKeyList.add(beerKey.toString());
			}
		}
		
		if (beerKeyList.size() == 0) {
			Toast.makeText(this, "No previous Beer Crawls on phone", Toast.LENGTH_SHORT).show();
		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose a Beer Key");

			CharSequence[] keys = beerKeyList.toArray(new CharSequence[beerKeyList.size()]);
			builder.setSingleChoiceItems(keys,  -1, new ListSelectListener(this, beerKeyList));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every crawl file operation below needs mounted external storage, so the activity ends
		// before any layout or preference work.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD card storage not available...Beer Crawler is exitting", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.main);
		
		applyGradientBackground(R.id.top_grad);
		applyGradientBackground(R.id.bottom_grad);

		initFirstRun();

		restoreJoinedCrawl();
		
		// A joined phone goes straight to live progress, so server stays null and no terms or
		// version check runs on that path.
		if (crawlJoined) {
			openLiveProgress();
		} else {
			server = new BeerServer(this, handler);
			// When the terms dialog is shown, the version check is skipped here; it runs only if
			// the terms were already accepted.
			if (!showTermsIfNeeded()) {
				checkServerVersion();
			}
			updateViewExampleButton();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// server is null when a joined crawl went straight to live progress.
		if (server != null) server.shutdown();
	}


	/**
	 * Creates the option menu for the activity, from the XML menu file
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.crawlermainmenu, menu);
		return true;
	}


	/**
	 * Handles menu items selected by the user.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		switch (item.getItemId())
		{
		case R.id.aboutOption:
			openAbout();
			break;
		case R.id.deleteCrawlOption:
			chooseCrawlToDelete();
			break;
		case R.id.deleteAllOption:
			confirmDeleteAll();
			break;
		default: 
			// Unknown menu items fall back to the Activity default so the system can handle them.
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	 }
}
