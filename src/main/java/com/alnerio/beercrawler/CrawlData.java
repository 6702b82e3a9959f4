/*
 * Holds one crawl in public fields that screens read and change directly. toJsonString and
 * loadFromJson turn the crawl into one JSON document and back, and that same document is written
 * by save, read by load, and sent by publish. Drink categories go through CustomDrinkData, which
 * supplies the root object that the crawl fields are added to. Stops are changed through setPub,
 * which keeps their ids unique and the list sorted, and they are looked up by pubId. Calls that
 * reach the server need the BeerServer constructor.
 */
package com.alnerio.beercrawler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.alnerio.beercrawler.progress.CustomDrinkData;
import com.alnerio.beercrawler.progress.ProgressData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One beer crawl: its details, its stops and the drinks on offer. It is kept as crawl.json in the
 * folder named by the beer key, and published to or fetched from the server's crawldata.php.
 * crawlId and version stay -1 until a document has been read.
 */
public class CrawlData {

	/**
	 * Stop types; the ordinal is stored in PubData.pubType and indexes pub_type_array.
	 */
	public enum PubType {
		PUB, FOOD, WALK, OTHER
	}

	public static final String crawlFileName = "crawl.json";

	public String beerKey = null;
	public String crawlName = null;
	public String crawlDesc = null;
	public boolean publicCrawl = false;
	/** The user name of the crawl's owner, sent with every publish. */
	public String ownerName = null;
	/** Crawl date and start time in ms, 0 when nothing is loaded. */
	public long crawlDate = 0;
	public int crawlId = -1;
	public int version = -1;
	public ArrayList<PubData> pubs = new ArrayList<PubData>();
	public ArrayList<DrinkData> drinkCats = new ArrayList<DrinkData>();

	/**
	 * Stays null after the no-argument and JSON constructors, so publish, requestSync and
	 * requestCrawl then throw NullPointerException.
	 */
	private BeerServer server = null;

	public CrawlData() {
	}

	public CrawlData(BeerServer server) {
		this.server = server;
	}

	/**
	 * If the document does not parse, crawlId and version stay -1 and every other field keeps its
	 * default.
	 */
	public CrawlData(String json) {
		this();
		loadFromJson(json);
	}

	/**
	 * The root of all crawl folders, ending in a separator.
	 */
	public static String getDataDir() {
		return Environment.getExternalStorageDirectory() + ProgressData.appDataFolder + "/";
	}

	public static Drawable getPubTypeIcon(Context context, int type) {
		int icon;
		// PubType.values()[type] throws ArrayIndexOutOfBoundsException for a type outside 0..3.
		// The icon is picked by the value the map holds for that ordinal: 1, 2 and 3 give food,
		// walk and other, and any other value gives the pub icon.
		switch (CrawlDataPubTypeMap.pubTypeOrdinals[PubType.values()[type].ordinal()]) {
		case 1:
			icon = R.drawable.pub_type_food;
			break;
		case 2:
			icon = R.drawable.pub_type_walk;
			break;
		case 3:
			icon = R.drawable.pub_type_other;
			break;
		default:
			icon = R.drawable.pub_type_pub;
		}
		return context.getResources().getDrawable(icon);
	}

