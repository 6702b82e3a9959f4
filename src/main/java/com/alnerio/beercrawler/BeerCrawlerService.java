/*
 * Handles actions tapped or spoken on the crawl notification, and builds that notification.
 * showProgressNotification takes the latest pub from the progress data and looks up it and the
 * next pub in the crawl data. It then posts notification 1, whose phone and wearable actions are
 * PendingIntents aimed back at this service or at ProgressMainActivity, each carrying a pubid
 * extra. onHandleIntent rebuilds crawl, chat and progress state from preferences for every intent
 * and applies the drink, check-in, remark or feeling change. With mounted external storage it then
 * saves the user, reposts the notification and broadcasts READ_FROM_FILE, and the per-intent
 * BeerServer is shut down on both storage paths.
 */
package com.alnerio.beercrawler;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import android.util.Log;
import android.widget.Toast;

import com.alnerio.beercrawler.progress.ProgressChat;
import com.alnerio.beercrawler.progress.ProgressData;
import com.alnerio.beercrawler.progress.ProgressPubData;

import java.util.ArrayList;

/**
 * Runs on IntentService's single worker thread, so intents are handled one at a time in arrival
 * order, and the system stops the service once its queue is empty.
 */
public class BeerCrawlerService extends IntentService {

	/**
	 * Polled by onHandleIntent after the notification is posted; it is reset to false before each
	 * wait, and the wait ends early only if it becomes true.
	 */
	boolean finished = false;
			
	public BeerCrawlerService() {
		super("BeerCrawlerService");
	}
	
