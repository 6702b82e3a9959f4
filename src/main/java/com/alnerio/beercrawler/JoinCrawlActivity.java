/*
 * Lets the user join or rejoin a beer crawl by checking a user name, beer key and nickname, then
 * running a short chain of server requests. The step field records which request is outstanding,
 * and handleResponse reads the server's lastCode and lastResult to pick the next request or show
 * an error. Joining goes CHECK_LOGIN, then CHECK_DATE, which fetches and stores crawl data and
 * checks its date, then SAVE_PROGRESS; rejoining checks the login, then the date of crawl data
 * loaded locally. Success stores the joined values, sets result 1 and finishes.
 */
package com.alnerio.beercrawler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class JoinCrawlActivity extends Activity 
{	
	/**
	 * Form values, filled from preferences in onCreate and overwritten from the inputs by
	 * validateAndJoin.
	 */
	private String UserName = "";
	private String BeerKey = "";
	private String NickName = "";
	private BeerServer server = null;
	/**
	 * Which server reply handleResponse expects next; onCreate sets it from the intent action.
	 */
	private CrawlCommand step = CrawlCommand.REJOIN;
	/**
	 * Passed to BeerServer in onCreate.
	 */
	final Handler handler = new JoinCrawlHandler(this);
	
	/**
	 * Any failure, such as the view not being found, is ignored and the keyboard stays up.
	 */
	private void hideKeyboard(int id)
	{
		try
		{
			EditText v = (EditText)findViewById(id);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		catch (Exception se)
		{			
		}
	}
	
	/**
	 * The spinner and the status button swap visibility, so the button cannot be used while a
	 * request runs.
	 */
	private void showProgress(boolean inProgress)
	{
		ImageView iv = (ImageView)findViewById(R.id.progress);
		if (iv != null)
		{
			iv.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
			if (inProgress)
			{
				// Turns the image a full circle about its centre every 700 ms, repeating until
				// hidden.
				RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setInterpolator(new LinearInterpolator());
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setDuration(700);
				iv.startAnimation(rotate);
			}
			else
			{
				iv.setAnimation(null);	
			}
			Button b = (Button)(findViewById(R.id.status));
			b.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	/**
	 * Checks run in order and the first failure shows its toast and returns false; a name or key
	 * of 21 characters fails, 20 passes. Only an empty nickname is rejected.
	 */
	private boolean validateAndJoin()
	{
		boolean rtn = false;
		hideKeyboard(R.id.beerkey_input);
		UserName = ((EditText)findViewById(R.id.username_input)).getText().toString();
		if (UserName.length() == 0)
		{
			Toast.makeText(JoinCrawlActivity.this, "Enter User Name", Toast.LENGTH_SHORT).show();
		}
		else if (UserName.contains(" "))
		{
			Toast.makeText(JoinCrawlActivity.this, "User Name cannot contain spaces", Toast.LENGTH_LONG).show();
		}
		else if (UserName.length() > 20)
		{
			Toast.makeText(JoinCrawlActivity.this, "User Name can't be longer than 20 characters", Toast.LENGTH_LONG).show();
		}
		else 
		{
			BeerKey = ((EditText)findViewById(R.id.beerkey_input)).getText().toString();
			if (BeerKey.length() == 0)
			{
				Toast.makeText(JoinCrawlActivity.this, "Enter Beer Key", Toast.LENGTH_SHORT).show();
			}
			else if (BeerKey.contains(" "))
			{
				Toast.makeText(JoinCrawlActivity.this, "Beer Key cannot contain spaces", Toast.LENGTH_LONG).show();
			}
			else if (BeerKey.length() > 20)
			{
				Toast.makeText(JoinCrawlActivity.this, "Beer Key can't be longer than 20 characters", Toast.LENGTH_LONG).show();
			}			
			else
			{
				NickName = ((EditText)findViewById(R.id.nickname_input)).getText().toString();
				if (NickName.length() == 0)
				{
					Toast.makeText(JoinCrawlActivity.this, "Enter Nickname", Toast.LENGTH_SHORT).show();
				}
				else
				{					
					saveLastUsed();
					showProgress(true);
					
					// A rejoin keeps REJOIN; otherwise the step goes back to CHECK_LOGIN, so a
					// retry after a later step failed starts the chain again.
					if (step != CrawlCommand.REJOIN)
					{
						step = CrawlCommand.CHECK_LOGIN;
					}
					// Join and rejoin send the same first request; only the step decides how the
					// reply is read.
					server.postUpdate(this, 1, 1, BeerKey, 
							UserName, null, -1, -1, false);
					rtn = true;
				}
			}
		}
		
		return rtn;
	}
	
	// Joining is allowed from one day before the crawl's time until two days after it
	private boolean canJoinCrawl(long when)
	{
		boolean canJoin = false;
		long nowTime = System.currentTimeMillis();
		
		if (nowTime < (when - 24 * 60 * 60 * 1000))
		{
			long span = (when - (24 * 60 * 60 * 1000)) - nowTime;
			int ss = (int)(span / 1000 % 60);
			int mm = (int)(span / 1000 / 60) % 60;
			int hh = (int)(span / 1000 / 60 / 60) % 24;
			int dd = (int)(span / 1000 / 60 / 60 / 24);
			String s = String.format("You can join in %d day(s), %d hour(s), %d min(s), and %d sec(s)", dd, hh, mm, ss);
			Toast.makeText(JoinCrawlActivity.this, s, Toast.LENGTH_LONG).show();
		}
		else if (nowTime > (when + 2 * 24 * 60 * 60 * 1000))
		{
			Toast.makeText(JoinCrawlActivity.this, "Unable to join - Beer Crawl too old", Toast.LENGTH_LONG).show();
		}
		else
		{
			canJoin = true;
		}
		
		return canJoin;
	}
	
	/**
	 * The outcome comes from server.lastCode and lastResult, not from msg. The spinner is hidden
	 * first and shown again only when a follow-up request is sent.
	 */
	public void handleResponse(Message msg)
	{
		showProgress(false);
		switch (step)
		{		
		case CHECK_LOGIN:
			// 202 here means the key is valid and the name is free, going by the other branches'
			// messages.
			if (server.lastCode == 202)
			{
				step = CrawlCommand.CHECK_DATE;
				showProgress(true);
				server.postUpdate(this, 1, 3, BeerKey, 
						null, null, -1, -1, false);
			}
			else if (server.lastCode == 200)
			{
				Toast.makeText(JoinCrawlActivity.this, "Beer Key is not valid", Toast.LENGTH_LONG).show();					
			}
			else if (server.lastCode == 204)
			{
				Toast.makeText(JoinCrawlActivity.this, "Username has been used by someone else already", Toast.LENGTH_LONG).show();					
			}
			else
			{
				Toast.makeText(JoinCrawlActivity.this, "Network error - please retry", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case CHECK_DATE:
			// A code of -1 with a non-empty body means crawl data came back.
			if (server.lastCode == -1 && server.lastResult.length() > 0)
			{
				CrawlData cd = new CrawlData(server.lastResult);
				if (cd.crawlId < 0)
				{
					Toast.makeText(JoinCrawlActivity.this, "Server error", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// If the date is outside the window, canJoinCrawl shows why and the step stays
					// CHECK_DATE.
					if (canJoinCrawl(cd.crawlDate))
					{
						// The key is set before saving so the stored data is tied to this beer
						// key; REJOIN loads it the same way.
						cd.beerKey = BeerKey;
						cd.save();
						showProgress(true);
						
						step = CrawlCommand.SAVE_PROGRESS;
						// Sends an empty JSON object as the new member's progress.
						server.postUpdate(this, 2, 2, BeerKey, 
								UserName, "{}", -1, -1, false);						
					}
				}
			}
			else if (server.lastCode == 101)
			{
				Toast.makeText(JoinCrawlActivity.this, "Server error", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(JoinCrawlActivity.this, "Network error", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case SAVE_PROGRESS:
			if (server.lastCode == 0)
			{
				Toast.makeText(JoinCrawlActivity.this, "Joined OK", Toast.LENGTH_SHORT).show();
				finishJoin();
			}
			else if (server.lastCode == 101)
			{
				Toast.makeText(JoinCrawlActivity.this, "Server error", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(JoinCrawlActivity.this, "Network error", Toast.LENGTH_SHORT).show();
			}

			break;
			
		case REJOIN:
			// 204 means the name is already registered under this key, which is what a rejoin
			// needs.
			if (server.lastCode == 204)
			{
				// Rejoin uses crawl data saved earlier on the device rather than fetching it
				// again.
				CrawlData cd = new CrawlData();
				cd.beerKey = BeerKey;
				cd.load();
				if (canJoinCrawl(cd.crawlDate))
				{
					Toast.makeText(JoinCrawlActivity.this, "Rejoined OK", Toast.LENGTH_SHORT).show();
					finishJoin();
				}
			}
			else if (server.lastCode == 200)
			{
				Toast.makeText(JoinCrawlActivity.this, "Beer Key is not valid", Toast.LENGTH_LONG).show();					
			}
			else if (server.lastCode == 202)
			{
				Toast.makeText(JoinCrawlActivity.this, "Username is not recognised", Toast.LENGTH_LONG).show();					
			}
			else
			{
				Toast.makeText(JoinCrawlActivity.this, "Network error - please retry", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * commit writes at once, so the values are there to prefill the form on the next visit even if
	 * joining fails.
	 */
	private void saveLastUsed()
	{
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("lastUsedBeerkey", BeerKey);
		prefsEditor.putString("lastUsedUsername", UserName);
		prefsEditor.putString("lastUsedNickname", NickName);
		prefsEditor.commit();
	}
	
	private void finishJoin()
	{
		// Hiding both buttons stops further clicks while the activity closes.
		Button bt = (Button)findViewById(R.id.status);
		bt.setVisibility(View.INVISIBLE);
		bt = (Button)findViewById(R.id.cancel_button);
		bt.setVisibility(View.INVISIBLE);
		saveJoined();
		// Result 1 tells the caller the join worked; every other exit leaves RESULT_CANCELED.
		JoinCrawlActivity.this.setResult(1);
		finish();		
	}
	
	private void saveJoined()
	{
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("joinedBeerkey", BeerKey);
		prefsEditor.putString("joinedUsername", UserName);
		prefsEditor.putString("joinedNickname", NickName);
		prefsEditor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.join_crawl);
		String action = this.getIntent().getAction();
		// Any action other than JOIN_CRAWL is treated as a rejoin, and the screen text changes to
		// match.
		if (action.equals("JOIN_CRAWL"))
		{
			step = CrawlCommand.CHECK_LOGIN;			
		}
		else 
		{
			step = CrawlCommand.REJOIN;
			TextView tv = (TextView)(findViewById(R.id.joincrawl_title));
			tv.setText(R.string.rejoin);
			tv = (TextView)(findViewById(R.id.joincrawl));
			tv.setText(R.string.rejoin_crawl_desc);
		}
		
		server = new BeerServer(this, handler);
		// Set at once so closing the screen any other way reports a cancel.
		setResult(RESULT_CANCELED);
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		UserName = prefs.getString("lastUsedUsername", "");
		BeerKey = prefs.getString("lastUsedBeerkey", "");
		NickName = prefs.getString("lastUsedNickname", "");
		((EditText)findViewById(R.id.username_input)).setText(UserName);
		((EditText)findViewById(R.id.beerkey_input)).setText(BeerKey);
		((EditText)findViewById(R.id.nickname_input)).setText(NickName);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the server's worker thread, which would otherwise outlive the screen.
		server.shutdown();
	}
	
	public void onJoinClick(View v)
	{
		validateAndJoin();
	}	
	/**
	 * Leaves without a join, whatever step was in progress.
	 */
	public void onCancelClick(View v)
	{
		JoinCrawlActivity.this.setResult(RESULT_CANCELED);
		finish();
	}
}
