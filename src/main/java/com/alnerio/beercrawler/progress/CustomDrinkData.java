/*
 * Keeps an in-memory list of drink categories and moves it to and from a JSON file. readFromFile
 * loads the file through parseJson, which replaces the list. save and writeToFile go the other
 * way, writing the same "drink_cat", "drink_sizes", "drink_names" and "drink_cat_name" keys that
 * parseJson reads, so a saved list reads back as the same categories. loadDefaults reads the file
 * and, only if that leaves the list empty, seeds and saves a default category.
 */
package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.os.Environment;

import com.alnerio.beercrawler.DrinkData;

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

/**
 * Drink categories stored as JSON in drinks.json on external storage. drinks holds one
 * DrinkData entry per category.
 */
public class CustomDrinkData {
	public static String appDataPath = "/Android/data/com.alnerio.beercrawler";
	public static String drinksFileName = "drinks.json";
	public ArrayList<DrinkData> drinks = new ArrayList<DrinkData>();
	
	/**
	 * Clears first, so a string without "drink_cat" yields an empty list. On a JSONException the
	 * categories parsed before the bad one stay in the list and the rest are dropped.
	 */
	public void parseJson(String jsonString){
		clearDrinks();
		try {
			JSONObject json = new JSONObject(jsonString);
        	if (json.has("drink_cat")){
        		JSONArray dc = json.getJSONArray("drink_cat");
        		if (dc != null) {
        			JSONObject j = new JSONObject();
        			for (int i = 0; i < dc.length(); i++) {
        				j = dc.getJSONObject(i);
        				// Sizes, names and category name are each optional. A missing one is left
        				// unset on the new DrinkData, and the category is still added.
        				DrinkData data = new DrinkData();
        				if (j.has("drink_sizes")){
        					JSONArray sizes = j.getJSONArray("drink_sizes");
        					if (sizes != null) {
        						for (int z = 0; z < sizes.length(); z++) {
        							data.sizes.add((String)sizes.get(z));
        						}
        					}
        				}
       					if (j.has("drink_names")){
        					JSONArray names = j.getJSONArray("drink_names");
        					if (names != null) {
        						for (int z = 0; z < names.length(); z++) {
        							data.names.add((String)names.get(z));
        						}
        					}
       					}
       					if (j.has("drink_cat_name"))
       						data.catName = j.getString("drink_cat_name");
       					drinks.add(data);
                    }
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}    	
	}
	
	public String toJson(){
		String output = null;
		try {
			JSONObject json = new JSONObject();
			JSONArray dc = new JSONArray();
			for (int i = 0; i < drinks.size() ; i++){
				JSONObject drink = new JSONObject();
				DrinkData dd = drinks.get(i);
				JSONArray sizes = new JSONArray();
				for (int z = 0; z < dd.sizes.size(); z++ ){
					String ds = dd.sizes.get(z);
					if (ds != null )
						sizes.put(ds);
				}
				// The key is written whenever the list is non-empty, even if every entry was null
				// and skipped, which gives an empty array. An empty list omits the key, which
				// parseJson reads back as no sizes; the names below work the same way.
				if (dd.sizes.size() > 0)
					drink.put("drink_sizes", sizes);
				JSONArray names = new JSONArray();
				for (int z = 0; z < dd.names.size(); z++ ){
					String nm = dd.names.get(z);
					if (nm != null )
						names.put(nm);
				}
				if (dd.names.size() > 0)
					drink.put("drink_names", names);
				drink.put("drink_cat_name", dd.catName);
				dc.put(drink);
			}
			// With no categories the result is "{}", which parseJson reads back as an empty list.
			if(drinks.size() > 0)
				json.put("drink_cat", dc);
			output = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null only after a JSONException; writeToFile then writes nothing because of its null
		// check.
		return output;
	}
	
	public String getDataDirectory() { 
		// Always ends in "/", e.g. <external storage>/Android/data/com.alnerio.beercrawler/.
		return Environment.getExternalStorageDirectory() + appDataPath + "/"; 
	}
	
	public void save(Context context){
		writeToFile(toJson());
	}
	
	public void writeToFile(String data) {
		String dir = getDataDirectory();
		if (dir != null && data != null){
			File f = new File(dir);
			f.mkdirs();
			BufferedWriter bw = null;
			try {
				File customDrinksFile = new File(dir,drinksFileName);
				// FileWriter without append truncates, so each save replaces the whole file.
				bw = new BufferedWriter(new FileWriter(customDrinksFile));
				bw.write(data);
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write still closes the file.
				if (bw != null) try { bw.close(); } catch (IOException e2) { }
			}
		}
	}
	
	/**
	 * Returns the new category's index, e.g. 2 when the list already held two categories.
	 */
	public int addDrink(String category){
		DrinkData data = new DrinkData(category);
		drinks.add(data);
		return drinks.size() - 1;
	}
	
	public void readFromFile() {
		String dir = getDataDirectory();
		if (dir != null){
			FileInputStream fileInputStream = null;
			try {
				File customDrinksFile = new File(dir,drinksFileName);
				// A missing file leaves drinks as it was, without clearing it; only an existing
				// file reaches parseJson and replaces the list.
				if (customDrinksFile.exists()){ 
					fileInputStream = new FileInputStream(customDrinksFile);
					byte[] b = new byte[fileInputStream.available()];
					// Filled in full, however many reads that takes; an empty file reads nothing.
					new DataInputStream(fileInputStream).readFully(b);
					String custom = (new String(b));
					parseJson(custom);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileInputStream != null) try { fileInputStream.close(); } catch (IOException e) { }
			}
		}
	}
	
	// Load saved drinks, or the default set if there are none
	public void loadDefaults(Context context){
		readFromFile();
		// Defaults are added only when reading left the list empty, whether the file held no
		// categories or could not be parsed.
		if (drinks.size() == 0){
			DrinkData data;
			data = new DrinkData();
			data.catName = "My Drinks";
			data.sizes.add("Pint");
			data.sizes.add("Half-pint");
			data.sizes.add("Bottle");
			data.sizes.add("Large");
			data.sizes.add("Medium");
			data.sizes.add("Small");
			data.sizes.add("Single");
			data.sizes.add("Double");
			data.sizes.add("Shot");
			data.sizes.add("Long");
			data.sizes.add("Can");
			data.sizes.add("On the rocks");
			data.sizes.add("Shooter");

			drinks.add(data);
			// Saved at once so the next readFromFile finds this category instead of rebuilding it.
			writeToFile(toJson());
		}
	}
	
	public void clearDrinks(){
		drinks.clear();
	}

}
