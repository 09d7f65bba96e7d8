/*
 * Callback that receives a check result as a list of string maps.
 */
package mc.obd.interfas;

import java.util.List;
import java.util.Map;

public interface CheckResult {
	void result(List<Map<String,String>> result);
}
