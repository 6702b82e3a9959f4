package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.beercrawler.progress.HomeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest extends BeerTestSupport {

	static Fragment tab(ProgressMainActivity a, ProgressMainActivity.Frag frag) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + frag.ordinal());
	}

	@Test
	public void checkingInAtAPlaceIsSavedAndSent() throws Exception {
		joinedCrawl("livecheck", "bob", "Bobby");
		ProgressMainActivity a = Robolectric.buildActivity(ProgressMainActivity.class, new Intent("LIVE")).setup().get();
		waitUntil(() -> !a.refreshing);
		HomeListFragment home = (HomeListFragment) tab(a, ProgressMainActivity.Frag.HOMELIST);
		ListView list = home.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(0);
		assertEquals("The Crown", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.edit_button).performClick();
		waitUntil(() -> a.progressData.userData.getLatestPubId() == 1);
		waitUntil(() -> {
			try {
				return serverGet("progressdata.php?beerkey=livecheck").contains("Bobby");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
