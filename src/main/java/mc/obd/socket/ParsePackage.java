/*
 * Handles whole response packets from the server: it reads the 4-byte command code at offsets 5 to
 * 8 and dispatches to a handler. The login handler decodes one JSON body starting at offset 53. It
 * stores the terminal number, data server address and vehicle, company, service and insurance
 * lists in StringResource static fields, and saves an ad text to the database. The image and
 * history handlers walk a chain of sub-packets and append each payload to bufferArea. They then
 * parse the whole buffer as JSON; images are decoded and saved through FileManager, and the
 * history JSON goes to the SocketResult callback. classifyType must be the entry point because it
 * sets the callback every handler reports to.
 */
package mc.obd.socket;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.tools.FileManager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsePackage {

	protected final String TAG = "ParsePackage";
	
	private Context context = null;
	
	/**
	 * Set on every classifyType call; login and history results are reported through it.
	 */
	private SocketResult socketResult;
	
	/**
	 * Only ever appended to, so one instance holds the payloads of every image or history packet
	 * it has parsed.
	 */
	private byte[] bufferArea;
	
	public ParsePackage(Context context) {
		this.context = context;
	}
	
	/**
	 * 分类型解析包
	 * @param buff 包
	 */
	public void classifyType(byte[] buff, SocketResult socketResult){
		this.socketResult = socketResult;
		
		// Nine bytes is the minimum needed to read the command code from indices 5 to 8.
		if (buff == null || buff.length < 9) {
			LogSwitch.e(TAG, "classifyType", "包长度不足");
			return;
		}
		
		FormaterByte formaterByte = new FormaterByte();
		// Codes 0x60000003 through 0x6000000A all go to parseHistoryPath. Any other code is
		// ignored, and the callback is not called.
		int data = formaterByte.byteToInteger(buff[5], buff[6], buff[7], buff[8]);
		switch (data) {
		case 0x60000001:
			parseLogin(buff);
			break;
		case 0x60000002:
			parseImage(buff);
			break;
		case 0x60000003:
			parseHistoryPath(buff);
			break;
		case 0x60000004:
			parseHistoryPath(buff);
			break;
		case 0x60000005:
			parseHistoryPath(buff);
			break;
		case 0x60000006:
			parseHistoryPath(buff);
			break;
		case 0x60000007:
			parseHistoryPath(buff);
			break;
		case 0x60000008:
			parseHistoryPath(buff);
			break;
		case 0x60000009:
			parseHistoryPath(buff);
			break;
		case 0x6000000A:
			parseHistoryPath(buff);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录
	 * @param buff
	 */
	private void parseLogin(byte[] buff){
		// The JSON body runs from offset 53 up to the last two bytes, which are dropped. For
		// example, a 100-byte packet yields 100-55=45 bytes copied from offset 53 to 97.
		if (buff.length < 55) {
			LogSwitch.e(TAG, "parseLogin", "包长度不足");
			return;
		}
		byte[] dataByte = new byte[buff.length-55];
		System.arraycopy(buff,53, dataByte,0,dataByte.length);
		
		String json;
		try {
			json = new String(dataByte,"UTF-8");
			LogSwitch.i(TAG, "parseLogin", "登录JSON="+json);
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "parseLogin", "转化为字符串出错",e);
			return;
		}	
		
		try {
			JSONObject jsonObject = new JSONObject(json);

			// Any exception in this block, such as a missing TerminalNo or Result field or a null
			// callback, is only logged, and parsing goes on to the server addresses.
			try {
				String TerminalNo = jsonObject.getString("TerminalNo");
				// An empty terminal number reports -3 and stops, leaving the previously stored
				// terminal number unchanged.
				if ((TerminalNo == null) || (TerminalNo.length() <= 0)) {
					socketResult.result(-3, null);
					return;
				}else{
					StringResource.terminalNumber = TerminalNo;
				}

				// The server's Result is passed through unchanged, and only 0 lets parsing
				// continue to the addresses and profile data.
				int Result = jsonObject.getInt("Result");
				socketResult.result(Result, null);
				
				if (Result != 0) {
					return;
				}
			} catch (Exception e2) {
				LogSwitch.e(TAG, "parseLogin", "回调函数为空", e2);
			}
			
			// Host and port are joined as "host:port" and must pass checkAddressIsRight before
			// being stored. A failure here stops the rest of login parsing.
			String addressGPS = jsonObject.getString("DataServerAddr")
					+ ":" + jsonObject.getString("DataServerPort");

			if (new Tools(context).checkAddressIsRight(addressGPS) == null) {
				LogSwitch.e(TAG, "parseLogin", "GPS服务器地址无效");
				return;
			}

			StringResource.addressGPS = addressGPS;

			// The chat address is only validated, not stored. An invalid one stops parsing before
			// vehicle, company, service, insurance and ad data are saved.
			String addressChat = jsonObject.getString("ChatAddr")+ ":" + jsonObject.getString("ChatPort");
			
			if (new Tools(context).checkAddressIsRight(addressChat) == null) {
				LogSwitch.e(TAG, "parseLogin", "聊天服务器地址无效");
				return;
			}
			
			// Each section below has its own try, so a malformed section is logged and skipped
			// while the others are still parsed.
			try {// 保存用户信息
				
				JSONArray jsonArrayUser = jsonObject.getJSONArray("VehInfo");
				
				List<Map<String, String>> listVehicle = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArrayUser.length(); i++) {
					Map<String, String> item = new HashMap<String, String>();
					JSONObject jsonSetting = jsonArrayUser.getJSONObject(i);
					
					item.put("TITLE", jsonSetting.getString("Name"));
					item.put("CONTENT", jsonSetting.getString("Value"));
					
					listVehicle.add(item);
					
					// The entry whose Name matches this label also sets
					// StringResource.vehicleNumber; without such an entry the old value stays.
					if (jsonSetting.getString("Name").equals("车牌号码")) {
						StringResource.vehicleNumber = jsonSetting.getString("Value");
					}
				}
				StringResource.listVehicle = listVehicle;

			} catch (Exception e2) {
				LogSwitch.e(TAG, "parseLogin", "解析JSON出错",e2);
			}

			try {// 公司信息

				// Company details form a one-item list built from top-level fields.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> item = new HashMap<String, String>();
				
				item.put("NAME", jsonObject.getString("CompanyName"));
				item.put("ADDRESS", jsonObject.getString("CompanyAddress"));
				item.put("ORDER",jsonObject.getString("ReservationTel"));
				item.put("ORDER2",jsonObject.getString("ReservationTelTwo"));
				item.put("INTRODUCE",jsonObject.getString("CompanyIntroduce"));
				item.put("HELP", jsonObject.getString("AssistTel"));
				item.put("SERVER", jsonObject.getString("ServerTel"));
				item.put("WEBADDRESS",jsonObject.getString("WebAddress"));
				
				list.add(item);

				StringResource.listCompany = list;

				// listCompany is already stored when this runs, so a missing ServiceReminder array
				// leaves new company data beside old service data.
				JSONArray jsonArrayServer = jsonObject.getJSONArray("ServiceReminder");

				List<Map<String, String>> listService = new ArrayList<Map<String, String>>();

				for (int i = 0; i < jsonArrayServer.length(); i++) {
					Map<String, String> item1 = new HashMap<String, String>();
					JSONObject jsonSetting1 = jsonArrayServer.getJSONObject(i);
					item1.put("TITLE", jsonSetting1.getString("Name"));
					item1.put("CONTENT", jsonSetting1.getString("Value"));
					listService.add(item1);
				}

				StringResource.listServer = listService;

			} catch (Exception e2) {
				LogSwitch.e(TAG, "parseLogin", "解析JSON出错", e2);
			}
			
			try {//保险信息
				
				JSONArray jsonArrayInsurance = jsonObject.getJSONArray("InsuranceInfo");

				List<Map<String, String>> listInsurance = new ArrayList<Map<String, String>>();

				for (int i = 0; i < jsonArrayInsurance.length(); i++) {
					Map<String, String> item1 = new HashMap<String, String>();
					JSONObject jsonSetting1 = jsonArrayInsurance.getJSONObject(i);
					item1.put("TITLE", jsonSetting1.getString("Name"));
					item1.put("CONTENT", jsonSetting1.getString("Value"));
					listInsurance.add(item1);
				}

				StringResource.listInsurance = listInsurance;
				
			} catch (Exception e) {
				LogSwitch.e(TAG, "parseLogin", "解析JSON出错", e);
			}
			
			
			try {// 获取广告
				String Ad = jsonObject.getString("MsgOne");
				
				// Only non-empty ad text overwrites the stored login ad; an empty value keeps the
				// old one.
				if ((Ad != null) && (Ad.length() > 0)) {// AD不为空
					Query query = new Query(context);
					query.update("ad", "login", Ad);
				}
			} catch (Exception e3) {
				LogSwitch.e(TAG, "parseLogin", "获取广告",e3);
			}
		} catch (JSONException e) {
			// Reached when the body is not a JSON object or an address field is missing. The
			// callback has been called only if Result was read before the failure.
			LogSwitch.e(TAG, "parseLogin", "解析JSON出错",e);
		}
	}
	
	/**
	 * 解析图片包
	 * @param buff
	 */
	private void parseImage(byte[] buff){
		// Each sub-packet is framed the same way: skip 3 bytes, read a 2-byte length at i, then
		// take length-50 payload bytes starting at i+50. The next sub-packet starts at i+length+2.
		// For example, with i=3 and length=150, 100 bytes are copied from offset 53, and the next
		// length is read at 158.
		for(int i=0;i<buff.length;){
			i+=3;
			// Two length bytes must fit after the three skipped bytes. Leftover bytes at the end
			// too short for another header abort the whole packet before any JSON is parsed.
			if (i + 1 >= buff.length) {
				LogSwitch.e(TAG, "parseImage", "包长度不足");
				return;
			}
			FormaterByte formaterByte = new FormaterByte();
			int length = formaterByte.byteToInteger(buff[i],buff[i+1]) ;//获取包的长度
			// A length below 50 (32+8+8+2) would give a negative payload size. The upper bound
			// keeps the copy, which ends at i+length, inside the packet.
			if (length < 32+8+8+2 || length > buff.length - i) {
				LogSwitch.e(TAG, "parseImage", "包长度无效");
				return;
			}
			
			byte[] dataByte = new byte[length-32-8-8-2];
			System.arraycopy(buff,i+50, dataByte,0,dataByte.length);
			
			i = i+length+1+1;
			addToBufferArea(dataByte);
		}
		
		// The payloads of all sub-packets, joined in arrival order, must form one complete JSON
		// object.
		String json=null;
		try {
			json = new String(bufferArea,"UTF-8");
			JSONObject jsonObject = new JSONObject(json);
			
			int Result = jsonObject.getInt("Result");
			// Any Result other than 1 leaves the images and version untouched, without logging.
			if(Result!=1){
				return;
			}
		
			FileManager fileManager = new FileManager(context);//图片操作
			
			String Logo = jsonObject.getString("Logo");
			// The field holds a bracketed list of numbers. Brackets are stripped, the rest is
			// split on commas, and each number is narrowed to a byte. For example, "[12,-3]" gives
			// the bytes 12 and -3.
			Logo = Logo.substring(1, Logo.length()-1);
			String[] arr1 = Logo.split(",");
			byte[] Logo2Byte = new byte[arr1.length];
			for(int i=0;i<Logo2Byte.length;i++){
				Logo2Byte[i] = (byte)Integer.parseInt(arr1[i]);
			};
			
			String Image1 = jsonObject.getString("Image1");
			Image1 = Image1.substring(1, Image1.length()-1);
			String[] arr2 = Image1.split(",");
			byte[] Image1Byte = new byte[arr2.length];
			for(int i=0;i<Image1Byte.length;i++){
				Image1Byte[i] = (byte)Integer.parseInt(arr2[i]);
			};
			
			String Image2 = jsonObject.getString("Image2");
			Image2 = Image2.substring(1, Image2.length()-1);
			String[] arr3 = Image2.split(",");			
			byte[] Image2Byte = new byte[arr3.length];
			for(int i=0;i<Image2Byte.length;i++){
				Image2Byte[i] = (byte)Integer.parseInt(arr3[i]);
			};
			
			String Image3 = jsonObject.getString("Image3");
			Image3 = Image3.substring(1, Image3.length()-1);
			String[] arr4 = Image3.split(",");			
			byte[] Image3Byte = new byte[arr4.length];
			for(int i=0;i<Image3Byte.length;i++){
				Image3Byte[i] = (byte)Integer.parseInt(arr4[i]);
			};
			
			String Image4 = jsonObject.getString("Image4");
			Image4 = Image4.substring(1, Image4.length()-1);
			String[] arr5 = Image4.split(",");			
			byte[] Image4Byte = new byte[arr5.length];
			for(int i=0;i<Image4Byte.length;i++){
				Image4Byte[i] = (byte)Integer.parseInt(arr5[i]);
			};
			
			String Image5 = jsonObject.getString("Image5");
			Image5 = Image5.substring(1, Image5.length()-1);
			String[] arr6 = Image5.split(",");			
			byte[] Image5Byte = new byte[arr6.length];
			for(int i=0;i<Image5Byte.length;i++){
				Image5Byte[i] = (byte)Integer.parseInt(arr6[i]);
			};
			
			String Version = jsonObject.getString("Version");
			
			Query query = new Query(context);
			// The version is stored before any image is written, so it is recorded even if a later
			// save fails.
			query.update("ad", "image", Version);

			// 依次保存，前一张失败则停止
			if(fileManager.saveByteToImage(Logo2Byte) && fileManager.saveByteToImage(Image1Byte)
					&& fileManager.saveByteToImage(Image2Byte) && fileManager.saveByteToImage(Image3Byte)
					&& fileManager.saveByteToImage(Image4Byte)){
				// Image5 is saved last, and its save result does not change what the method does.
				fileManager.saveByteToImage(Image5Byte);
			}else{
				return;
			}
			
		} catch (JSONException e) {
			LogSwitch.e(TAG, "parseImage", "JSONException",e);
		} catch (NumberFormatException e3) {
			// An empty list or values not separated by "," save nothing.
			LogSwitch.e(TAG, "parseImage", "NumberFormatException",e3);
		} catch (UnsupportedEncodingException e2) {
			LogSwitch.e(TAG, "parseImage", "UnsupportedEncodingException",e2);
		}
	}
	
	/**
	 * 解析历史轨迹数据包
	 * @param buff
	 */
	private void parseHistoryPath(byte[] buff){
		// Uses the same sub-packet framing as parseImage, but each framing or JSON failure reports
		// -2 to the callback.
		for(int i=0;i<buff.length;){
			i+=3;
			if (i + 1 >= buff.length) {
				LogSwitch.e(TAG, "parseHistoryPath", "包长度不足");
				socketResult.result(-2, null);
				return;
			}
			FormaterByte formaterByte = new FormaterByte();
			int length = formaterByte.byteToInteger(buff[i],buff[i+1]) ;//获取包的长度
			if (length < 32+8+8+2 || length > buff.length - i) {
				LogSwitch.e(TAG, "parseHistoryPath", "包长度无效");
				socketResult.result(-2, null);
				return;
			}
			
			byte[] dataByte = new byte[length-32-8-8-2];
			System.arraycopy(buff,i+50, dataByte,0,dataByte.length);
			
			i = i+length+1+1;
			addToBufferArea(dataByte);
		}
		
		String json;
		try {
			json = new String(bufferArea,"UTF-8");
			JSONObject jsonObject = new JSONObject(json);
			
			// Result 1 passes the full JSON text to the callback for splitting by ParseJson; any
			// other value passes only the code.
			int Result = jsonObject.getInt("Result");
			if(Result!=1){
				socketResult.result(Result, null);
			}else{			
				socketResult.result(Result, json);
			}
		} catch (UnsupportedEncodingException e2) {
			// This failure is only logged; the callback is not notified.
			LogSwitch.e(TAG, "parseHistoryPath", "",e2);
		} catch (JSONException e) {
			socketResult.result(-2, null);
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 缓冲区添加字节
	 * 
	 * @param buff
	 */
	private void addToBufferArea(byte[] buff) {
		LogSwitch.d(TAG, "addToBufferArea", null);
		
		// The first payload is copied into a fresh array. Later payloads are appended by
		// allocating a combined array: 100 buffered bytes plus 40 new ones give 140 bytes, with
		// the new bytes at 100 to 139.
		if (bufferArea == null) {
			bufferArea = new byte[buff.length];
			System.arraycopy(buff, 0, bufferArea, 0, buff.length);//把数据缓冲到bufferArea
		} else {
			int length = bufferArea.length + buff.length;
			byte[] bBuffer = bufferArea;//暂存bufferArea原有内容
			bufferArea = new byte[length];//重新定义长度为bufferArea和子包的总长度
			System.arraycopy(bBuffer, 0, bufferArea, 0, bBuffer.length);//把原来保存的内容放回去
			System.arraycopy(buff, 0, bufferArea, length - buff.length, buff.length);//把子包数据放进去
		}
	}
}
