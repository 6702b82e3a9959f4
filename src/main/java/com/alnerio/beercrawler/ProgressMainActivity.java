/*
 * Runs the in-progress view of one crawl: five pager tabs that share the CrawlData, ProgressData
 * and ProgressChat objects onCreate loads from local storage under beerKey. Sync requests go out
 * through BeerServer. Their replies and the Facebook results come back as Messages on
 * ProgressMainHandler, which calls handleMessage; it parses each payload, saves it and refreshes
 * the tab fragments that currently have views. Intents with the adddrink or checkin action,
 * received at creation or through onNewIntent, either open the pub editor or record a check-in.
 * Edited pubs return through onActivityResult, where they are saved and used to set or cancel the
 * reminder alarm for the latest pub.
 */
package com.alnerio.beercrawler;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.beercrawler.progress.AlarmReceiver;
import com.alnerio.beercrawler.progress.ChatListFragment;
import com.alnerio.beercrawler.progress.DrunkChartFragment;
import com.alnerio.beercrawler.progress.EditShareActivity;
import com.alnerio.beercrawler.progress.HomeListFragment;
import com.alnerio.beercrawler.progress.PeopleListFragment;
import com.alnerio.beercrawler.progress.Prefrences;
import com.alnerio.beercrawler.progress.ProgressChat;
import com.alnerio.beercrawler.progress.ProgressData;
import com.alnerio.beercrawler.progress.ProgressEditPubActivity;
import com.alnerio.beercrawler.progress.ProgressPubData;
import com.alnerio.beercrawler.progress.ShareFragment;
import com.alnerio.beercrawler.utils.FacebookApi;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jakewharton.android.viewpagerindicator.TitlePageIndicator;
import com.jakewharton.android.viewpagerindicator.TitleProvider;

public class ProgressMainActivity extends ActionBarActivity {

    public CrawlData crawl;
    private BeerServer server;
    public FacebookApi facebook;
    /**
     * Listens for READ_FROM_FILE broadcasts; it is registered in onResume and unregistered in
     * onPause.
     */
    ProgressUpdateReceiver fileReadReceiver = new ProgressUpdateReceiver(this);
    final Handler handler = new ProgressMainHandler(this);
    public ProgressData progressData;
    /**
     * Read by onCreateOptionsMenu to decide whether the refresh item shows a spinning image.
     */
    boolean refreshing = false;
    public ProgressChat chat;
    /**
     * Pub id whose editor editPub opened; onActivityResult stamps it onto the returned progress
     * before saving.
     */
    private int editingPubId = -1;
    MenuItem refreshMenuItem;
    /**
     * Set in onCreate to "android:switcher:<pager id>:". FragmentPagerAdapter tags each page
     * fragment with this prefix plus its position, and the refresh methods look pages up by that
     * tag.
     */
    private String tabPrefix = "";
    /**
     * False when a past crawl is opened with action OLD. In that case nothing syncs, no options
     * menu is shown and the subtitle shows the crawl date.
     */
    public boolean joined = true;
    /**
     * Also names the storage folder for chat and progress; the value "example" suppresses ads.
     */
    public String beerKey = "";
    ViewPager viewPager;
    ProgressMainActivity.MyAdapter pagerAdapter;

