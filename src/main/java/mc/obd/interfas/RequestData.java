/*
 * Callback that reports a single integer code back to its listener.
 */
package mc.obd.interfas;

public interface RequestData {
	void data(int code);
}
