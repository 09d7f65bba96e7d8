/*
 * Joins an int array into one comma-separated string, and returns null for an empty array.
 */
package mc.obd.tools;

/**
 * 日期格式化
 */
public class FormaterDate {

	/**
	 * 将int[]数组转换成字符串,[逗号]区分
	 * @return
	 */
	public String arrayToString(int[] date){
		String result = null;
		
		if(date.length > 0){
		
			result = "";

			for (int i = 0; i < date.length; i++) {
				result += date[i] + ",";
			}
			// For example, {1,2,3} builds "1,2,3," and the substring drops the trailing comma.
			result = result.substring(0, result.length()-1);
		}
		return result;
	}
}
