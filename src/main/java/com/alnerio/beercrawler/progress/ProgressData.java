/*
 * Keeps one crawl's progress for this device and for the other crawlers, and turns it into JSON
 * files, server updates, a share sentence and an HTML report. Own progress lives in userData and
 * is read from and written to a JSON file inside the per-crawl folder under external storage;
 * others' progress is parsed from a JSON object with a "users" array and cached in a second file.
 * File access needs folder to be set first, since a null folder makes every read and write do
 * nothing. The share sentence is assembled from a lead phrase and optional trailing phrases chosen
 * by keys in the "BeerPrefs" preferences. The report walks the crawl's pubs in order, lists every
 * user who checked in at each one, and then lists the chat.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alnerio.beercrawler.BeerServer;
import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.PubData;
import com.alnerio.beercrawler.R;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressData {

    /**
     * The ordinal of the chosen value is what gets stored under SHARE_START and later used as an
     * array index, so reordering or inserting constants changes the meaning of values already
     * saved.
     */
    public static enum StartShare {
        FEELING, DRINKS, CRAWL, DRUNK
    };

    /**
     * Stored by ordinal under SHARE_SUBJECT, so the order of the constants must stay as it is for
     * saved preferences to keep their meaning.
     */
    public static enum SubjectShare {
        NONAME, NAME, PRONOUN
    };

    public static String appDataFolder = "/Android/data/com.alnerio.beercrawler";
    public static String userFileName = "progress_user.json";
    public static String othersFileName = "progress_others.json";

    /**
     * Subfolder name used to build the file paths; while it is null, readFile returns null and
     * writeFile returns false without touching storage.
     */
    public String folder = null;
    public String userName = null;
    /**
     * Set from the installation id on construction; it is written as user_id in every upload and
     * used to drop this device from the others' list.
     */
    public String deviceId = null;

    public ProgressUserData userData = new ProgressUserData();
    /**
     * Raw list whose elements are ProgressUserData; the code casts them wherever it reads them.
     */
    public ArrayList otherUsers = new ArrayList();

    private CrawlData crawlData;

    /**
     * Only the three-argument constructor sets this; saveUser checks for null, but uploadUser and
     * requestSync call it directly and need it set.
     */
    private BeerServer server;

    public ProgressData(Context context, CrawlData crawlData) {

        this.crawlData = crawlData; // may be null
        setDeviceId(context);
    }

    public ProgressData(BeerServer server, Context context, CrawlData crawlData) {

        this.server = server;
        this.crawlData = crawlData; // may be null
        setDeviceId(context);
    }

    /**
     * On a parse failure the caller's argument comes back even though userData has already been
     * replaced; loadUserData passes the old userData, so in that case it gets its previous object
     * back.
     */
    private ProgressUserData parseUser(String src,
            ProgressUserData user) {

        // Replaces userData before reading, so the pubs parsed below go into a fresh object
        // instead of being added to ones already loaded.
        resetUser();

        try {

            JSONObject root = new JSONObject(src);

            // Fills the newly reset userData field, not the user parameter, and that filled object
            // becomes the return value.
            user = readUserObject(root, userData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Copies only the keys that are present, so a missing key leaves the field as it already was
     * in the passed object. Any JSONException stops the copy partway and returns the partly filled
     * user.
     */
    private ProgressUserData readUserObject(JSONObject root,
            ProgressUserData user) {

        try {

            if (root.has("user_nickname")) {
                user.userName = root.getString("user_nickname");
            }

            if (root.has("user_last_alive")) {
                user.lastUpdated = root.getLong("user_last_alive");
            }

            if (root.has("user_id")) {
                user.userId = root.getString("user_id");
            }

            // A file without user_version reads as level 0; buildUserJson always writes 1, so
            // anything saved here reads back as level 1.
            if (root.has("user_version")) {
                user.userLevel = root.getInt("user_version");
            } else {
                user.userLevel = 0;
            }

            if (root.has("pubs")) {

                JSONArray pubs = root.getJSONArray("pubs");

                if (pubs != null) {

                    JSONObject pubObject = null;

                    for (int pubIndex = 0; pubIndex < pubs.length(); pubIndex++) {

                        pubObject = pubs.getJSONObject(pubIndex);

                        ProgressPubData pub = new ProgressPubData();

                        if (pubObject.has("pub_id")) {
                            pub.pubId = pubObject.getInt("pub_id");
                        }

                        if (pubObject.has("pub_drunk")) {
                            pub.drunkScore = pubObject.getInt("pub_drunk");
                        }

                        if (pubObject.has("pub_feeling")) {
                            pub.feeling = pubObject.getString("pub_feeling");
                        }

                        if (pubObject.has("pub_remark")) {
                            pub.quote = pubObject.getString("pub_remark");
                        }

                        if (pubObject.has("pub_time")) {
                            pub.checkinTime = pubObject.getLong("pub_time");
                        }

                        if (pubObject.has("pub_reminder")) {
                            pub.reminderTime = pubObject.getLong("pub_reminder");
                        }

                        if (pubObject.has("pub_drink_names")) {

                            JSONArray drinks = pubObject.getJSONArray("pub_drink_names");

                            if (drinks != null) {

                                for (int drinkIndex = 0; drinkIndex < drinks.length(); drinkIndex++) {

                                    // The cast expects each entry to be a JSON string; any other
                                    // type throws ClassCastException, which the JSONException
                                    // handler does not catch.
                                    String drinkName = (String) drinks.get(drinkIndex);

                                    pub.drinkNames.add(drinkName);
                                }
                            }
                        }

                        if (pubObject.has("pub_drink_sizes")) {

                            JSONArray sizes = pubObject.getJSONArray("pub_drink_sizes");

                            if (sizes != null) {

                                for (int drinkIndex = 0; drinkIndex < sizes.length(); drinkIndex++) {

                                    String drinkSize = (String) sizes.get(drinkIndex);

                                    pub.drinkSizes.add(drinkSize);
                                }
                            }
                        }

                        // Pubs are handed over in the order they appear in the array.
                        user.savePub(pub, false);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Leaves out the values that read as unset, which are a zero time, -1 for score and id, null
     * text and empty lists. A record read back by readUserObject therefore keeps the defaults of a
     * new ProgressPubData for those fields.
     */
    private String buildUserJson(ProgressUserData user) {

        JSONObject root = new JSONObject();

        try {

            // user

            root.put("user_nickname", user.userName);
            root.put("user_last_alive", user.lastUpdated);
            // The id written is always this device's id, whatever userId the object holds.
            root.put("user_id", deviceId);
            root.put("user_version", 1);

            // pubs

            JSONArray pubs = new JSONArray();

            for (int pubIndex = 0; pubIndex < user.pubs.size(); pubIndex++) {

                ProgressPubData pub = (ProgressPubData) user.pubs.get(pubIndex);

                JSONObject pubObject = new JSONObject();

                // Each of these checks matches a key that readUserObject treats as optional.
                if (pub.checkinTime != 0) {
                    pubObject.put("pub_time", pub.checkinTime);
                }

                if (pub.drunkScore != -1) {
                    pubObject.put("pub_drunk", pub.drunkScore);
                }

                if (pub.pubId != -1) {
                    pubObject.put("pub_id", pub.pubId);
                }

                if (pub.quote != null) {
                    pubObject.put("pub_remark", pub.quote);
                }

                if (pub.feeling != null) {
                    pubObject.put("pub_feeling", pub.feeling);
                }

                if (pub.reminderTime != 0) {
                    pubObject.put("pub_reminder", pub.reminderTime);
                }

                // drinks
                // names

                JSONArray drinksNames = new JSONArray();

                for (int drinkIndex = 0; drinkIndex < pub.drinkNames.size(); drinkIndex++) {

                    String drink = (String) pub.drinkNames.get(drinkIndex);

                    drinksNames.put(drink);
                }

                if (pub.drinkNames.size() > 0) {
                    pubObject.put("pub_drink_names", drinksNames);
                }

                // sizes

                JSONArray drinksSizes = new JSONArray();

                for (int drinkIndex = 0; drinkIndex < pub.drinkSizes.size(); drinkIndex++) {

                    String size = (String) pub.drinkSizes.get(drinkIndex);

                    drinksSizes.put(size);
                }

                if (pub.drinkSizes.size() > 0) {
                    pubObject.put("pub_drink_sizes", drinksSizes);
                }

                pubs.put(pubObject);
            }

            // With no pubs the "pubs" key is left out entirely; the reader then adds nothing.
            if (user.pubs.size() > 0) {
                root.put("pubs", pubs);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put failed, the partly built object is still returned, so the result is never null.
        return root.toString();
    }

    /*
     * build update text for different destinations
     */

    private StringBuilder appendPubsSummary(Context context, StringBuilder sb, SharedPreferences prefs) {

        // Counts only pubs that are both found in crawlData and of type PUB; other stops the user
        // checked into are neither counted nor named.
        int pubCount = 0;

        String pubString = context.getString(R.string.string_pub);
        String pubsString = context.getString(R.string.string_pubs);

        boolean verbose = prefs.getBoolean("SHARE_PUBS_DETAIL", false);

        StringBuilder pubs = new StringBuilder();
        pubs.append(" (");

        for (ProgressPubData pub : (ArrayList<ProgressPubData>) userData.pubs) {

            PubData pubData = crawlData.getPubById(pub.pubId);

            // Needs crawlData to be non-null; buildShareText returns early before reaching here
            // when it is null.
            if (pubData != null
                    && pubData.pubType == CrawlData.PubType.PUB.ordinal()) {

                if (pubCount > 0) {
                    pubs.append(", ");
                }

                pubs.append(pubData.name);

                pubCount++;
            }
        }

        pubs.append(")");

        // For two pubs this gives "2 ", then the string_pub resource, then the string_pubs
        // resource; for one pub the second resource is left off.
        sb.append(pubCount).append(" ").append(pubString);

        if (pubCount != 1) {
            sb.append(pubsString);
        }

        // The name list is added only when there is at least one name, so a verbose share never
        // shows an empty "()".
        if (verbose && pubCount > 0) {

            sb.append(pubs);
        }

        return sb;
    }

    private StringBuilder appendFeeling(StringBuilder sb) {

        String lastFeeling = userData.getLatestFeeling();

        // Expects getLatestFeeling to return a non-null string. Whitespace-only input counts as
        // empty.
        String feeling = lastFeeling.trim();

        if (feeling.length() == 0) {
            feeling = "not feeling anything";
        } else {
            feeling = "feeling " + feeling;
        }

        // The whole phrase is lowercased, so " Happy " becomes "feeling happy".
        sb.append(feeling.toLowerCase());

        return sb;
    }

    private StringBuilder appendDrinksSummary(StringBuilder sb, SharedPreferences prefs) {

        // Gives "1 drink" for one and "3 drinks" for three; zero also takes the plural, as "0
        // drinks".
        int drinks = userData.countDrinks();

        sb.append(drinks).append(" drink");

        if (drinks != 1) {
            sb.append("s");
        }

        // detail view

        boolean verbose = prefs.getBoolean("SHARE_DRINKS_DETAIL", false);

        // The detail list is only added when something was drunk, so a verbose share never shows
        // empty parentheses.
        if (verbose && drinks > 0) {

            sb.append(" (");

            sb = userData.appendDrinkSummary(sb);

            sb.append(")");
        }

        return sb;
    }

    /**
     * Posts the JSON under the current folder and userName; the fixed numeric arguments are passed
     * unchanged to BeerServer.
     */
    private void sendUpdate(Context context, String content) {

        server.postUpdate(context,
                2, 2,
                folder, userName, content, -1, -1, false);
    }

    private StringBuilder appendPercentChange(StringBuilder sb) {

        String percentChange = userData.getLatestPercentChange();

        sb.append(percentChange);

        return sb;
    }

    /**
     * Reads crawlData.crawlName, so crawlData must be set.
     */
    private StringBuilder appendCrawlName(StringBuilder sb, SharedPreferences prefs) {

        sb.append(crawlData.crawlName);

        boolean verbose = prefs.getBoolean("SHARE_CRAWL_DETAIL", false);

        if (verbose) {
            sb.append(" Beer Crawl");
        }

        return sb;
    }

    /**
     * Joins names in list order after a single " with ". Any non-empty list ends with " and
     * others", so one friend A gives " with A and others". An empty list adds nothing.
     */
    private StringBuilder appendOthers(StringBuilder sb) {

        int otherCount = 0;

        for (ProgressUserData user : (ArrayList<ProgressUserData>) otherUsers) {

            if (otherCount == 0) {
                sb.append(" with ");
            }

            if (otherCount > 0) {
                sb.append(", ");
            }

            sb.append(user.userName);

            otherCount++;
        }

        if (otherCount > 0) {
            sb.append(" and others");
        }

        return sb;
    }

    // html helpers for the report

    private void appendTag(StringBuilder sb, String tag) {

        sb.append("<").append(tag).append(">");
    }

    private void appendCloseTag(StringBuilder sb, String tag) {

        sb.append("</").append(tag).append(">");
    }

    private void appendBreak(StringBuilder sb) {

        sb.append("<br />");
    }

    /**
     * Null passes through unencoded; anything else has its HTML special characters escaped by
     * TextUtils.htmlEncode.
     */
    private String htmlText(String text) {

        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /*
     * public functions
     */

    public ProgressPubData getPubById(int pubId) {

        // Returns the first pub with a matching id, or null if this user has none.
        ProgressPubData data = null;

        for (ProgressPubData pub : (ArrayList<ProgressPubData>) userData.pubs) {

            if (pub.pubId == pubId) {

                data = pub;
                break;
            }
        }

        return data;
    }

    /**
     * Zero or negative times give an empty string. Other times are formatted with the device's
     * current time format through Android's DateFormat.
     */
    public String formatTime(long time, Context context) {

        String result = "";

        if (time > 0) {

            java.text.DateFormat timeFormat = DateFormat
                    .getTimeFormat(context);

            result = timeFormat.format(time);
        }

        return result;
    }

    /**
     * Needs non-null crawlData and chatData. Pubs follow crawlData's order and are numbered from
     * 1; under each pub, only users with a check-in there are listed. Text the users typed passes
     * through htmlText.
     */
    public String buildReport(Context context, ProgressChat chatData) {

        StringBuilder sb = new StringBuilder();

        // header

        appendTag(sb, "html");

        appendTag(sb, "body");

        appendTag(sb, "h2");

        sb.append(crawlData.crawlName).append(" Beer Crawler Report");

        appendCloseTag(sb, "h2");

        appendTag(sb, "h3");

        sb.append(crawlData.getFormattedDate());

        appendCloseTag(sb, "h3");

        sb.append(crawlData.crawlDesc);

        appendBreak(sb);

        int pubIndex = 0;

        for (PubData pub : (ArrayList<PubData>) crawlData.pubs) {

            appendBreak(sb);

            appendTag(sb, "b");
            appendTag(sb, "big");

            sb.append(pubIndex + 1).append(".&nbsp;");
            sb.append(pub.name).append(" ").append(pub.formatTimeRange(context));

            appendCloseTag(sb, "big");
            appendCloseTag(sb, "b");

            appendBreak(sb);

            if (pub.address != null && pub.address.length() > 0) {

                appendTag(sb, "i");
                sb.append(pub.address);
                appendCloseTag(sb, "i");

                appendBreak(sb);
            }

            appendBreak(sb);

            // user and other data

            for (int userIndex = 0; userIndex < otherUsers.size() + 1; userIndex++) {

                ProgressUserData user = null;

                // Index 0 is this device's user and later indexes map to otherUsers[index - 1],
                // which is why the loop runs to otherUsers.size() inclusive.
                if (userIndex == 0) {

                    user = userData;

                } else {

                    user = (ProgressUserData) otherUsers.get(userIndex - 1);
                }

                // pub data

                ProgressPubData data = user.getPubById(pub.pubId);

                if (data != null) {

                    appendTag(sb, "b");

                    sb.append(htmlText(user.userName));

                    appendCloseTag(sb, "b");

                    appendBreak(sb);

                    // check in

                    sb.append("&nbsp;&nbsp;&nbsp;Checked In: ");

                    // A pub with no check-in time prints an empty value here, since formatTime
                    // returns "" for 0.
                    sb.append(formatTime(data.checkinTime, context));

                    appendBreak(sb);

                    // drunk score

                    if (data.drunkScore > -1) {

                        // The score is formatted against the user's upcoming score and level; a
                        // score of -1 means there is none, and the line is left out.
                        sb.append("&nbsp;&nbsp;&nbsp;Drunk Score: ").append(
                                data.formatDrunkScore(user.getUpcomingDrunkScore(), user.userLevel));

                        appendBreak(sb);
                    }

                    // drinks

                    sb.append("&nbsp;&nbsp;&nbsp;Drink Total: ").append(
                            data.drinkNames.size());

                    appendBreak(sb);

                    if (data.drinkNames.size() > 0) {

                        sb.append("&nbsp;&nbsp;&nbsp;Drinks: ").append(data.drinkListText(true));
                        appendBreak(sb);
                    }

                    // quote

                    if (data.quote != null) {

                        sb.append("&nbsp;&nbsp;&nbsp;Remark: ").append(htmlText(data.quote));

                        appendBreak(sb);
                    }

                    // feeling

                    if (data.feeling != null) {

                        sb.append("&nbsp;&nbsp;&nbsp;Feeling: ").append(htmlText(data.feeling));

                        appendBreak(sb);
                    }

                    // close user data

                    appendCloseTag(sb, "b");
                }
            }

            pubIndex++;
        }

        // chat

        appendTag(sb, "h3");
        sb.append("Chat");
        appendCloseTag(sb, "h3");

        ProgressChatData chat = new ProgressChatData();

        for (int chatIndex = 0; chatIndex < chatData.messages.size(); chatIndex++) {

            chat = chatData.messages.get(chatIndex);

            appendTag(sb, "i");

            sb.append("[").append(chat.formatTime(context)).append("]&nbsp;");

            String userName = chat.nickname;

            // A missing or empty nickname is shown as "anon", so each chat line has a visible
            // speaker.
            if (userName == null || userName.length() == 0) {
                userName = "anon";
            }

            appendCloseTag(sb, "i");

            appendTag(sb, "b");

            sb.append(htmlText(userName)).append(":&nbsp;");

            appendCloseTag(sb, "b");

            String message = chat.message;

            // A null message becomes "", so htmlText does not return null and "null" is not
            // appended.
            if (message == null || message.length() == 0) {
                message = "";
            }

            sb.append(htmlText(message));

            appendBreak(sb);
        }

        appendBreak(sb);
        appendBreak(sb);

        appendTag(sb, "i");

        sb.append("Brought to you by Beer Crawler - the original Beer Crawl Android App");
        appendBreak(sb);
        sb.append("Sample Studio");
        appendBreak(sb);
        sb.append("contact@studio.example");

        appendCloseTag(sb, "i");

        appendCloseTag(sb, "body");

        appendCloseTag(sb, "html");

        String result = sb.toString();

        return result;
    }

    /**
     * Called by both constructors, so deviceId is set before any load, save or parse.
     */
    public void setDeviceId(Context context) {
        deviceId = InstallationId.getInstallationId(context);
    }

    /**
     * Overwrites the cached others file in the current folder; the result of the write is ignored.
     */
    public void saveOthers(String content) {

        writeFile(content, ProgressData.othersFileName);
    }

    /**
     * Returns true only when the file was written and closed.
     */
    public boolean writeFile(String content, String fileName) {

        boolean written = false;

        // A null folder gives a null path, and the method then returns false without creating
        // anything.
        String dirName = getFolderPath(folder);

        if (dirName != null && content != null && fileName != null) {

            File dir = new File(dirName);

            // Creates the whole folder chain if needed; its result is not checked, so a failure
            // shows up as an exception when the file is opened.
            dir.mkdirs();

            File file;

            BufferedWriter buf = null;

            try {

                file = new File(dirName, fileName);

                // FileWriter truncates any existing file, so each save replaces the whole content.
                buf = new BufferedWriter(new FileWriter(file));

                buf.write(content.toString());

                buf.close();

                written = true;

            } catch (Exception e) {

                e.printStackTrace();

                // A failed write still closes the file.
                if (buf != null) try { buf.close(); } catch (IOException e2) { }
            }
        }

        return written;
    }

    /**
     * Returns true only when a saved file was found and read.
     */
    public boolean loadUserData() {

        // from local

        boolean exists = false;

        String fileData = readFile(userFileName);

        if (fileData != null) {

            // The current userData is passed as the fallback that parseUser returns if the JSON
            // cannot be parsed.
            userData = parseUser(fileData, userData);

            exists = true;

        } else {

            // With no saved file, the existing object is kept and only its id is set, so findUser
            // can match this device before anything is saved.
            userData.userId = deviceId; // first time

        }

        return exists;
    }

    /**
     * A missing "users" key or malformed JSON is caught and leaves otherUsers and the cache file
     * unchanged.
     */
    public void parseOthers(String content) {

        try {
            JSONObject root = new JSONObject(content);

            // getJSONArray throws if the key is absent, which ends the method before anything is
            // cleared.
            JSONArray users = root.getJSONArray("users");

            // An empty array keeps the previous others and does not overwrite the cache file. Only
            // a non-empty reply replaces both.
            if (users.length() > 0) {

                otherUsers.clear();

                saveOthers(content); // write to file
            }

            for (int userIndex = 0; userIndex < users.length(); userIndex++) {

                // user

                ProgressUserData user = new ProgressUserData();

                JSONObject userObj = (JSONObject) users.get(userIndex);

                user = readUserObject(userObj, user);

                // if not myself on other user list

                if (user.userName != null && user.userName.length() > 0
                        && !user.userId.equals(deviceId)) {

                    // Entries with an empty name, or with this device's id, are skipped; the id
                    // check assumes every entry carries user_id.
                    otherUsers.add(user);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads my progress and the others' from the folder's files.
     */
    public void load() {
        // Own data is read first; the others are then read from their own file.
        loadUserData();
        loadOthers();
    }

    /**
     * Applies the share defaults once, then rereads the others' progress; my own progress is kept
     * as the activity holds it.
     */
    public void load(Context context) {
        initShareDefaults(context);
        loadOthers();
    }

    /**
     * Parsing a non-empty cached file also writes the same content back through saveOthers.
     */
    public boolean loadOthers() {

        boolean exists = false;

        // from local

        String fileData = readFile(othersFileName);

        if (fileData != null) {

            exists = true;

            parseOthers(fileData);
        }

        return exists;
    }

    /**
     * The result reflects only the local write; when a server is set, the same JSON is also
     * posted, and the outcome of that post is not reported.
     */
    public boolean saveUser(final Context context) {

        boolean saved = false;

        String json = buildUserJson(userData);

        if (json != null) {

            saved = writeFile(json, userFileName);

            // With the two-argument constructor, server is null and the save stays local.
            if (server != null) {
                sendUpdate(context, json);
            }
        }

        return saved;
    }

    /**
     * For folder "abc" this gives the external storage root followed by
     * "/Android/data/com.alnerio.beercrawler/abc/", always ending in a slash.
     */
    public String getFolderPath(String folder) {

        String dirName = null;

        if (folder != null) {

            dirName = Environment.getExternalStorageDirectory()
                    + appDataFolder + "/" + folder + "/";
        }

        return dirName;
    }

    public void resetUser() {

        userData = new ProgressUserData();
    }

    /**
     * buildUserJson never returns null, so this returns true whenever it does not throw.
     */
    public boolean uploadUser(final Context context) {

        boolean sent = false;

        String json = buildUserJson(userData);

        if (json != null) {

            sent = true;
            sendUpdate(context, json);
        }

        return sent;
    }

    /**
     * Pubs with a zero check-in time are never chosen. On equal times the earlier pub in the list
     * wins, because the comparison is strict. Returns null if no pub has a time.
     */
    public ProgressPubData getLatestPub() {

        long lastChecked = 0;

        ProgressPubData lastPub = null;

        for (ProgressPubData pub : (ArrayList<ProgressPubData>) userData.pubs) {

            if (pub.checkinTime > lastChecked) {

                lastChecked = pub.checkinTime;

                lastPub = pub;
            }
        }

        return lastPub;
    }

    /**
     * Returns null when folder is unset, the file is missing, or reading fails.
     */
    public String readFile(String fileName) {

        String result = null;

        String dirName = getFolderPath(folder);

        FileInputStream fIn = null;

        File file;

        if (dirName != null) {

            try {

                file = new File(dirName, fileName);

                if (file.exists()) {

                    fIn = new FileInputStream(file);

                    // The buffer is sized from available(), which for a local file stream gives
                    // the whole file's length.
                    byte[] buf = new byte[fIn.available()];

                    // filled in full, however many reads that takes; an empty file reads nothing
                    new DataInputStream(fIn).readFully(buf);

                    // Bytes are decoded with the platform's default charset.
                    result = new String(buf);
                }
            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                if (fIn != null) try { fIn.close(); } catch (IOException e) { }
            }
        }

        return result;
    }

    // get latest from the server

    public void requestSync(final Context context) {

        // Asks the server for the folder's latest data without sending a name or content.
        server.postUpdate(context,
                1, 2,
                folder, null, null, -1, -1, false);
    }

    /**
     * Counts drink names only; drink sizes are not part of the total.
     */
    public int countDrinks() {

        int drinkTotal = 0;

        for (ProgressPubData pub : (ArrayList<ProgressPubData>) userData.pubs) {

            drinkTotal += pub.drinkNames.size();
        }

        return drinkTotal;
    }

    /**
     * Checks this device's own user before the others. Returns null if no id matches; it expects
     * userData.userId to be non-null.
     */
    public ProgressUserData findUser(String deviceId) {

        ProgressUserData match = null;

        if (userData.userId.equals(deviceId)) {

            match = userData;

        } else {

            for (ProgressUserData user : (ArrayList<ProgressUserData>) otherUsers) {

                if (user.userId.equals(deviceId)) {

                    match = user;
                    break;
                }
            }
        }

        return match;
    }

    public String buildShareText(Context context) {

        String result = null;

        // Without crawl data there is no sentence to build, and callers get null.
        if (crawlData == null) {
            return result;
        }

        SharedPreferences settingsData = context.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);

        StartShare[] startShareValues = ProgressData.StartShare.class
                .getEnumConstants();

        // The stored int is used directly as an array index, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        ProgressData.StartShare startShare =
                startShareValues[settingsData.getInt("SHARE_START", 0)];

        SubjectShare[] subjectShareValues = ProgressData.SubjectShare.class
                .getEnumConstants();

        ProgressData.SubjectShare subjectShare =
                subjectShareValues[settingsData.getInt("SHARE_SUBJECT", 0)];

        // These fallbacks apply only when initShareDefaults has not run yet; in that case
        // SHARE_DRUNK defaults to true here, while initShareDefaults stores false.
        boolean showDrinks = settingsData.getBoolean("SHARE_DRINKS", true);

        boolean showCrawl = settingsData.getBoolean("SHARE_CRAWL", true);

        boolean showFriends = settingsData.getBoolean("SHARE_FRIENDS", true);

        boolean showFeeling = settingsData.getBoolean("SHARE_FEELING", true);

        boolean showDrunk = settingsData.getBoolean("SHARE_DRUNK", true);

        boolean showPubs = settingsData.getBoolean("SHARE_PUBS", true);

        // build status update
        // start with primary

        StringBuilder sb = new StringBuilder();

        // The lead phrase is built from the chosen start, and its subject wording comes from
        // subjectShare. The later blocks skip whatever the lead already said.
        switch (startShare) {

            case FEELING:

                switch (subjectShare) {

                    case NONAME:

                        sb.append("Is ");
                        break;

                    case NAME:

                        sb.append(userData.userName).append(" is ");
                        break;

                    case PRONOUN:

                        sb.append("I am ");
                        break;
                }

                sb = appendFeeling(sb);

                break;

            case DRINKS:

                switch (subjectShare) {

                    case NONAME:

                        sb.append("Has ");
                        break;

                    case NAME:

                        sb.append(userData.userName).append(" has ");
                        break;

                    case PRONOUN:

                        sb.append("I have ");
                        break;
                }

                sb.append("had ");
                sb = appendDrinksSummary(sb, settingsData);

                break;

            case CRAWL:

                switch (subjectShare) {

                    case NONAME:

                        sb.append("Is ");
                        break;

                    case NAME:

                        sb.append(userData.userName).append(" is ");
                        break;

                    case PRONOUN:

                        sb.append("I am ");
                        break;
                }

                sb.append("on the ");
                sb = appendCrawlName(sb, settingsData);

                break;

            case DRUNK:

                switch (subjectShare) {

                    case NONAME:

                        sb.append("Is ");
                        break;

                    case NAME:

                        sb.append(userData.userName).append(" is ");
                        break;

                    case PRONOUN:

                        sb.append("I am ");
                        break;
                }

                // The lead for DRUNK reads, for example, "Is <change> more drunk than at the
                // start"; the change text comes from userData unchanged.
                sb = appendPercentChange(sb);

                sb.append(" more drunk than at the start");

                break;
        }

        // secondary

        // drinks
        // ie ' after drinking x drinks'

        if (showDrinks) {

            // When drinks lead the sentence, the drink count is not repeated here.
            switch (startShare) {

                case FEELING:
                case DRUNK:

                    sb.append(" after drinking ");
                    sb = appendDrinksSummary(sb, settingsData);

                    break;

                case CRAWL:

                    sb.append(" and has had ");
                    sb = appendDrinksSummary(sb, settingsData);

                    break;

                case DRINKS:
                    break;
            }
        }

        // pubs
        // ie ' in x pubs'

        if (showPubs) {

            // " in " is used whenever drinks were mentioned, either as the lead or as the phrase
            // just added, so the text reads "after drinking 3 drinks in 2 pubs".
            if (showDrinks || startShare == StartShare.DRINKS) {

                sb.append(" in ");
                sb = appendPubsSummary(context, sb, settingsData);

            } else {

                if (startShare == StartShare.FEELING
                        || startShare == StartShare.DRUNK) {

                    sb.append(" after visiting ");
                    sb = appendPubsSummary(context, sb, settingsData);

                } else if (startShare == StartShare.CRAWL) {

                    sb.append(" and has visited ");
                    sb = appendPubsSummary(context, sb, settingsData);
                }
            }
        }

        // crawl name
        // ie ' on the x beer crawl'

        if (showCrawl && startShare != StartShare.CRAWL) {

            sb.append(" on the ");
            sb = appendCrawlName(sb, settingsData);
        }

        // friends
        // ie ' with y'

        if (showFriends) {

            sb = appendOthers(sb);
        }

        // feeling

        if (showFeeling && startShare != StartShare.FEELING) {

            // The comma form is used when showDrunk is set; otherwise the feeling is joined with "
            // and is ".
            if (!showDrunk) {
                sb.append(" and is ");
            } else {
                sb.append(", is ");
            }

            sb = appendFeeling(sb);
        }

        // drunk
        // ie ' and is x more drunk than at the start'

        if (showDrunk && startShare != StartShare.DRUNK) {

            // The StringBuilder is changed in place, so the ignored return value makes no
            // difference.
            sb.append(" and is ");
            appendPercentChange(sb);
            sb.append(" more drunk than at the start");
        }

        // Every sentence ends with exactly one period, whichever phrases were included.
        sb.append(".");

        result = sb.toString();

        return result;
    }

    /**
     * Pubs are walked from the last in the list to the first, so drinks from later pubs come
     * before earlier ones in the result.
     */
    public ArrayList getRecentDrinks() {

        ArrayList list = new ArrayList();

        for (int pubIndex = 0; pubIndex < userData.pubs.size(); pubIndex++) {

            ProgressPubData pub = (ProgressPubData) userData.pubs.get(userData.pubs.size()
                    - 1 - pubIndex);

            pub.addDrinksTo(list);
        }

        return list;
    }

    /**
     * Writes the full set of share defaults only once; SHARE_SAVED marks them as written, so later
     * calls keep whatever the user has changed.
     */
    public void initShareDefaults(Context context) {

        SharedPreferences settingsData = context.getSharedPreferences("BeerPrefs", Context.MODE_PRIVATE);

        boolean saved = settingsData.getBoolean("SHARE_SAVED", false);

        if (!saved) {

            SharedPreferences.Editor editor = settingsData.edit();

            // initial defaults

            editor.putBoolean("SHARE_DRINKS", true);
            editor.putBoolean("SHARE_CRAWL", true);
            editor.putBoolean("SHARE_FRIENDS", true);
            editor.putBoolean("SHARE_FEELING", true);
            // Unlike the other main switches, the drunk phrase starts out off.
            editor.putBoolean("SHARE_DRUNK", false);
            editor.putBoolean("SHARE_LINK", false);
            editor.putBoolean("SHARE_PUBS", true);

            editor.putBoolean("SHARE_DRINKS_DETAIL", false);
            editor.putBoolean("SHARE_PUBS_DETAIL", false);
            editor.putBoolean("SHARE_CRAWL_DETAIL", true);

            editor.putInt("SHARE_START", 0);
            editor.putInt("SHARE_SUBJECT", 0);

            editor.putBoolean("SHARE_SAVED", true);

            // commit() writes synchronously, so buildShareText sees these values as soon as this
            // call returns.
            editor.commit();
        }
    }
}
