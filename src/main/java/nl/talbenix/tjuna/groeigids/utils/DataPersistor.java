/*
 * Caches server JSON responses as private files in app storage and reads them back, filtering some
 * on the way out. Files are named by login name plus a kind (children, timeline, messages), or
 * with "all_" for lists shared by every user. Writing keeps only responses with a "result" array,
 * sorts that array by date and stores it wrapped as {"result": [...]}. Reading parses the file
 * again and returns null when it is missing or not valid JSON. Error code 51 in a response deletes
 * the matching file.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPersistor {

	/**
	 * Returns true only when the file existed and was deleted.
	 */
	private static boolean ClearStorage(Context context, String filename) {
		return context.deleteFile(filename);
	}

	/**
	 * With a null childID the whole stored object is returned. Otherwise the result holds only
	 * children whose child_id matches, ignoring case, in a new {"result": [...]} object, or null
	 * when none match.
	 */
	public static JSONObject getChildrenObject(Context context, String loginname, String childID){

		JSONObject resultObj = null;
		try {
			ArrayList<JSONObject> filteredList = new ArrayList<JSONObject>();
			resultObj = new JSONObject(getString(context, loginname + "_" + "children"));
			JSONArray childArray=resultObj.getJSONArray("result");
			if(childID!=null) {
				// Walks the array from the end, so matches come out in reverse of their stored
				// order.
				for(int j=childArray.length()-1; j>=0; j--){
					JSONObject aChild = childArray.getJSONObject(j);
					if(aChild.getString("child_id").equalsIgnoreCase(childID)) {
						filteredList.add(aChild);
					}
				}
			}
			if(childID!=null && filteredList.size()==0) {
				return null;
			} else if(childID!=null){
				JSONArray filteredChildrenArray = new JSONArray(filteredList);
				resultObj = new JSONObject().put("result", filteredChildrenArray);
			}
		} catch (JSONException e) {}

		// A file that cannot be parsed gives null. One that parses but lacks a "result" array
		// returns the whole parsed object unfiltered.
		return resultObj;
	}
	
	public static JSONObject getDiseasesDropdownObject(Context context) {
		JSONObject resultObj = null;
		try{
			resultObj = new JSONObject(getString(context, "all_" + "diseasesDropdown"));
		} catch(JSONException e) {}
		return resultObj;
	}
	
	public static JSONObject getMilestoneDropdownObject(Context context, boolean pregnancy){
		JSONObject resultObj = null;
		try{
			resultObj = new JSONObject(getString(context, "all_" + "milestones_" + Boolean.toString(pregnancy)));
		} catch(JSONException e) {}
		return resultObj;
	}
	
	/**
	 * Reads the whole file as UTF-8, joining lines without their line breaks. A missing or
	 * unreadable file gives an empty string, never null.
	 */
	private static String getString(Context context, String fileName){
		try {
			FileInputStream fis = context.openFileInput(fileName);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF8"));
			String fileContent = "";
			String line;
			while ((line = in.readLine()) != null) fileContent += line;
			fis.close();
			return fileContent.toString();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return new String();
	}
	
	/**
	 * Filters by type, by child or by both, depending on which ids are non-null; with both null
	 * the stored object is returned as is. A filtered result with no matches returns null.
	 */
	public static JSONObject getTimeLineObject(Context context, String loginname, String typeID, String childID) {
		JSONObject resultObj = null;
		
		try{
			ArrayList<JSONObject> filteredList = new ArrayList<JSONObject>();
			resultObj = new JSONObject(getString(context, loginname + "_" + "timeline"));
			JSONArray timeLineArray=resultObj.getJSONArray("result");
			if(typeID!=null && childID!=null) {
				for(int i=0; i<=timeLineArray.length()-1; i++){
					JSONObject aTimeLine = timeLineArray.getJSONObject(i);
					boolean typeMatches = aTimeLine.has("type") && aTimeLine.getString("type").equalsIgnoreCase(typeID);
					// type 12 also takes in the pregnancy items
					if(!typeMatches) {
						// Reached only when the item's type differs. The parse has no catch, so a
						// non-numeric typeID throws NumberFormatException out of this method
						// instead of being swallowed like the JSON errors.
						if(Integer.parseInt(typeID)!=Prefs.Types.PREGNANCY) {
							continue;
						}
						if(!aTimeLine.optString("pregnancy").equalsIgnoreCase("1")) {
							continue;
						}
					}
					// Items without a child_id never match a child filter.
					if(aTimeLine.has("child_id")){
						if(aTimeLine.getString("child_id").equalsIgnoreCase(childID)) {
							filteredList.add(aTimeLine);
						}
					}
				}
			} else if(typeID!=null){
				for(int i=0; i<=timeLineArray.length()-1; i++){
					JSONObject aTimeLine = timeLineArray.getJSONObject(i);
					boolean typeMatches = aTimeLine.has("type") && aTimeLine.getString("type").equalsIgnoreCase(typeID);
					// type 12 also takes in the pregnancy items
					if(!typeMatches) {
						if(Integer.parseInt(typeID)!=Prefs.Types.PREGNANCY) {
							continue;
						}
						if(!aTimeLine.optString("pregnancy").equalsIgnoreCase("1")) {
							continue;
						}
					}
					filteredList.add(aTimeLine);
				}
			} else if(childID!=null) {
				for(int i=0; i<=timeLineArray.length()-1; i++){
					JSONObject aTimeLine = timeLineArray.getJSONObject(i);
					if(aTimeLine.has("child_id")){
						if(aTimeLine.getString("child_id").equalsIgnoreCase(childID)) {
    						filteredList.add(aTimeLine);
						}
					}
				}
			}
			if((typeID!=null || childID!=null)&& filteredList.size()==0) {
				return null;
			} else if(typeID!=null || childID!=null){
				JSONArray filteredTimeLineArray = new JSONArray(filteredList);
				resultObj = new JSONObject().put("result", filteredTimeLineArray);
			}
		} catch (JSONException e) {}
		return resultObj;
	}
	
	public static JSONObject getToothDropdownObject(Context context) {
		JSONObject resultObj = null;
		try{
			resultObj = new JSONObject(getString(context, "all_" + "toothDropdown"));
		} catch(JSONException e) {}
		return resultObj;
	}
	
	public static JSONObject getVaccinationsDropdownObject(Context context) {
		JSONObject resultObj = null;
		try {
			resultObj = new JSONObject(getString(context, "all_" + "vaccinationDropdown"));
		} catch (JSONException e) {}
		return resultObj;
	}
	
	public static JSONObject getMessage(Context context, String loginname){
		JSONObject resultObj = null;
		try{
			resultObj = new JSONObject(getString(context, loginname + "_" + "messages"));
		} catch(JSONException e) {}
		return resultObj;
	}
	
	public static boolean PersistChildrenObject(Context context, String loginname, JSONObject jobj){
		return PersistJSONObject(context, loginname, jobj, loginname + "_" + "children");
	}

	public static boolean PersistDiseasesObject(Context context, JSONObject jobj) {
		return PersistJSONObject(context, "all", jobj, "all_" + "diseasesDropdown");
	}
	
	private static boolean PersistJSONObject(Context context, String loginname, JSONObject jobj, String fileName) {
		JSONArray tempArray, persistArray;
		JSONObject persistObject;
		try {
			boolean persisted = false;
			// Only a response carrying a "result" array is stored, and this returns true only when
			// the write succeeds.
			if(jobj.has("result")) {
				tempArray = jobj.getJSONArray("result");
				persistArray = sortByDate(tempArray);
				persistObject = new JSONObject().put("result", persistArray);
				persisted = PersistString(context, persistObject.toString(), fileName);
				return persisted;
			} else if (jobj.has("error_code")) {
				// For error code 51 the cached file is removed, so later reads return null; other
				// error codes leave it in place. Both cases return false.
				if(jobj.getInt("error_code")==51) {
					ClearStorage(context, fileName);
				}
			}
		} catch (JSONException e) {}
		return false;
	}

	public static boolean PersistMilestonesObject(Context context, boolean pregnancy, JSONObject jobj){
		return PersistJSONObject(context, "all", jobj, "all_" + "milestones_" + Boolean.toString(pregnancy));
	}

	private static boolean PersistString(Context context, String content, String filename) {
		boolean result = false;
		try {
			// The old file is deleted before writing, so if opening or writing fails, the previous
			// cache is gone too and false is returned.
			ClearStorage(context, filename);
			// MODE_PRIVATE keeps the file readable by this app only.
			FileOutputStream fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
			osw.write(content.toString());
			osw.flush();
			osw.close();
			result = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {}
		return result;
	}

	public static boolean PersistTimelineObject(Context context, String loginname, JSONObject timelineObject){
		return PersistJSONObject(context, loginname, timelineObject, loginname + "_" + "timeline");
	}

	public static boolean PersistMessage(Context context, String loginname, JSONObject jobj) {
		return PersistJSONObject(context, loginname, jobj, loginname + "_" + "messages");
	}

	public static boolean PersistToothObject(Context context, JSONObject jobj) {
		return PersistJSONObject(context, "all", jobj, "all_" + "toothDropdown");
	}


	public static boolean PersistVaccinationsObject(Context context, JSONObject jobj) {
		return PersistJSONObject(context, "all", jobj, "all_" + "vaccinationDropdown");
	}
	
	/**
	 * Copies the objects into a list, sorts them with SortDateComparator and builds a new array. A
	 * null input gives an empty array, and a non-object element throws JSONException.
	 */
	private static JSONArray sortByDate(JSONArray jsonArray) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (jsonArray != null) {
           int len = jsonArray.length();
           for (int i=0;i<len;i++){ 
        	   list.add(jsonArray.getJSONObject(i));
           } 
        }
        Collections.sort( list, new SortDateComparator() );
        return new JSONArray(list);
    }
}
