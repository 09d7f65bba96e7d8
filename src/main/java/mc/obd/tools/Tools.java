/*
 * Utility helpers bound to one Context. They read screen size, normalise and loosely validate an
 * "a.b.c.d:port" address and a phone number, report the active network, read memory figures in MB,
 * and build an XOR checksum over a command's GBK bytes. screenSize casts the context to Activity.
 * The other methods only ask it for system services or receive it as a service target. screenSize
 * and netState also write results into the shared StringResource fields. netState restarts
 * HeartService as a side effect.
 */
package mc.obd.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import mc.cd01.service.HeartService;
import mc.obd.resource.StringResource;

public class Tools {

	private final String TAG = "Tools";
	
	/**
	 * Must be an Activity for screenSize. The other methods only call getSystemService or start
	 * and stop services on it.
	 */
	private Context context;
	
	public Tools(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取当前屏幕的大小,按长短边返回
	 * 
	 * @return 返回当前屏幕的宽高像素,短边在前
	 */
	public int[] screenSize() {
		String METHOD = "screenSize";
		LogSwitch.v(TAG, METHOD, null);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int[] screenSize = new int[2];
		screenSize[0] = dm.widthPixels;// 获取屏幕分辨率宽
		// StringResource.screenSize keeps width and height in the current orientation, before the
		// swap below, so it may be in landscape order while the returned array is short side
		// first.
		StringResource.screenSize[0] = screenSize[0];
		screenSize[1] = dm.heightPixels;// 获取屏幕分辨率高
		StringResource.screenSize[1] = screenSize[1];
		// Orders short side first: a 1920x1080 landscape display returns [1080, 1920].
		if (screenSize[0] > screenSize[1]) {
			int tem = screenSize[0];
			screenSize[0] = screenSize[1];
			screenSize[1] = tem;
		}
		LogSwitch.v(TAG, METHOD, "屏幕分辨率:" + screenSize[0] + "x" + screenSize[1]);
		return screenSize;
	}

	/**
	 * 检验IP地址及端口是否正确
	 * 
	 * @param path
	 *            IP地址及端口
	 * @return 若地址正确则将IP地址及端口返回,否则返回Null
	 */
	public String checkAddressIsRight(String path) {
		String METHOD = "checkAddressIsRight";
		LogSwitch.v(TAG, METHOD, null);
		try {
			path = path.replaceAll(" ", "");
			path = path.replaceAll(" ", "");
			path = path.replaceAll("。", ".");
			path = path.replaceAll("：", ":");
			if (path.length() < 9 || path.length() > 21) {
				// 地址格式为:a.b.c.d:端口
				// 长度大于21以上,或小于长度9以下均被认为是错误的地址
				return null;
			}
			int point = 0;
			for (int i = 0; i < path.length(); i++) {
				if (path.substring(i, i + 1).equals(".")) {
					point++;
				}
			}
			if (point != 3 || !path.contains(":")) {
				// 地址中必须恰好包含3个"."
				// 地址中必须包含":",端口用
				return null;
			}
			// A trailing colon leaves split with one element, so reading address[1] throws. The
			// catch below turns that into null.
			String[] address = path.split(":");
			String[] address2 = address[0].split("\\.");
			// split drops trailing empty strings, so "1.2.3.:80" yields three segments and is
			// rejected here. A leading or inner empty segment is caught by the loop below.
			if (address2.length < 4) {
				// IP必须由四段组成
				return null;
			}
			if (address[1].length() < 1 || address[1].length() > 5) {
				// 端口号小于1位或大于5位,默认为非法
				return null;
			}
			for (int i = 0; i < address2.length; i++) {
				if (address2[i].length() == 0) {
					// IP区域长度为0时,默认为非法地址
					return null;
				}
			}
		} catch (Exception e) {
			LogSwitch.e(TAG, METHOD, "错误的IP信息", e);
			return null;
		}
		LogSwitch.v(TAG, METHOD, "IP地址为:" + path);
		return path;
	}

	/**
	 * 获取当前的网络连接状况
	 * 
	 * @return 网络类型,若为空表示没有网络
	 */
	@SuppressWarnings("deprecation")
	public String netState() {
		String METHOD = "netState";
		LogSwitch.v(TAG, METHOD, null);
		NetworkInfo info = null;
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 网络连接管理器
			info = conn.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays null when there is no active network; that null is the "no network" result.
		String net = null;
		if (info == null) {
			StringResource.state_net = null;
		} else {

			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String wifiName = wifiInfo.getSSID();
			// The active network's type tells Wi-Fi; any other network is reported as GPRS.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				StringResource.state_net = "WIFI";
				net = "已连接到WIFI网络:" + wifiName;
			} else {
				StringResource.state_net = "GPRS";
				net = "已连接到GPRS网络";
			}

			LogSwitch.v(TAG, METHOD, "当前网络连接:" + net);

			// net is always set in this branch, so every call made while connected stops and then
			// starts HeartService.
			if (net != null) {
				// 重启心跳服务
				context.stopService(new Intent(context, HeartService.class));
				context.startService(new Intent(context, HeartService.class));
			}
		}
		return net;
	}

