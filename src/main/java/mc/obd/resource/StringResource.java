/*
 * Process-wide state shared through public statics: server addresses, login details, network
 * state, screen size, the lists filled at login and the menu order. addressServer reads the system
 * property once, when the class loads. Nothing here synchronizes access, and values last until
 * code overwrites them.
 */
package mc.obd.resource;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mc.obd.activity.CompanyActivity;
import mc.obd.activity.DriveActivity;
import mc.obd.activity.FormActivity;
import mc.obd.activity.GuradActivity;
import mc.obd.activity.HelpActivity;
import mc.obd.activity.HistoryActivity;
import mc.obd.activity.RealtimeActivity;
import mc.obd.activity.RepairActivity;
import mc.obd.activity.S4Activity;

/**
 * 全局共享数据
 */
public class StringResource {

	//主服务器地址(ip:端口),系统属性obd.server可改
	public static String addressServer = System.getProperty("obd.server", "203.0.113.10:30000");
	//GPS服务器地址(ip:端口),登录返回
	public static String addressGPS;
	//登录信息
	public static String terminalNumber, account, pwd, vehicleNumber;
	//网络状态:null没有网络,WIFI,GPRS
	public static String state_net;
	//百度地图Key
	public static String keyDebug_baiduMap;
	//屏幕宽高
	public static int[] screenSize = new int[2];
	//登录返回的公司、车辆、服务、保险信息
	public static List<Map<String, String>> listCompany = new ArrayList<Map<String, String>>();
	/**
	 * Each entry is one record, mapping field names to strings.
	 */
	public static List<Map<String, String>> listVehicle = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> listServer = new ArrayList<Map<String, String>>();
	public static List<Map<String, String>> listInsurance = new ArrayList<Map<String, String>>();
	//菜单顺序及各菜单对应的界面
	public static int[] menuInt = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * The activity objects are created once, when the class loads, and menuActivity holds those
	 * instances.
	 */
	public static Activity[] menuActivity = {new RealtimeActivity(), new DriveActivity(), new S4Activity(),
			new CompanyActivity(), new HistoryActivity(), new HelpActivity(), new GuradActivity(),
			new RepairActivity(), new FormActivity()};
}