    /**
     * Each ordinal is a pager position, in the same order as tabTitles and the branches of
     * MyAdapter.getItem.
     */
    public enum Frag {
        HOMELIST,
        PEOPLE,
        SHARE,
        CHAT,
        DRUNK,
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that fires AlarmReceiver at triggerTime, in epoch
     * milliseconds; a time already past is ignored. Its PendingIntent matches cancelAlarm's (same
     * receiver, request code 0), so setting a new alarm replaces the earlier one and cancelAlarm
     * removes it.
     */
    private void scheduleAlarm(long triggerTime) {
        if (triggerTime < System.currentTimeMillis()) return;

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Schedule the alarm!
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);

    }

    /**
     * Static, so any Context can clear the reminder without an activity instance.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }


    /**
     * Acts only for the latest pub; a reminderTime of 0 means no reminder, so the alarm is
     * cancelled.
     */
    private void updateReminder(ProgressPubData progress) {
        if (progressData.userData.getLatestPubId() != progress.pubId) return; // don't need reminders for past or future pubs
        if (progress.reminderTime == 0) {
            // cancel
            cancelAlarm(this);
        } else {
            // set
            scheduleAlarm(progress.reminderTime);
        }
    }

    /**
     * Sets or cancels the reminder for the pub I am checked in at now.
     */
    public static void updateAlarm(Context context) {
        // Works only when context is this activity; any other Context throws ClassCastException.
        ProgressMainActivity activity = (ProgressMainActivity) context;
        ProgressPubData current = activity.progressData.userData.getPubById(activity.progressData.userData.getLatestPubId());
        // Cancelled first, since a reminder time already past is not scheduled again.
        cancelAlarm(context);
        if (current != null) {
            activity.updateReminder(current);
        }
    }

    private void setRefreshing(boolean state) {
        refreshing = state;
        invalidateOptionsMenu();
    }

    /**
     * Returns true only for the adddrink and checkin actions. Both read the pubid extra, which
     * defaults to -1.
     */
    private boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.alnerio.beercrawler.adddrink")) {
            int pubId = intent.getIntExtra("pubid", -1);
            Log.d("BEER", "pubid in" + pubId);
            // look up pub
            int pubIndex = -1;
            // Linear search for pubId in crawl.pubs. If it is not found, pubIndex stays -1 and
            // editPub returns without doing anything.
            for (int i = 0; i < crawl.pubs.size(); i++) {
                if (crawl.pubs.get(i).pubId == pubId) {
                    pubIndex = i;
                    break;
                }
                Log.d("BEER", "pub index not found for id " + crawl.pubs.get(i).pubId + " at index " + i);
            }
            editPub(pubIndex, pubId);
            return true;
        } else if (action.equals("com.alnerio.beercrawler.checkin")) {
            int pubId = intent.getIntExtra("pubid", -1);
            // A check-in is a fresh progress record with only pubId and the current time set, so
            // it carries no reminderTime.
            ProgressPubData checkin = new ProgressPubData();
            checkin.pubId = pubId;
            checkin.checkinTime = System.currentTimeMillis();
            if (progressData != null) progressData.userData.savePub(checkin, true);
            // Any pending reminder is cleared, because the newly checked-in pub has no reminder
            // yet.
            cancelAlarm(this);
            checkInAndSave();
            refreshEverything();
            return true;
        }
        return false;
    }

    /**
     * Only a joined crawl syncs. skipLocalSave true skips saving local progress before the sync
     * requests. The status bar updates either way.
     */
    private void refreshAll(boolean skipLocalSave) {
        if (joined) {
            setRefreshing(true);
            // Replies arrive later as message 4 (chat), 2 (progress) and 3 (crawl). Only the
            // message 3 branch calls setRefreshing(false).
            chat.requestChat(this);
            if (!skipLocalSave) progressData.saveUser(this);
            progressData.requestSync(this);
            crawl.requestSync(this);
        }
        updateStatusBar();
    }

    /**
     * With performLogin true, it restores or starts authorization and only shows a toast when
     * restoreOrAuthorize returns true. With false, it clears the session asynchronously.
     */
    final void handleFacebookLogin(boolean performLogin) {
        if (performLogin) {
            boolean ok = facebook.restoreOrAuthorize(this);
            if (ok) {
                Toast.makeText(this, "Already logged in", Toast.LENGTH_SHORT).show();
            }
        } else {
            facebook.clearSessionAsync(this);
        }
    }

    private void loadAds() {
        // no ads on the example crawl
        if (beerKey.equals("example")) return;

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest rq = new AdRequest();
        adView.loadAd(rq);
    }

    /**
     * Builds text with "##" around the part to highlight, for example "##The Anchor## (20:00 -
     * 21:30)". highlightBetween then applies italic and the given colour to the marked part, and
     * the result becomes the toolbar subtitle.
     */
    final void updateStatusBar() {
        StringBuilder sb = new StringBuilder();
        if (joined) {
            // current pub and its times, or a check-in hint
            int currentPubId = progressData.userData.getLatestPubId();
            // Null when the latest pub id matches no pub in the crawl; that case shows the
            // check-in hint.
            PubData pub = crawl.getPubById(currentPubId);
            if (pub != null) {
                sb.append(HighlightDelimiter);
                sb.append(pub.name).append(HighlightDelimiter).append(" (");
                sb.append(pub.formatTimeRange(this)).append(")");
            } else {
                sb.append(HighlightDelimiter);
                sb.append("Check-in using the buttons on the left when ready!");
                sb.append(HighlightDelimiter);
            }
       } else {
            // crawl date
            sb.append(HighlightDelimiter);
            sb.append(crawl.getFormattedDate());
            sb.append(HighlightDelimiter);
        }
        CharSequence cs = PeopleListFragment.highlightBetween(sb, HighlightDelimiter, new StyleSpan(Typeface.ITALIC),
                new ForegroundColorSpan(0xFF00D1D1));

        ActionBar bar = getSupportActionBar();
        bar.setSubtitle(cs);
    }

    private void showAbout() {
        Intent intent = new Intent(this, AboutView.class);
        startActivity(intent);
    }

    private void showFacebookDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Login or Logout?");
        builder.setTitle("Facebook Login");
        builder.setPositiveButton("Login", new ProgressFacebookLoginListener(this));
        builder.setNegativeButton("Logout", new ProgressFacebookLogoutListener(this));
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Reuses the pub dialog layout: the image is hidden and the window is stretched to full width.
     */
    private void showCrawlInfo() {
        // pop up a dialog with info
        String msg = crawl.crawlDesc;
        if (crawl.crawlDesc == null || crawl.crawlDesc.length() == 0) {
            msg = "Sorry, no description provided.";
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pub_dialog);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setTitle(crawl.crawlName);
        ImageView img = (ImageView) dialog.findViewById(R.id.pub_image);
        img.setVisibility(View.GONE);
        TextView tv = (TextView) dialog.findViewById(R.id.pub_desc);
        tv.setText(msg);
        TextView subtitle = (TextView) dialog.findViewById(R.id.pub_dialog_subtitle);
        subtitle.setText(crawl.getFormattedDate());
        Button ok = (Button) dialog.findViewById(R.id.pd_ok);
        ok.setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }

    private void showNicknameDialog() {
        Dialog dlg = new Dialog(this);
        dlg.setContentView(R.layout.nickname_dialog);
        EditText tv = (EditText) dlg.findViewById(R.id.nickname_to_change);
        dlg.setTitle("Change Nickname");
        tv.setText(progressData.userData.userName);
        Button save = (Button) dlg.findViewById(R.id.nick_save);
        save.setOnClickListener(new NicknameSaveListener(this, dlg));
        Button cancel = (Button) dlg.findViewById(R.id.nick_cancel_inner);
        cancel.setOnClickListener(new NicknameCancelListener(this, dlg));
        dlg.show();
    }

    /**
     * Opens ProgressEditPubActivity with request code 201. An out-of-range index, such as -1 from
     * a failed lookup in handleIntent, does nothing. pubId is stored first so that
     * onActivityResult can attach it to the result.
     */
    public void editPub(int pubIndex, int pubId) {
        if (pubIndex < 0 || pubIndex >= crawl.pubs.size()) return;
        this.editingPubId = pubId;

        // edit pub times etc.
        Intent i = new Intent(ProgressMainActivity.this, ProgressEditPubActivity.class);
        Bundle extras = new Bundle();
        ProgressPubData existingIfAny = progressData.userData.getPubById(pubId);
        if (existingIfAny != null) {
            extras.putParcelable("PUB_PROGRESS", existingIfAny);
        }
        // PUB_NUMBER is the number of pubs this user has already recorded.
        extras.putInt("PUB_NUMBER", progressData.userData.pubs.size());

        extras.putInt("INITIAL_DRUNK", progressData.userData.getUpcomingDrunkScore());

        // If this is the current pub, load the alarm suggestion, else 0
        if (progressData.userData.getLatestPubId() == pubId) {
            // Suggests a reminder 300000 ms before departure, so a 21:30 departure suggests 21:25.
            // Only the latest pub gets a suggestion, matching updateReminder, which ignores other
            // pubs.
            extras.putLong("REMINDER_SUGGEST", crawl.pubs.get(pubIndex).departureTime - 5 * 60 * 1000); // 5 mins before departure
        } else {
            extras.putLong("REMINDER_SUGGEST", 0);
        }

        extras.putString("NAME", crawl.pubs.get(pubIndex).name);
        extras.putParcelableArrayList("CRAWL_DRINKS", crawl.drinkCats);
        i.putExtras(extras);
        startActivityForResult(i, 201);
    }

    /**
     * Acts only when called with the Facebook post button's id. Whether a link is added comes from
     * the SHARE_LINK2 preference, which defaults to true. On success the spinner runs until the
     * 302 branch of handleMessage stops it.
     */
    public void postToWall(int blockId, String message) {
        if (blockId == R.id.fb_post_button) {
            // get checkbox state
            SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
            boolean addLink = prefs.getBoolean("SHARE_LINK2", true);
            boolean ok = facebook.postToFeed(message, handler, addLink, getPackageName());
            if (!ok) {
                Toast.makeText(this, "Not logged in - login via the menu button first", Toast.LENGTH_SHORT).show();
            } else {
                setRefreshing(true);
            }
        }
    }

    /**
     * Dispatches on msg.what. 300, 301 and 302 are Facebook login, logout and wall-post results,
     * where arg1 1 means success. 4, 2 and 3 are chat, progress and crawl replies, where arg1 -1
     * with a non-empty String obj carries the payload.
     */
    public void handleMessage(Message msg) {

        if (msg.what == 300) {
            // login
            if (msg.arg1 == 1) {
                // success
                facebook.saveSession(this);
                Toast.makeText(this, "Logged in to Facebook", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Facebook log-in failed", Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == 301) {
            // logout
            Toast.makeText(this, "Logged out of Facebook", Toast.LENGTH_SHORT).show();
        } else if (msg.what == 302) {
            // wall post
            if (msg.arg1 == 1) {
                Toast.makeText(this, "Post to wall succeeded", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Failed to post to wall", Toast.LENGTH_SHORT).show();
            }
            setRefreshing(false);
        }

        if (msg.what == 4) {
            // chat
            String content = (String) msg.obj;
            if (msg.arg1 == -1 && content != null && content.length() > 0) {
                // The chat is saved and its list refreshed only when parseMessages reports a
                // change.
                if (chat.parseMessages((String) msg.obj)) {
                    chat.save();
                    refreshChatList();
                }
            } else if (msg.arg1 == 0) {
                // outgoing message
                refreshChatFragment(true);
            } else if (msg.arg2 == 2) {
                // failed outgoing message
                refreshChatFragment(false);
            }
        } else if (msg.what == 2) {
            // progress synced
            if (msg.arg1 == -1 && ((String) msg.obj).length() > 0) {

                // Other users' progress feeds the people list, the share text and the drunk chart,
                // so all three reload.
                progressData.parseOthers((String) msg.obj);
                refreshPeopleList();
                refreshShareFragment("");
                refreshDrunkChart();
            }
        } else if (msg.what == 3) {
            // crawl data received
            if (msg.arg1 == -1 && ((String) msg.obj).length() > 0) {
                // The crawl is saved and its views refreshed only when parsing succeeds. The
                // status bar update and the spinner reset below run whatever the outcome, which
                // ends the refresh started in refreshAll.
                boolean success = crawl.loadFromJson((String) msg.obj);
                if (success) {
                    crawl.save();
                    refreshHomeList();
                    refreshPeopleList();
                    refreshShareFragment("");
                }
            }
            updateStatusBar();
            setRefreshing(false);
        }

    }

    /**
     * Finds the page by pager tag. A page not yet created gives null and is skipped; a page
     * without a view only stores the message.
     */
    public void refreshShareFragment(String message) {
        ShareFragment chat = (ShareFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                + Frag.SHARE.ordinal());
        if (chat != null) {
            chat.setShareMessage(message);
            if (chat.getView() != null)
                chat.updateShareText();
        }
    }

    /**
     * The send result is passed on only if the chat page exists and has a view; otherwise it is
     * dropped.
     */
    public void refreshChatFragment(boolean wasSuccess) {
            ChatListFragment chat = (ChatListFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                    + Frag.CHAT.ordinal());
            if (chat != null) {
                if (chat.getView() != null)
                    if (wasSuccess) {
                        chat.onSendSuccess();
                    } else {
                        chat.onSendFailure();
                    }
            }
    }

    /**
     * Refreshes every page except chat, each one skipped if it has no view.
     */
    public void refreshEverything() {
        refreshHomeList();
        refreshPeopleList();
        refreshDrunkChart();
        refreshShareFragment("");
    }

    public void refreshHomeList() {
        HomeListFragment frag = (HomeListFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                + Frag.HOMELIST.ordinal());
        if (frag != null) {
            if (frag.getView() != null)
                frag.reloadList();
        }
    }

    public void refreshDrunkChart() {
        DrunkChartFragment frag = (DrunkChartFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                + Frag.DRUNK.ordinal());
        if (frag != null) {
            if (frag.getView() != null) {
                frag.refreshChart();
            }
        }
    }

    public void refreshPeopleList() {
        PeopleListFragment frag = (PeopleListFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                + Frag.PEOPLE.ordinal());
        if (frag != null) {
            if (frag.getView() != null)
                frag.reload();
        }
    }

    public void refreshChatList() {
            ChatListFragment frag = (ChatListFragment) getSupportFragmentManager().findFragmentByTag(tabPrefix
                    + Frag.CHAT.ordinal());
            if (frag != null) {
                if (frag.getView() != null)
                    frag.refresh();
            }
    }

    /**
     * Requires mounted external storage. Otherwise only a toast is shown, and nothing is saved or
     * refreshed. On success it also updates the progress notification and the views that depend on
     * this user's progress.
     */
    public void checkInAndSave() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD card storage not available...failed", Toast.LENGTH_LONG).show();
        } else {
            progressData.saveUser(this);
            BeerCrawlerService.showProgressNotification(this, this.chat, this.crawl, this.progressData);
            updateStatusBar();
            refreshPeopleList();
            refreshShareFragment("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Facebook sees every result before the request codes are checked.
        facebook.onActivityResult(requestCode, resultCode, intent);
        // 201 comes from editPub and 202 from openShareEditor.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // set pub times
                Bundle extras = intent.getExtras();
                ProgressPubData progress = (ProgressPubData) extras.getParcelable("PUB_PROGRESS");
                // The id stored by editPub is applied here, so the saved record belongs to the pub
                // whose editor was opened.
                progress.pubId = editingPubId;
                progressData.userData.savePub(progress, true);
                // Sets or cancels the reminder, but only if the edited pub is the latest one.
                updateReminder(progress);
                updateStatusBar();
                refreshEverything();
                checkInAndSave();
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                Bundle extras = intent.getExtras();
                String newMsg = extras.getString("SHARE_TEXT");
                refreshShareFragment(newMsg);
                refreshPeopleList();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set and its views are looked up before super.onCreate, which runs at the
        // end of this method, or just before finish on the early exit.
        setContentView(R.layout.progressmain_actionbar);

        // Title indicator for the pager
        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles2);

        SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
        Intent i = getIntent();
        // "OLD" opens a past crawl; otherwise use the joined one
        if (i.getAction().equals("OLD")) {
            // A missing or empty BEERKEY leaves nothing to load, so the activity finishes at once.
            beerKey = i.getStringExtra("BEERKEY");
            if (beerKey == null || beerKey.length() == 0) {
                // failed to set up beercrawl, throw back to start
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            joined = false;
        } else {
            beerKey = prefs.getString("joinedBeerkey", "");
            joined = true;
            // Result code 2 is reported unless the exit-and-refresh menu item later sets
            // RESULT_OK.
            setResult(2);
        }
        String joinedUser = prefs.getString("joinedUsername", "");
        String joinedNick = prefs.getString("joinedNickname", "The Drinker");

        // Set up async server interface
        server = new BeerServer(this, handler);

        // Set up objects
        crawl = new CrawlData(server);
        crawl.beerKey = beerKey;
        // crawl is loaded from file
        crawl.load();
        setTitle(getString(R.string.progressmain_name) + " - " + crawl.crawlName);

        chat = new ProgressChat(server, this);
        chat.folder = beerKey;
        chat.nickname = joinedNick;
        chat.loadChat();

        progressData = new ProgressData(server, this, crawl);
        progressData.folder = beerKey;
        progressData.userName = joinedUser;
        // User data is loaded first, then the others; the nickname from preferences then overrides
        // the stored user name.
        progressData.loadUserData();
        progressData.load();
        // set nickname form preferences
        progressData.userData.userName = joinedNick;

        // Load action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProgress);
        toolbar.inflateMenu(R.menu.progressmain_actionbar_menu);
        refreshMenuItem = toolbar.getMenu().findItem(R.id.menu_pm_refresh);

        toolbar.setLogo(R.drawable.thinkbeercrawler);
        toolbar.setTitle(crawl.crawlName);
        setSupportActionBar(toolbar);

        // Asynch request for chat updates
        // Asynch request to sync progress, and get main file

        refreshAll(true);

        // Set up Facebook interface
        facebook = new FacebookApi(handler);
        // The Facebook session is restored from saved state; onResume later extends its token if
        // needed.
        facebook.restoreSession(this);

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new ProgressMainActivity.MyAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager2);
        viewPager.setAdapter(pagerAdapter);
        // Bind the pager/indicator
        titleIndicator.setViewPager(viewPager);
        // Must match FragmentPagerAdapter's own tag format, or findFragmentByTag never finds a
        // page and every refresh is skipped.
        tabPrefix = "android:switcher:" + R.id.pager2 + ":";
        Log.d("BEER", "onCreate");
        if (this.handleIntent(i)) {
        }
        loadAds();

        super.onCreate(savedInstanceState);
    }

    /**
     * Only a joined crawl gets a menu. setRefreshing calls invalidateOptionsMenu, which rebuilds
     * the menu. While refreshing, the refresh item's action view becomes an endlessly rotating
     * image and the item is remembered. Once refreshing stops, the remembered item's animation and
     * view are cleared and the reference is dropped.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if (joined) {
            getMenuInflater().inflate(R.menu.progressmain_actionbar_menu, menu);
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_pm_refresh);
            if (refreshMenuItem != null) {
                if (refreshing) {
                    LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);

                    Animation rotation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
                    rotation.setRepeatCount(Animation.INFINITE);
                    iv.startAnimation(rotation);
                    MenuItemCompat.setActionView(refreshMenuItem, iv);
                    this.refreshMenuItem = refreshMenuItem;
                } else if (this.refreshMenuItem != null) {
                    if (MenuItemCompat.getActionView(this.refreshMenuItem) != null) {
                        MenuItemCompat.getActionView(this.refreshMenuItem).clearAnimation();
                        MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
                    }
                    this.refreshMenuItem = null;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // server is still null when onCreate took the early exit.
        if (server != null) server.shutdown();
    }

    public void onFbButtonClick(View view) {
        showFacebookDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("BEER", "onNewIntent");
        this.handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_pm_about:
                showAbout();
                return true;
            case R.id.menu_pm_refresh:
                onRefreshClick(null);
                return true;
            // This item leaves RESULT_OK in place of the 2 set in onCreate.
            case R.id.menu_pm_exit_refresh:
                // exit with RESULT_OK
                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.menu_pm_pub_info:
                this.showCrawlInfo();
                return true;
               case R.id.menu_pm_facebook:
                showFacebookDialog();
                return true;
            case R.id.menu_pm_nickname:
                showNicknameDialog();
                return true;
            case R.id.menu_pm_preferences:
                Intent newactivity = new Intent(this, Prefrences.class);
                startActivity(newactivity);
                return true;
            case R.id.menu_pm_cancel_alarm:
                cancelAlarm(this);
                Toast.makeText(this, "Alarm cancelled", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is never null because the field is
        // initialised at construction.
        if (fileReadReceiver != null)
            unregisterReceiver(fileReadReceiver);
    }

    public void onRefreshClick(View view) {
        refreshAll(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        facebook.extendAccessTokenIfNeeded(this);
        if (fileReadReceiver != null)
            registerReceiver(fileReadReceiver, new IntentFilter("com.alnerio.beercrawler.READ_FROM_FILE"));
    }

    /**
     * Creates each page fragment by position using the Frag ordinals; any other position, 0
     * included, gives the home list. Titles and the page count both come from tabTitles, so its
     * five entries must stay in Frag order.
     */
    public static class MyAdapter extends FragmentPagerAdapter implements TitleProvider {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == Frag.PEOPLE.ordinal()) {
                return PeopleListFragment.newInstance();
            } else if (position == Frag.DRUNK.ordinal()) {
                return DrunkChartFragment.newInstance();
            } else if (position == Frag.CHAT.ordinal()) {
                return  ChatListFragment.newInstance();
            } else if (position == Frag.SHARE.ordinal()) {
                return  ShareFragment.newInstance();
            }

            return HomeListFragment.newInstance();
        }

        @Override
        public String getTitle(int i) {
            return tabTitles[i];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * The result comes back under request code 202, where its SHARE_TEXT replaces the share page
     * message.
     */
    public void openShareEditor() {
        Intent i = new Intent(ProgressMainActivity.this, EditShareActivity.class);
        startActivityForResult(i, 202);
    }

    static final public String[] tabTitles = {
            "Home",
            "Friends",
            "Share",
            "Chat",
            "Drunkenness",
    };

    /**
     * Marker pair that updateStatusBar puts around the subtitle segment for highlightBetween to
     * style.
     */
    static final String HighlightDelimiter = "##";

}