	public String phoneNumber(String phoneNumber){
		try {
			if (phoneNumber!=null) {
				// "138-0000 1111" becomes "13800001111". A string left empty after stripping fails
				// the regex and yields null.
				phoneNumber=phoneNumber.replaceAll(" |-", "");//先过滤掉所有的空格和横线
				boolean check = phoneNumber
						.matches("^[0-9]+$");
				if (check) {
					return phoneNumber;
				}
			}
		} catch (Exception e) {
			LogSwitch.e(TAG, "phoneNumber",
					"判断手机号码出错", e);
		}
		return null;
	}
	
	
	/**
	 * 获取手机中的可用内存(单位M)
	 * */
	public int getAvailMemory() {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// Whole megabytes, truncated: 1,572,864,000 bytes gives 1500.
		int availMemory = (int) (mi.availMem / (1024 * 1024));
		LogSwitch.d(TAG, "getAvailMemory", "可用运存=" + availMemory + "M");

		return availMemory;// 将获取的内存大小规格化
	}
	
	/**
	 * 获取总运存大小
	 * 
	 * @return 总运存大小 单位为M
	 */
	public long getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long totalBytes = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// /proc/meminfo starts with "MemTotal:  N kB", so after splitting on whitespace
			// fields[1] is N in kilobytes.
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");

			// Multiplying by 1024L makes the product a long, so values above about 2 GB do not
			// overflow int arithmetic.
			totalBytes = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (IOException e) {
			LogSwitch.e(TAG, "getTotalMemory", "获取系统总运存出错", e);
		}

		// If the file could not be read, totalBytes stays 0, so this returns 0.
		int totalMemory = (int) (totalBytes / (1024 * 1024));
		LogSwitch.d(TAG, "getTotalMemory", "总运存=" + totalMemory + "M");

		return totalMemory;// Byte转换为M，将其内存大小规格化
	}
	
	/**
	 * 校验指令
	 * 
	 * @param command
	 *            指令内容
	 * @param length
	 *            未使用
	 * @return 指令的异或校验和(两字节相同)
	 */

	public byte[] verifyCommand(String command, int length) {
		// If GBK is unsupported, both bytes stay 0 because the catch is empty.
		byte[] checksum = new byte[2];

		
			byte[] commandBytes;
			try {
				commandBytes = command.getBytes("GBK");
				byte xor = getXorValue(commandBytes, 0, commandBytes.length);
				checksum[0] = xor;
				checksum[1] = xor;
			} catch (UnsupportedEncodingException e) {
			}
			
			
		return checksum;
	}

	/**
	 * 求异或检验和
	 * 
	 * @param buff
	 *            待验证的数据
	 * @param start
	 *            指令开始
	 * @param len
	 *            检验指令数据的长度
	 * @return 校验和
	 */
	private byte getXorValue(final byte[] buff, final int start, final int len) {
		byte ret;
		// Folds every byte with XOR, starting from buff[start]. For "AB", 0x41 ^ 0x42 gives 0x03.
		// The & 0xFF masks do not change the result once it is cast back to byte.
		ret = (byte) (buff[start] & 0xFF);
		for (int i = 1; i < len; i++) {
			ret = (byte) ((ret ^ (buff[start + i] & 0xFF)) & 0xFF);
		}
		return ret;
	}

}
