/*
 * Handles Baidu map SDK status callbacks. Network codes 2 and 3 are logged. Permission code 300 is
 * logged and also shown to the user as a short toast through the stored context. All other codes
 * are ignored.
 */
package mc.obd.baidumap;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;

import mc.obd.tools.LogSwitch;

public class MapKeyListener implements MKGeneralListener {
	
	protected final String TAG = "MapKeyListener";

	private Context context;
	
	public MapKeyListener (Context context){
		
		this.context = context;
	}

	@Override
	public void onGetNetworkState(int iError) {
	
		if (iError == 2){

			LogSwitch.e(TAG, "onGetPermissionState", "网络连接错误");
		}
		else if (iError == 3){

			LogSwitch.e(TAG, "onGetPermissionState", "数据传输错误");
		}
	}

	@Override
	public void onGetPermissionState(int iError) {
		
		if (iError == 300){
			
			LogSwitch.e(TAG, "onGetPermissionState", "百度地图API Key错误");
			Toast.makeText(context, "地图授权无效", Toast.LENGTH_SHORT).show();
		}
	}

}
