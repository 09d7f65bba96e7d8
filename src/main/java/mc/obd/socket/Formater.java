/*
 * Joins an int array into one comma-separated string.
 */
package mc.obd.socket;

public class Formater {	
	
	public String arrayToString(int[] array) {
		String result = null;
		// 数组拼接为逗号分隔的字符串
		if (array.length >= 0) {
			result = "";
			for (int i = 0; i < array.length; i++) {
				result += array[i] + ",";
			}
			// Removes the trailing comma, so {3,4} builds "3,4," and returns "3,4"; an empty array
			// skips this and returns "".
			if (result.length() > 0) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}
}
