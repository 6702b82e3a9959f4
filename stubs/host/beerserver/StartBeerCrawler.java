/*
 * Starts BeerCrawlServer on a loopback port (beercrawler.port, or 0 for any free port), puts its
 * base URL in the beercrawler.server property and launches BeerCrawlerActivity under Robolectric.
 * It then idles the main looper 40 times, 50 ms apart, prints the visible texts and buttons, any
 * dialog still showing and the latest toast, and stops the server.
 */
package beerserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnerio.beercrawler.BeerCrawlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start command: Robolectric stands in for the phone. It starts the
 * server replacement on 127.0.0.1, points BeerServer at it, launches the launcher activity
 * BeerCrawlerActivity as a user would and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBeerCrawler {

	@Test
	public void start() throws Exception {
		BeerCrawlServer server = BeerCrawlServer.start(Integer.getInteger("beercrawler.port", 0));
		System.setProperty("beercrawler.server", server.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(BeerCrawlerActivity.class).setup().get();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + activity.getTitle() + " (server " + server.baseUrl() + ")");
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("  " + shadowOf(alert).getTitle());
				System.out.println("  " + shadowOf(alert).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button button = alert.getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE) {
						System.out.println("  [" + button.getText() + "]");
					}
				}
			} else {
				print(dialog.getWindow().getDecorView(), "");
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