	/**
	 * Returns the text typed or spoken into the RemoteInput whose key is extraText, or null when
	 * the intent carries no RemoteInput results or has none under that key.
	 */
	private CharSequence getVoiceText(Intent intent,String extraText) {
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null) {     		
			return remoteInput.getCharSequence(extraText);
		} else {
			return null;
		}
	}
		
    /**
     * Posts or replaces notification id 1 for the pub in data.getLatestPub(). Nothing is shown
     * when the prefNotifications preference is false. An error is logged instead of posting when
     * any argument is null, when there is no latest pub, or when crawlData has no pub with that
     * id.
     */
    public static void showProgressNotification(Context context,ProgressChat progressChat,CrawlData crawlData,ProgressData data) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so notifications stay on until the preference is explicitly turned
		// off.
		boolean notificationsAllowed = sp.getBoolean("prefNotifications",true);
		if (notificationsAllowed) {
			if (data != null && crawlData != null && progressChat != null) {
				ProgressPubData inData = data.getLatestPub();
				if (inData != null) {					
					PubData currentPub = crawlData.getPubById(inData.pubId);
					if (currentPub != null) {
						Log.d("BEER","thisPub id: " + currentPub.pubId);
						PubData nextPub = crawlData.getNextPub(inData.pubId);
						ArrayList<Drink> drinks = data.getRecentDrinks();
						// notificationText and nextPubText feed only the wearable big text.
						// Example: current pub Red Lion leaving at 21:30 and next pub Crown
						// arriving at 21:45 give Red Lion (until 21:30) and Next: Crown (at
						// 21:45). Without a next pub only the name remains and nextPubText stays
						// null; a null formatTime result just drops its suffix.
						String notificationText = currentPub.name;
						String nextPubText = null;
						if (nextPub != null) {
							String untilString = currentPub.formatTime(context,currentPub.departureTime);
							if (untilString != null) {
								notificationText += " (until " + untilString + ")";
							}
							String nextText = currentPub.formatTime(context,nextPub.arrivalTime);
							nextPubText = "Next: " + nextPub.name;
							if (nextText != null) {
								nextPubText += " (at " + nextText + ")";
							}
						}
						// Used only for the Drinks here line, which is skipped when this text is
						// null or empty.
						String allDrinks = inData.drinkListText(false);

				        // Prepare intent which is triggered added drinks

						Intent addDrinkIntent = new Intent("com.alnerio.beercrawler.adddrink");
						// SINGLE_TOP hands the intent to a ProgressMainActivity already on top
						// instead of stacking a new one, and NEW_TASK lets the PendingIntent start
						// the activity from outside an activity context.
						addDrinkIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						addDrinkIntent.setComponent(new ComponentName(context.getPackageName(), ProgressMainActivity.class.getName()));
						if (currentPub != null) {
							addDrinkIntent.putExtra("pubid",currentPub.pubId);
						}
						// Both activity PendingIntents use request code 0 but differ by action, so
						// they stay separate; FLAG_UPDATE_CURRENT replaces the stored pubid extra
						// each time the notification is rebuilt.
						PendingIntent addDrinkPendingIntent = PendingIntent.getActivity(context, 0, addDrinkIntent,
					            PendingIntent.FLAG_UPDATE_CURRENT);

				        // Prepare intent which is triggered checking in to next pub
						
						Intent checkInIntent = new Intent("com.alnerio.beercrawler.checkin");
						checkInIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						// Without a next pub this intent gets no pubid, but it is then never
						// attached as an action, because the check-in button below also requires
						// nextPub.
						if (nextPub != null) {
							checkInIntent.putExtra("pubid",nextPub.pubId);
						}
						checkInIntent.setComponent(new ComponentName(context.getPackageName(), ProgressMainActivity.class.getName()));
						PendingIntent checkInPendingIntent = PendingIntent.getActivity(context, 0, checkInIntent,
					            PendingIntent.FLAG_UPDATE_CURRENT); 							

						// ongoing actions
						
						NotificationCompat.Action quickAddAction1 = null;
						NotificationCompat.Action quickAddAction2 = null;
				        // Quick-add buttons cover only the first two entries of getRecentDrinks(). The
				        // size is shown in parentheses only when non-empty, so size must never be
				        // null.
				        if (drinks.size() > 0 && currentPub != null) { 							        	
				            // Aimed at this service, so a tap on the watch reaches the adddrink
				            // branch of onHandleIntent, which adds the drink named by the name and
				            // size extras to the pub found by pubid.
				            Intent addDrinkActionIntent1 = new Intent("com.alnerio.beercrawler.adddrink");
				            addDrinkActionIntent1.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				            addDrinkActionIntent1.putExtra("pubid",currentPub.pubId);
				            addDrinkActionIntent1.putExtra("size",drinks.get(0).size);
				            addDrinkActionIntent1.putExtra("name",drinks.get(0).name);
				            PendingIntent addActionIntent1 = PendingIntent.getService(context, 0, addDrinkActionIntent1,
				                    PendingIntent.FLAG_UPDATE_CURRENT);
			            	quickAddAction1 = new NotificationCompat.Action.Builder(R.drawable.ic_beer_black_24dp,
			                    "Add " + drinks.get(0).name + (drinks.get(0).size.length() > 0 ? " (" + drinks.get(0).size + ")" : ""),
				            			addActionIntent1)
				                    .build();				            		 
				        }

				        if (drinks.size() > 1 && currentPub != null) { 							        	
				            Intent addDrinkActionIntent2 = new Intent("com.alnerio.beercrawler.adddrink");
				            addDrinkActionIntent2.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				            addDrinkActionIntent2.putExtra("pubid",currentPub.pubId);
				            addDrinkActionIntent2.putExtra("size",drinks.get(1).size);
				            addDrinkActionIntent2.putExtra("name",drinks.get(1).name);
				            // Own request code, so the first drink's pending intent keeps its extras
				            PendingIntent addActionIntent2 = PendingIntent.getService(context, 1, addDrinkActionIntent2,
				                    PendingIntent.FLAG_UPDATE_CURRENT);
			            	quickAddAction2 = new NotificationCompat.Action.Builder(R.drawable.ic_beer_black_24dp,
			                    "Add " + drinks.get(1).name + (drinks.get(1).size.length() > 0 ? " (" + drinks.get(1).size + ")" : ""),
			                    addActionIntent2)
				                    .build();				            		 
				        }

				        NotificationCompat.Action quickCheckInAction = null; 
				        if (nextPub != null) {
		    				// Quick 'check in' for next action	    					            
				            Intent checkInActionIntent = new Intent("com.alnerio.beercrawler.checkin");
				            checkInActionIntent.putExtra("pubid",nextPub.pubId);				            
				            checkInActionIntent.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				            // The check-in, remark, feeling and first quick-add service
				            // PendingIntents all use request code 0, but their actions differ, so
				            // each keeps its own extras.
				            PendingIntent checkInActionPendingIntent = PendingIntent.getService(context, 0, checkInActionIntent,				            										            		
				                    PendingIntent.FLAG_UPDATE_CURRENT);
				            String actionText = "Check In to " + nextPub.name;
			            	quickCheckInAction = new NotificationCompat.Action.Builder(R.drawable.ic_checkin,
				            			actionText, checkInActionPendingIntent)				            								            							            
				                    .build();
				        }

				    	// Add remark from voice
				    	NotificationCompat.Action quickAddRemark = null;
				    	NotificationCompat.Action quickAddFeeling = null; 
				    	if (currentPub != null) {
					    	// The key must match the one getVoiceText reads in the remark branch
					    	// of onHandleIntent; the reply arrives as a results bundle inside the
					    	// fired intent.
					    	RemoteInput remarkRemoteInput = new RemoteInput.Builder("extra_voice_remark")
				            	.setLabel("Add Remark")			        
				                .build();	
				    		
					    	Intent remarkIntent = new Intent("com.alnerio.beercrawler.remark");
					    	remarkIntent.putExtra("pubid",currentPub.pubId);
					    	remarkIntent.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				    		PendingIntent remarkPI = PendingIntent.getService(context, 0, remarkIntent,
				                    PendingIntent.FLAG_UPDATE_CURRENT);				    	
					    	quickAddRemark = new NotificationCompat.Action.Builder(R.drawable.ic_chat_bubble_black_24dp,
					            		"Add Remark",remarkPI)
							            .addRemoteInput(remarkRemoteInput)
							            .build();				
					    	
					    	// Add feeling from voice
					    	RemoteInput feelingRemoteInput = new RemoteInput.Builder("extra_voice_feeling")
				            	.setLabel("You are feeling...?")			        
				                .build();	
				    		
					    	Intent feelingIntent = new Intent("com.alnerio.beercrawler.feeling");
					    	feelingIntent.putExtra("pubid",currentPub.pubId);
					    	feelingIntent.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				    		PendingIntent feelingPI = PendingIntent.getService(context, 0, feelingIntent,
				                    PendingIntent.FLAG_UPDATE_CURRENT);				    	
					    	quickAddFeeling = new NotificationCompat.Action.Builder(R.drawable.ic_cloud_black_24dp,
					            		"Add Feeling",feelingPI)
							            .addRemoteInput(feelingRemoteInput)
							            .build();				 
				    	
					    	// Chat message from voice; not offered as an action
					    	new RemoteInput.Builder("extra_voice_chat")
				            	.setLabel("Send Chat Message")			        
				                .build();	
				    		
					    	Intent chatIntent = new Intent("com.alnerio.beercrawler.chat");
					    	chatIntent.putExtra("pubid",currentPub.pubId);
					    	chatIntent.setComponent(new ComponentName(context.getPackageName(), BeerCrawlerService.class.getName()));
				    		PendingIntent.getService(context, 0, chatIntent,
				                    PendingIntent.FLAG_UPDATE_CURRENT);
				    	}
			    	

				        // Tapping the notification opens the main activity
				        Intent notificationIntent = new Intent(context, BeerCrawlerActivity.class);
				        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				            0);
										
						// Title and text come from the current pub. The Add Drink phone action
						// appears only when the pub's type equals PubType.PUB, and a check-in
						// action labelled with the next pub's name appears only when a next pub
						// exists.
						NotificationCompat.Builder bldr = new NotificationCompat.Builder(context)
			            .setSmallIcon(R.drawable.ic_notification)
			            .setContentTitle(currentPub.name)
			            .setContentText(currentPub.getDescription(context))
						.setContentIntent(contentIntent);
						if (currentPub != null && currentPub.pubType == CrawlData.PubType.PUB.ordinal()) {										
							bldr.addAction(R.drawable.ic_beer_black_24dp, "Add Drink", addDrinkPendingIntent);
						}
						if (nextPub != null) {
							bldr.addAction(R.drawable.ic_checkin, nextPub.name, checkInPendingIntent);
						}
			        
					// Wearable extras for the notification
					NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
					
					NotificationCompat.BigTextStyle wearableStyle = new NotificationCompat.BigTextStyle();
					
					String wearableText = "Now: " + notificationText;
					if (nextPubText != null) {
						wearableText += "\n" + nextPubText;
					}
					if (allDrinks != null && allDrinks.length() > 0) {
						wearableText += "\nDrinks here: " + allDrinks;
					}
					wearableStyle.bigText(wearableText);
					// Example summary: Total drink count: 7 when data.countDrinks() returns 7.
					wearableStyle.setSummaryText("Total drink count: " + data.countDrinks());
					
					// Add quick access buttons if relevant
					if (currentPub != null && currentPub.pubType == CrawlData.PubType.PUB.ordinal()) {										
						if (quickAddAction1 != null) {
							wearableExtender.addAction(quickAddAction1);
						}
						if (quickAddAction2 != null) {
							wearableExtender.addAction(quickAddAction2);
						}
					}
					if (quickCheckInAction != null) {
						wearableExtender.addAction(quickCheckInAction);
					}
					if (currentPub != null && currentPub.pubType == CrawlData.PubType.PUB.ordinal()) {
						if (quickAddRemark != null) {
							wearableExtender.addAction(quickAddRemark);
						}
						if (quickAddFeeling != null) {
							wearableExtender.addAction(quickAddFeeling);
						}
					}						
					// The background bitmap is decoded again on every call.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.notif_bg);
					wearableExtender.setBackground(bitmap);									

					// The extender and the style are applied before build(), so both reach the
					// posted notification.
					bldr.extend(wearableExtender);
			        
					bldr.setStyle(wearableStyle);

					// Show the notification
					NotificationManagerCompat.from(context).notify(1,bldr.build());
					
					} else {
						Log.e("BEER","No this pub = no notification");
					}
				} else {
					Log.e("BEER","No current pub = no notification");
				}
			} else {
				Log.e("BEER","No current progress = no notification");
			}
		}
    }

		
	 /**
	  * When prefNotifications (default true) allows, this makes the service foreground with
	  * notification id 101, kept apart from progress notification id 1 so posting one does not
	  * replace the other. It reads the default shared preferences, while onHandleIntent reads the
	  * BeerPrefs file.
	  */
	 @Override
	 public void onCreate() {
		 super.onCreate();
		 Log.d("BEER","onCreate");
		 
		 // Make sure service is foreground when allowed by Preferences
		 
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		 boolean notificationsAllowed = sp.getBoolean("prefNotifications",true);
		 if (notificationsAllowed) {

			 Notification notification = new Notification(R.drawable.ic_notification,"Updating Beer Crawler",
					 System.currentTimeMillis());
			 Intent notificationIntent = new Intent(this, BeerCrawlerActivity.class);
			 PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			 notification.setLatestEventInfo(this, getText(R.string.app_name),
					 "Updating Beer Crawl information from watch", pendingIntent);			 
			 startForeground(101, notification);		 
		 }
	 }


	 @Override
	 public void onDestroy() {		 
		 Log.d("BEER","onDestroy");
		 super.onDestroy();
	 }

	
	/**
	 * Intents with no action are ignored. Each intent rebuilds its state from storage instead of
	 * keeping state between calls, so its change is applied to freshly loaded data and then saved.
	 */
	@Override
	protected void onHandleIntent(Intent rawIntent) {
		
		if (rawIntent != null) {			
			String action = rawIntent.getAction();
			if (action != null) {

				// The joined crawl's key, user name and nickname come from the private BeerPrefs
				// file. Missing keys become empty strings, except the nickname, which becomes The
				// Drinker.
				SharedPreferences prefs = this.getSharedPreferences("BeerPrefs",MODE_PRIVATE);
				String currentBeerKey = prefs.getString("joinedBeerkey", "");
				
				CrawlData data = new CrawlData();
				data.beerKey = currentBeerKey;
				data.load();  								

				ProgressChat progressChat = new ProgressChat(this);
				progressChat.loadChat();

				String currentUsername = prefs.getString("joinedUsername", "");
				String currentNickname = prefs.getString("joinedNickname", "The Drinker");
				
				// The handler passed to BeerServer runs on the main looper, not on this worker
				// thread.
				BeerServer server = new BeerServer(this, new ServiceMessageHandler(this,Looper.getMainLooper()));
		
				ProgressData progress = new ProgressData(server, this, data);
				// folder and userName are set before resetUser and load. The nickname is assigned
				// after load, so it is the final value of userData.userName whatever load read.
				progress.folder = currentBeerKey;
				progress.userName = currentUsername;
				progress.resetUser();
				progress.load();
				progress.userData.userName = currentNickname;
				
				Intent intent = rawIntent;			
				// pubid falls back to -1 when absent. inData can then be null, and in that case
				// the drink, remark and feeling branches change nothing.
				int pubId = intent.getIntExtra("pubid",-1);
				
				ProgressPubData inData = null;
				inData = progress.getPubById(pubId);
				
				if (action.equals("com.alnerio.beercrawler.adddrink")) {				
					
					Log.d("BEER","AddDrink " + (intent.hasExtra("name") ? intent.getStringExtra("name") : "none") + ", " + (intent.hasExtra("size") ? intent.getStringExtra("size") : "none"));
					Log.d("BEER","AddDrink " + (intent.hasExtra("pubid") ? intent.getIntExtra("pubid",-1) : "none"));
					
					if (inData != null) {
						inData.addDrink(intent.getStringExtra("name"),intent.getStringExtra("size"));
					}
				} else if (action.equals("com.alnerio.beercrawler.checkin")) {				
					
					Log.d("BEER","Check In Next " + (intent.hasExtra("pubid") ? intent.getIntExtra("pubid",-1) : "none"));

					// Check-in does not use inData. It builds a new ProgressPubData for pubid,
					// stamped with the current time, and passes it to savePub with true, then
					// cancels ProgressMainActivity's alarm.
					ProgressPubData newInData = new ProgressPubData();
					newInData.pubId = pubId;
					newInData.checkinTime = System.currentTimeMillis();
					progress.userData.savePub(newInData,true);

					ProgressMainActivity.cancelAlarm(this);					
					
					
				} else if (action.equals("com.alnerio.beercrawler.remark")) {				
					
					Log.d("BEER","Remark " + (intent.hasExtra("pubid") ? intent.getIntExtra("pubid",-1) : "none"));

					// A null result, meaning no voice reply, leaves the stored quote unchanged.
					CharSequence remark = getVoiceText(intent,"extra_voice_remark");
					
					Log.d("BEER","Voice: " + remark);
					if (inData != null && remark != null) {
						inData.quote = remark.toString();
					}
					
				} else if (action.equals("com.alnerio.beercrawler.feeling")) {				
					
					Log.d("BEER","Feeling " + (intent.hasExtra("pubid") ? intent.getIntExtra("pubid",-1) : "none"));

					CharSequence feeling = getVoiceText(intent,"extra_voice_feeling");
					
					Log.d("BEER","Voice: " + feeling);
					if (inData != null && feeling != null) {
						inData.feeling = feeling.toString();
					}

				} else if (action.equals("com.alnerio.beercrawler.chat")) {				
					
					Log.d("BEER","Chat " + (intent.hasExtra("pubid") ? intent.getIntExtra("pubid",-1) : "none"));

					// For chat the voice text is only logged; no state is changed.
					Log.d("BEER","Voice: " + getVoiceText(intent,"extra_voice_chat"));

				}
		
				
				boolean mExternalStorageAvailable = false;
		
				String state = Environment.getExternalStorageState();
		
				// Only MEDIA_MOUNTED counts. Read-only or missing storage skips the save and the
				// notification refresh.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					mExternalStorageAvailable = true;
				} else {
					// Media is not writable
					mExternalStorageAvailable = false;
				}
				if (mExternalStorageAvailable) {
					// Reset before posting, so a true left by an earlier intent cannot end this
					// wait at once.
					finished = false;
					progress.saveUser(this);
			
					showProgressNotification(this,progressChat,data,progress);
			
					// Polls finished every 50 ms up to 100 times, so the wait lasts at most about
					// five seconds. An interrupted sleep is only printed and counting goes on.
					int c = 0;
			
					while (c < 100 && !finished) {
						c += 1;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (c >= 100) {
						Log.w("BEER","Not finished!");
					}
			
					// The server's worker is stopped before the broadcast is sent.
					server.shutdown();
				
					// Sent only after saveUser, so receivers of READ_FROM_FILE run after the user
					// data has been written.
					Intent sendIntent = new Intent("com.alnerio.beercrawler.READ_FROM_FILE");
					sendBroadcast(sendIntent);								
				} else {
					server.shutdown();
					// Shown from the main looper, as this worker's looper quits when the service
					// stops.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BeerCrawlerService.this,"SD card storage not available...failed",Toast.LENGTH_LONG).show();
						}
					});
				}
			}			
		}						
	}

}
