/*
 * Callback that returns one picked string value to the implementing listener.
 */
package mc.obd.interfas;

public interface PickerResult {
	void result(String string);
}
