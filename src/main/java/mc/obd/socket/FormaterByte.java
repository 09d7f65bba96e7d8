/*
 * Renders byte arrays as space-separated two-digit hex text and combines bytes into integers.
 * toString logs the hex through LogSwitch and returns it; arrays over 1024 bytes are logged in
 * 1024-byte chunks and only a fixed message is returned. sendPkgFormat builds the same text
 * without logging.
 */
package mc.obd.socket;

import mc.obd.tools.LogSwitch;

public class FormaterByte {
	protected final String TAG = "Formater";
	
	// == 字节数据转16进制模式
	public String toString(String remind, byte[] data) {
		StringBuilder sb = new StringBuilder();

		final int LIMIT = 1024;
		if (data.length > LIMIT) {
			LogSwitch.e(TAG, "toString", remind + ",超出长度分次显示:");

			// E.g. 2500 bytes gives three chunks: 1024, 1024 and 452; 2048 bytes gives two.
			int lastSize = data.length / LIMIT;
			int totalSize = data.length % LIMIT == 0 ? lastSize : lastSize + 1;

			for (int i = 1; i < totalSize + 1; i++) {
				sb = new StringBuilder();
				for (int n = 0; n < LIMIT; n++) {
					// In a last chunk shorter than 1024 the index passes the array end; the
					// exception ends that chunk.
					try {
						int k = (LIMIT * (i - 1) + n);
						// Masking with 0xFF turns a signed byte such as -1 into 255, printed "ff";
						// values up to 0x0F get a leading zero, so 10 prints "0a".
						int nInt = data[k] & 0xFF;
						if (nInt > 0x0F) {
							sb.append(Integer.toHexString(nInt) + " ");
						} else {
							sb.append("0" + Integer.toHexString(nInt) + " ");
						}
					} catch (Exception e) {
						LogSwitch.e(TAG, "toString", "越界");
						break;
					}

				}

				LogSwitch.i(TAG, "toString", "总序号:" + totalSize + ",当前序号="
						+ i + "内容=" + sb.toString());
			}
			// Chunks only go to the log; the caller gets this fixed text, not the hex.
			return "数据包太长";
		} else {

			for (int i = 0; i < data.length; i++) {
				int n = 0xFF & data[i];
				if (n > 0x0F) {
					sb.append(Integer.toHexString(n) + " ");
				} else {
					sb.append("0" + Integer.toHexString(n) + " ");
				}
			}

			LogSwitch.i(TAG, "toString", remind + ":" + sb.toString());
		}

		return sb.toString();
	}

	public String sendPkgFormat(byte[] data) {
		String pkg = "";
		for (int i = 0; i < data.length; i++) {
			int n = 0xFF & data[i];
			if (n > 0x0F) {
				pkg += Integer.toHexString(n) + " ";
			} else {
				pkg += "0" + Integer.toHexString(n) + " ";
			}
		}
		return pkg;
	}

	// ===== 辅助

	/**
	 * 两个字节合1个整数
	 * 
	 * @return 2个字节组成的数字
	 */
	public int byteToInt(byte left, byte right) {
		String leftHex = null;
		int leftInt = 0xFF & left;
		if (leftInt > 0x0F) {
			leftHex = Integer.toHexString(leftInt);
		} else {
			leftHex = "0" + Integer.toHexString(leftInt);
		}

		String rightHex = null;
		int rightInt = 0xFF & right;
		if (rightInt > 0x0F) {
			rightHex = Integer.toHexString(rightInt);
		} else {
			rightHex = "0" + Integer.toHexString(rightInt);
		}

		// Parsing the two padded hex pairs gives left*256+right, e.g. 0x12 and 0x34 give 0x1234 =
		// 4660.
		return Integer.parseInt(leftHex + rightHex, 16);
	}

	// 高字节,低字节
	public int byteToInteger(int highByte, int lowByte) {
		// Only the low 8 bits of each argument count, e.g. (1, 2) gives 258.
		int low = 0xff & lowByte;
		int high = 0xff & highByte;
		return (high * 256 + low);
	}

	public int byteToInteger(int high, int mid, int low) {
		// Arguments are combined unmasked, so each must already be 0..255; a negative mid would
		// set every bit above bit 7.
		return high << 16 | mid << 8 | low;
	}

	public int byteToInteger(int a0, int a1, int a2, int a3) {
		// An a0 above 127 reaches the sign bit and makes the result negative.
		return a0 << 24 | a1 << 16 | a2 << 8 | a3;
	}

}
