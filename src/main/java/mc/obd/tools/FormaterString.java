/*
 * Turns a comma list of six numbers into yyyy-MM-dd HH:mm:ss. For example, year,3,5,8,7,6 becomes
 * year-03-05 08:07:06, with the year copied as text and not parsed.
 */
package mc.obd.tools;

/**
 * 字符串格式化
 */
public class FormaterString {

	/**
	 * 将"年,月,日,时,分,秒"转换成yyyy-MM-dd HH:mm:ss
	 */
	public String dateAndTime(String date) {
		String[] part = date.split(",");
		return String.format("%s-%02d-%02d %02d:%02d:%02d", part[0], Integer.parseInt(part[1]),
				Integer.parseInt(part[2]), Integer.parseInt(part[3]), Integer.parseInt(part[4]),
				Integer.parseInt(part[5]));
	}
}
