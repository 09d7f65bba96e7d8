/*
 * Callback passing an integer flag together with an address string.
 */
package mc.obd.interfas;

public interface SearchResult {
	void result(int flag,String address);
}
