/*
 * Rebuilds the crawl state from storage when the alarm fires: the joined key from shared
 * preferences, the crawl from its folder, and this user's progress. It then finds the next stop.
 * It looks up the stop after the latest one reached and posts one auto-cancelling notification
 * that opens the main screen.
 */
package com.alnerio.beercrawler.progress;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.alnerio.beercrawler.BeerCrawlerActivity;
import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.PubData;
import com.alnerio.beercrawler.R;

/**
 * The leave-the-pub reminder. The alarm carries no extras, so the joined crawl and my progress are
 * read from storage to name the next stop. Nothing is shown when no crawl is joined.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);
		// Must match the preference file and key written when the crawl is joined. An empty value
		// means no crawl is joined.
		String beerKey = prefs.getString("joinedBeerkey", "");
		if (beerKey.length() == 0) {
			return;
		}
		CrawlData crawl = new CrawlData();
		crawl.beerKey = beerKey;
		// If the crawl file is missing, the stop list stays empty, so no next stop is found and
		// the plain text is shown.
		crawl.load();
		ProgressData progress = new ProgressData(context, crawl);
		// Progress is read from the same folder as the crawl.
		progress.folder = beerKey;
		progress.loadUserData();
		ProgressPubData current = progress.getLatestPub();
		// Either lookup may give null, for example when no stop is reached yet or the latest stop
		// is the last one. The text then leaves out the stop name.
		PubData next = current == null ? null : crawl.getNextPub(current.pubId);

		// Tapping opens the main screen, which takes a joined user on to the live crawl.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, BeerCrawlerActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(next == null ? "Time to leave" : "Time to leave for " + next.name)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
		// Posting with the same id replaces a reminder that is still shown, instead of adding
		// another.
		NotificationManagerCompat.from(context).notify(2, builder.build());
	}
}
