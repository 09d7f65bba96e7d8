/*
 * Closes the waiting dialog as soon as it is constructed and picks a toast from the state code.
 * Code 1 closes with no toast, and any code not listed gets the generic failure text.
 */
package mc.obd.pop;

/**
 * 按查询结果关闭等待框并提示
 */
public class PopManager {

	public PopManager(WaitDialog waitDialog, int state) {
		switch (state) {
		case 1:
			waitDialog.dismiss(null);
			break;
		case -2:
		case -98:
			waitDialog.dismiss("没有查询到数据");
			break;
		case -99:
			waitDialog.dismiss("数据错误");
			break;
		case -100:
			waitDialog.dismiss("网络异常");
			break;
		default:
			waitDialog.dismiss("查询失败");
			break;
		}
	}
}