	private static String readFile(File file) {
		String data = null;
		try {
			// A missing file gives null, not an exception, and so does any read or decoding
			// failure, because it is caught below.
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				// The buffer is sized to the whole file, so the file is read in one piece and
				// decoded as UTF-8.
				byte[] buf = new byte[(int) file.length()];
				in.readFully(buf);
				in.close();
				data = new String(buf, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Reads crawl.json of the folder beerKey; a missing or unreadable file leaves crawlDate 0.
	 */
	public void load() {
		loadFromFolder(beerKey);
	}

	/**
	 * Reads the crawl.json of another folder into this crawl, keeping beerKey.
	 */
	public boolean loadFromFolder(String key) {
		String data = readFile(new File(getDataDir() + key, crawlFileName));
		// Returns false when the file is missing or unreadable, without touching any field.
		// Otherwise the result of loadFromJson is returned.
		return data != null && loadFromJson(data);
	}

	public void save() {
		File dir = new File(getDataDir() + beerKey);
		// Creates the crawl folder on first save. A failure to write is only logged, so callers
		// learn nothing of it.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, crawlFileName));
			out.write(toJsonString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the crawl with the document. On a parse failure crawlId and version become -1 and
	 * false is returned. beerKey and ownerName are not part of the document.
	 */
	public boolean loadFromJson(String json) {
		try {
			JSONObject root = new JSONObject(json);
			// Stops and drinks are built into locals and assigned only after the required ids are
			// read, so a document without crawl_id or crawl_version leaves the name, stops and
			// drinks as they were.
			ArrayList<PubData> newPubs = new ArrayList<PubData>();
			JSONArray list = root.optJSONArray("pubs");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				PubData pub = new PubData();
				pub.pubId = p.optInt("pub_id", -1);
				pub.name = p.optString("pub_name", null);
				pub.address = p.optString("pub_desc", null);
				pub.latitude = p.optDouble("pub_lat", 0);
				pub.longitude = p.optDouble("pub_lon", 0);
				pub.pubType = p.optInt("pub_type", 0);
				pub.arrivalTime = p.optLong("pub_start", 0);
				pub.departureTime = p.optLong("pub_stop", 0);
				newPubs.add(pub);
			}
			CustomDrinkData drinks = new CustomDrinkData();
			// The drink categories are read from the same root object, because toJsonString writes
			// them at the top level next to the crawl fields.
			drinks.parseJson(root.toString());
			// getInt throws when the key is missing, which sends control to the catch block. Every
			// opt call falls back to a default instead.
			crawlId = root.getInt("crawl_id");
			version = root.getInt("crawl_version");
			crawlName = root.optString("crawl_name", null);
			crawlDesc = root.optString("crawl_desc", null);
			crawlDate = root.optLong("crawl_date", 0);
			publicCrawl = root.optBoolean("crawl_public", false);
			pubs = newPubs;
			drinkCats = drinks.drinks;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			crawlId = -1;
			version = -1;
			return false;
		}
	}

	public String toJsonString() {
		JSONObject root = new JSONObject();
		try {
			CustomDrinkData drinks = new CustomDrinkData();
			drinks.drinks = drinkCats;
			// Starting from the drink object puts the drink keys and the crawl keys in one flat
			// root. On a JSONException the object built up to that point is returned.
			root = new JSONObject(drinks.toJson());
			root.put("crawl_id", crawlId);
			root.put("crawl_version", version);
			root.put("crawl_name", crawlName);
			root.put("crawl_desc", crawlDesc);
			root.put("crawl_date", crawlDate);
			root.put("crawl_public", publicCrawl);
			JSONArray list = new JSONArray();
			for (PubData pub : pubs) {
				JSONObject p = new JSONObject();
				p.put("pub_id", pub.pubId);
				p.put("pub_name", pub.name);
				p.put("pub_desc", pub.address);
				p.put("pub_lat", pub.latitude);
				p.put("pub_lon", pub.longitude);
				p.put("pub_type", pub.pubType);
				p.put("pub_start", pub.arrivalTime);
				p.put("pub_stop", pub.departureTime);
				list.put(p);
			}
			root.put("pubs", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * Sends the crawl to the server under beerKey owned by ownerName. The reply is 205 for a
	 * new crawl and 0 for a saved change.
	 */
	public void publish(Context context) {
		// Sends the whole current document together with the held version. The caller must have
		// set beerKey and ownerName first.
		server.postUpdate(context, 2, 3, beerKey, ownerName, toJsonString(), version, -1, publicCrawl);
	}

	/**
	 * Asks the server for this crawl, or for a newer one than the version held.
	 */
	public void requestSync(Context context) {
		requestCrawl(context, version, beerKey);
	}

	/**
	 * The parameters hide the fields of the same names, so the key and version sent are the
	 * arguments, not this crawl's own.
	 */
	public void requestCrawl(Context context, int version, String beerKey) {
		server.postUpdate(context, 1, 3, beerKey, null, null, version, -1, false);
	}

	public void setDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// The time of day is kept from the existing crawlDate. When nothing is set yet, it is the
		// current time of day.
		if (crawlDate != 0) {
			c.setTimeInMillis(crawlDate);
		}
		// month is Calendar's zero-based month.
		c.set(year, month, day);
		crawlDate = c.getTimeInMillis();
	}

	public int getDateField(int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(crawlDate);
		return c.get(field);
	}

	public String getFormattedDate() {
		// java.text.DateFormat.format(Object) takes the Long as milliseconds. When crawlDate is 0
		// this shows the epoch date in the local zone.
		return DateFormat.getDateInstance().format(crawlDate);
	}

	/**
	 * Clears the crawl for a new start; the key, the owner and the server stay.
	 */
	public void reset() {
		// Name and description become empty strings, not null.
		crawlName = "";
		crawlDesc = "";
		publicCrawl = false;
		crawlDate = 0;
		pubs.clear();
		drinkCats.clear();
	}

	public void loadDefaultDrinks(Context context) {
		// Any existing categories are replaced. The four defaults are added in this order, so Beer
		// is index 0 and Soft drinks is index 3.
		drinkCats.clear();
		addDefaultDrinks("Beer", new String[] { "Lager", "Bitter", "Stout", "Cider" },
				new String[] { "Pint", "Half-pint", "Bottle" });
		addDefaultDrinks("Wine", new String[] { "Red", "White", "Rose" },
				new String[] { "Glass", "Large glass", "Bottle" });
		addDefaultDrinks("Spirits", new String[] { "Vodka", "Gin", "Whisky", "Rum" },
				new String[] { "Single", "Double", "Shot" });
		addDefaultDrinks("Soft drinks", new String[] { "Cola", "Lemonade", "Water" },
				new String[] { "Glass", "Can", "Bottle" });
	}

	private void addDefaultDrinks(String catName, String[] names, String[] sizes) {
		// addDrinkCat returns the new category's index, and the names and sizes are then appended
		// to that category.
		DrinkData data = drinkCats.get(addDrinkCat(catName));
		Collections.addAll(data.names, names);
		Collections.addAll(data.sizes, sizes);
	}

	public int addDrinkCat(String catName) {
		drinkCats.add(new DrinkData(catName));
		// Duplicate names are allowed. With four categories present, the new one gets index 4.
		return drinkCats.size() - 1;
	}

	/**
	 * Index -1 adds a stop with the next free id; otherwise the stop at index is replaced and
	 * keeps its id. The stops stay in order of arrival.
	 */
	public void setPub(PubData pub, int index) {
		if (index < 0 || index >= pubs.size()) {
			int maxId = 0;
			for (PubData p : pubs) {
				maxId = Math.max(maxId, p.pubId);
			}
			// A new stop always gets an id one above the highest in use: ids 1, 2 and 5 give 6,
			// and an empty list gives 1. Ids of removed stops are never reused while a higher id
			// remains.
			pub.pubId = maxId + 1;
			pubs.add(pub);
		} else {
			// A replacement inherits the old id, so progress that points at that id still finds
			// the stop.
			pub.pubId = pubs.get(index).pubId;
			pubs.set(index, pub);
		}
		// Uses PubData's natural order, so the stop may move away from the index it was given.
		// Callers should find it again by pubId.
		Collections.sort(pubs);
	}

	public int countLocatedPubs() {
		int count = 0;
		for (PubData pub : pubs) {
			// A stop at exactly 0,0 is counted as having no location.
			if (pub.latitude != 0 || pub.longitude != 0) {
				count++;
			}
		}
		return count;
	}

	public PubData getPubById(int pubId) {
		for (PubData pub : pubs) {
			if (pub.pubId == pubId) {
				return pub;
			}
		}
		return null;
	}

	/**
	 * The stop after pubId in the itinerary, or null after the last stop or for an unknown id.
	 */
	public PubData getNextPub(int pubId) {
		// An unknown id makes getPubById return null, and indexOf(null) returns -1, so the method
		// returns null.
		int index = pubs.indexOf(getPubById(pubId));
		return (index < 0 || index + 1 >= pubs.size()) ? null : pubs.get(index + 1);
	}

	/**
	 * The type ordinal of the stop, or -1 for an unknown id.
	 */
	public int getPubType(int pubId) {
		PubData pub = getPubById(pubId);
		return pub == null ? -1 : pub.pubType;
	}
}
