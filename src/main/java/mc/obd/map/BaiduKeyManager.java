/*
 * Application subclass that starts the Baidu map engine when the process starts and records
 * whether key validation succeeded. onCreate saves the instance in a static field, then
 * initEngineManager builds a BMapManager and calls init with a key from StringResource and a
 * listener. The listener's permission callback writes keyIsRight through getInstance, so it relies
 * on onCreate having run first.
 */
package mc.obd.map;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

public class BaiduKeyManager extends Application { 
	
	private final String TAG="BaiduKeyManager";
	
	private static BaiduKeyManager instance = null;
	
	/**
	 * Starts true and turns false only when a permission callback reports a nonzero error.
	 */
	public boolean keyIsRight=true;
	
	public BaiduKeyManager(){
	}
	public BMapManager mapManager=null; 
	@Override  
	public void onCreate() 
	{ 
		    super.onCreate(); 
		    instance = this;
		    initEngineManager(getApplicationContext()); 
	}
	
	public void initEngineManager(Context context) { 
		    // An existing manager is reused, so calling this again re-runs init on the same object
		    // rather than creating a second one.
		    if (mapManager == null) { 
		    	mapManager = new BMapManager(context); 
		    } 
		    if (!mapManager.init(StringResource.keyDebug_baiduMap, new MyGeneralListener()))     
		    { 
		    	LogSwitch.d(TAG, "initEngineManager", "百度地图Key错误!");
		    } 
	} 
	    
	public static BaiduKeyManager getInstance() {
	    return instance;
	}
	//常用事件监听，用来处理通常的网络错误，授权验证错误等
	private class MyGeneralListener implements MKGeneralListener { 
		    @Override 
		        public void onGetNetworkState(int iError) { 
		            //2：网络连接错误
		            if (iError == 2) { 
		            	LogSwitch.d(TAG, "onGetNetworkState", "网络出错!");
		           } 
		            //3：网络数据错误
		            else if (iError == 3) { 
		            	LogSwitch.d(TAG, "onGetNetworkState", "请输入正确的检索条件!");
		            } 
		        } 
		    @Override 
		        public void onGetPermissionState(int iError) { 
		            if (iError != 0) { 
		            	LogSwitch.d(TAG, "onGetPermissionState", "输入正确的Key或检查网络是否正常!");
		            	BaiduKeyManager.getInstance().keyIsRight=false;
		            }else{
		            	LogSwitch.d(TAG, "onGetPermissionState", "Key认证成功!");
		            	BaiduKeyManager.getInstance().keyIsRight=true;
		            }
		        } 
		}
}
