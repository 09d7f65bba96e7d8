/*
 * Turns JSON text from the server into lists of string maps for display, or, for messages, into
 * database rows. Each parser reads one named array and copies a fixed set of string fields from
 * each element. In the Show fields, every ":" becomes a line break. historyPath and formMileFuel
 * return null when the text is not a JSON object; if a later element fails, they return the items
 * collected before it. driveNotes always returns a list. message inserts rows one by one and stops
 * at the first bad element, leaving earlier inserts in place.
 */
package mc.obd.socket;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.database.QueryMsg;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson{
	
	protected final String TAG = "ParseJson";

	/**
	 * 历史轨迹GPS数据
	 * @param content JSON数据
	 * @return 存放轨迹点信息的List
	 */
	public List<Map<String, String>> historyPath(String content) {
		
		// Stays null until content parses as a JSON object. So unparseable text yields null, but a
		// missing "VehiclePath" array yields an empty list.
		List<Map<String, String>> listPath = null;
		
		try {
			JSONObject jsonObject = new JSONObject(content);
			listPath = new ArrayList<Map<String, String>>();
			
			JSONArray jsonArray = jsonObject.getJSONArray("VehiclePath");

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				JSONObject jsonPath = jsonArray.getJSONObject(i);
				
				item.put("Lng", jsonPath.getString("Lng"));
				item.put("Lat", jsonPath.getString("Lat"));
				item.put("GpsTime", jsonPath.getString("GpsTime"));
				item.put("GpsAngle", jsonPath.getString("GpsAngle"));
				
				// Colons become newlines, so a value such as "Speed:60" is shown as two lines,
				// "Speed" and "60".
				item.put("Show1", jsonPath.getString("Show1").replace(":", "\n"));
				item.put("Show2", jsonPath.getString("Show2").replace(":", "\n"));
				item.put("Show3", jsonPath.getString("Show3").replace(":", "\n"));
				item.put("Show4", jsonPath.getString("Show4").replace(":", "\n"));
				
				listPath.add(item);
			}
			// On success the list is returned here; after a JSONException the method falls through
			// and returns the items added before the failing element.
			return listPath;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listPath;
	}
	
	/**
	 * 里程统计资料解析JSON
	 * 
	 * @param content 待解析数据
	 */
	public List<Map<String, String>> formMileFuel(String content){
		
		// Same null versus empty-list rule as historyPath: null only when content is not a JSON
		// object.
		List<Map<String, String>> listForm = null;
		
		try {
			JSONObject jsonObject = new JSONObject(content);
			listForm = new ArrayList<Map<String, String>>();
			
			JSONArray jsonArray = jsonObject.getJSONArray("Report_List");

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				JSONObject jsonPath = jsonArray.getJSONObject(i);
				
				item.put("GpsTime", jsonPath.getString("GpsTime"));
				item.put("Mile", jsonPath.getString("Mile"));
				item.put("Fuel", jsonPath.getString("Fuel"));
				
				listForm.add(item);
			}
			return listForm;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listForm;
	}
	
	/**
	 * 车辆行驶日志解析JSON
	 * 
	 * @param content 待解析数据
	 */
	public List<List<Map<String, String>>> driveNotes(String content){
		
		// Created before parsing, so this parser never returns null, only an empty or partly
		// filled list.
		List<List<Map<String, String>>> listDrive = new ArrayList<List<Map<String, String>>>();
		
		try {
			JSONObject jsonObject = new JSONObject(content);
			
			JSONArray jsonArrayAll = jsonObject.getJSONArray("ListVehHistory");
			
			for (int i = 0; i < jsonArrayAll.length(); i++) {
				
				// Each element of ListVehHistory must itself be an array of point objects, and
				// each one becomes one inner list of the result.
				JSONArray jsonArrayItem = (JSONArray)jsonArrayAll.get(i);
				
				List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
				
				
				for(int j=0; j<jsonArrayItem.length(); j++){
				
					Map<String, String> item = new HashMap<String, String>();
					JSONObject jsonObjectItem = jsonArrayItem.getJSONObject(j);
					
					item.put("Lng", jsonObjectItem.getString("Lng"));
					item.put("Lat", jsonObjectItem.getString("Lat"));
					item.put("GpsTime", jsonObjectItem.getString("GpsTime"));
					item.put("GpsAngle", jsonObjectItem.getString("GpsAngle"));
					
					// Mile and Fuel are optional. If Mile exists but Fuel is missing, the item
					// keeps Mile without Fuel, and if Mile is missing neither is added.
					try {
						item.put("Mile", jsonObjectItem.getString("Mile"));
						item.put("Fuel", jsonObjectItem.getString("Fuel"));
					} catch (Exception e) {
						LogSwitch.e(TAG, "driveNotes", "不包含Mile和Fuel");
					}
					String show1 = jsonObjectItem.getString("Show1");
					show1 = show1.replace(":", "\n");
					item.put("Show1", show1);
					
					String show2 = jsonObjectItem.getString("Show2");
					show2 = show2.replace(":", "\n");
					item.put("Show2", show2);
					
					String show3 = jsonObjectItem.getString("Show3");
					show3 = show3.replace(":", "\n");
					item.put("Show3", show3);
					
					String show4 = jsonObjectItem.getString("Show4");
					show4 = show4.replace(":", "\n");
					item.put("Show4", show4);
					
					listItem.add(item);
				}
				
				listDrive.add(listItem);		
			}
			return listDrive;

		} catch (JSONException e) {
			// Any other missing field ends parsing; groups completed before the failure are still
			// returned.
			LogSwitch.e(TAG, "driveNotes", "解析JSON数据");
		}
		return listDrive;
	}
	
	/**
	 * 车辆系统消息实体
	 * 
	 * @param content 待解析数据
	 */
	public void message(Context context, String content){

		try {
			JSONObject jsonObject = new JSONObject(content);
			
			JSONArray jsonArray = jsonObject.getJSONArray("ListMessage");

			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject jsonPath = jsonArray.getJSONObject(i);
				
				// Each message gets its own QueryMsg insert. It uses the terminal number stored in
				// StringResource by the login handler, so messages parsed before login carry
				// whatever value that field holds.
				QueryMsg msg = new QueryMsg(context);
				msg.insert("0", 
						"0", 
						jsonPath.getString("UserID"), 
						jsonPath.getString("Operator"), 
						StringResource.terminalNumber, 
						"", 
						jsonPath.getString("MsgID"), 
						jsonPath.getString("Message"), 
						jsonPath.getString("Time"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
