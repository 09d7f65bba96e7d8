/*
 * Callback receiving rows of data, each a map of string keys to strings.
 */
package mc.obd.interfas;

import java.util.List;
import java.util.Map;

public interface RealData {
	void result(List<Map<String,String>> listRealData);
}
