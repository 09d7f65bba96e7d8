/*
 * Callback named delete, given a key-down flag and a current position.
 */
package mc.obd.interfas;

public interface RefreshList {
	void delete(boolean keyDown,int curPosition);
}
