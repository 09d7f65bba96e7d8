/*
 * Captures the current local date and time once, at construction, as zero-padded strings, then
 * formats them in several fixed layouts. Every getter reads these fields, so the values never
 * advance after construction. compareDate and compareMinutes parse two date strings and return the
 * difference between them, rounded up to whole days or minutes. getArrayDateAndTimeSpecial
 * overwrites the stored year with its last two digits, which changes what every later getter
 * returns.
 */
package mc.obd.tools;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取系统日期和时间类
 * 
 */
public class DateManager {

	private final String TAG = "DateManager";
	// 用来获取数据
	private String year, month, day, hour, minute, second;

	public DateManager() {

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR) + "";
		month = calendar.get(Calendar.MONTH) + 1 + "";
		day = calendar.get(Calendar.DAY_OF_MONTH) + "";

		// The hour comes from android.text.format.Time, while the other fields come from Calendar.
		Time t = new Time();
		t.setToNow();

		hour = t.hour + "";
		minute = calendar.get(Calendar.MINUTE) + "";
		second = calendar.get(Calendar.SECOND) + "";

		// 如果不足两位就自动补0
		if (month.length() < 2) {
			month = "0" + month;
		}
		if (day.length() < 2) {
			day = "0" + day;
		}

		if (hour.length() < 2) {
			hour = "0" + hour;
		}

		if (minute.length() < 2) {
			minute = "0" + minute;
		}

		if (second.length() < 2) {
			second = "0" + second;
		}
	}

	/**
	 * 获取系统日期,[格式]:yyyy-MM-dd
	 * 
	 * @return
	 */
	public String getNormalDate() {
		String date = year + "-" + month + "-" + day;
		LogSwitch.v(TAG, "getNormalDate", date);
		return date;
	}

	/**
	 * 获取当前年份,[格式]:yyyy
	 * 
	 * @return
	 */
	public String getNormalYear() {
		String date = year;
		LogSwitch.v(TAG, "getNormalYear", date);
		return date;
	}

	/**
	 * 获取系统时间,[格式]:HH:mm:ss
	 * 
	 * @return
	 */
	public String getNormalTime() {
		String date = hour + ":" + minute + ":" + second;
		LogSwitch.v(TAG, "getNormalTime", date);
		return date;
	}

	/**
	 * 获取系统时间,[格式]:HH:mm
	 * 
	 * @return
	 */
	public String getShortTime() {
		String date = hour + ":" + minute;
		LogSwitch.v(TAG, "getShortTime", date);
		return date;
	}

	/**
	 * 获取系统日期和时间,[格式]:yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public String getNormalDateAndTime() {
		String date = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		LogSwitch.v(TAG, "getNormalDateAndTime", date);
		return date;
	}

	/**
	 * 获取系统日期和时间,去除中间所有杠，冒号等
	 * 
	 * @return
	 */
	public long getLongDate() {
		// The six padded fields form one 14-digit number in yyyyMMddHHmmss order, which fits in a
		// long.
		long date = Long.parseLong(year + month + day + hour + minute + second);
		LogSwitch.v(TAG, "getLongDate", date + "");

		return date;
	}

	/**
	 * 获取系统日期和时间,返回数组,依次是:[年,月,日,时,分,秒]
	 * 
	 * @return
	 */
	public int[] getArrayDateAndTime() {

		String[] temp = { year, month, day, hour, minute, second };
		int[] date = new int[temp.length];

		String resultLog = "";
		for (int i = 0; i < temp.length; i++) {
			date[i] = Integer.parseInt(temp[i]);
			resultLog += date[i] + ",";
		}
		// The substring drops the trailing comma added by the loop.
		resultLog = resultLog.substring(0, resultLog.length() - 1);
		LogSwitch.v(TAG, "getArrayDateAndTime", "{" + resultLog + "}");

		return date;
	}

	/**
	 * 获取系统日期和时间,返回数组,依次是:[年(两位),月,日,时,分,秒]
	 * 
	 * @return
	 */
	public int[] getArrayDateAndTimeSpecial() {

		// The field itself is replaced, not a local copy. After this call, getNormalDate and the
		// other getters show a two-digit year.
		year = year.substring(2, 4); // 只有取两位

		String[] temp = { year, month, day, hour, minute, second };
		int[] date = new int[temp.length];

		String resultLog = "";
		for (int i = 0; i < temp.length; i++) {
			date[i] = Integer.parseInt(temp[i]);
			resultLog += date[i] + ",";
		}
		resultLog = resultLog.substring(0, resultLog.length() - 1);
		LogSwitch.v(TAG, "getArrayDateAndTimeSpecial", "{" + resultLog + "}");

		return date;
	}

	/**
	 * 获取系统日期,[格式]:yyyy年MM月dd日
	 * 
	 * @return
	 */
	public String getChineseDate() {
		return year + "年" + month + "月" + day + "日";
	}

	/**
	 * 比较两个日期,返回相差的天数(不足一天按一天计)
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public int compareDate(String DATE1, String DATE2) {

		// Each of 年, 月 and 日 is replaced by a single "-", so the length does not change. Cutting
		// the last character of the original length removes the "-" that replaced the final 日,
		// turning yyyy年MM月dd日 into yyyy-MM-dd.
		DATE1 = DATE1.replaceAll("年|月|日", "-").substring(0, DATE1.length() - 1);
		DATE2 = DATE2.replaceAll("年|月|日", "-").substring(0, DATE2.length() - 1);

		// A value with no space is treated as date-only and set to midnight, so both values match
		// the pattern below.
		if (!DATE1.contains(" ")) {
			DATE1 += " 00:00:00";
		}

		if (!DATE2.contains(" ")) {
			DATE2 += " 00:00:00";
		}

		Date d1 = null;
		Date d2 = null;
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d1 = simple.parse(DATE1);
			d2 = simple.parse(DATE2);
		} catch (ParseException e) {
			LogSwitch.e(TAG, "compareDate", "比较日期出错", e);
		}

		// The millisecond difference is divided by the length of a day, so the result is positive
		// when DATE1 is later.
		double temp = (d1.getTime() - d2.getTime()) / (1000.0 * 60 * 60 * 24);

		int compare = (int) temp;

		// Only a positive fraction rounds up. For example, 2.25 becomes 3, while -2.25 becomes -2
		// through the int cast.
		if (temp % 1 > 0) {
			compare++;
		}

		return compare;
	}

	/**
	 * 比较两个日期,返回相差的分钟数(不足一分钟按一分钟计)
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public int compareMinutes(String DATE1, String DATE2) {

		DATE1 = DATE1.replaceAll("年|月|日", "-").substring(0, DATE1.length() - 1);
		DATE2 = DATE2.replaceAll("年|月|日", "-").substring(0, DATE2.length() - 1);

		if (!DATE1.contains(" ")) {
			DATE1 += " 00:00:00";
		}

		if (!DATE2.contains(" ")) {
			DATE2 += " 00:00:00";
		}

		Date d1 = null;
		Date d2 = null;
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d1 = simple.parse(DATE1);
			d2 = simple.parse(DATE2);
		} catch (ParseException e) {
			LogSwitch.e(TAG, "compareMinutes", "比较日期出错", e);
		}

		// The same method as compareDate, but the divisor is one minute. For example, a gap of 90
		// seconds gives 1.5, which rounds up to 2.
		double temp = (d1.getTime() - d2.getTime()) / (1000.0 * 60);

		int compare = (int) temp;
		if (temp % 1 > 0) {
			compare++;
		}

		return compare;
	}
}
