/*
 * Callback passing an integer flag together with a result string.
 */
package mc.obd.interfas;

public interface SocketResult {
	void result(int flag,String result);
}
