/*
 * Callback that hands one date string back to its implementer.
 */
package mc.obd.interfas;

public interface DaterResult {
	void result(String date);
}
