/*
 * Wraps android.util.Log so that every message uses the class name as its tag. The message text
 * has the form "MC:---method()------description", and a null description leaves off the final
 * part. Both e overloads log at error level, and the one that takes a Throwable adds a second
 * entry, tagged with the method name, that carries the exception.
 */
package mc.obd.tools;

import android.util.Log;

/**
 * 日志管理类
 * 
 *
 */

public class LogSwitch {

	//日志级别常量
	private static final int log_switch = 6;
	private static final int log_v = 1,log_d = 2,log_i = 3,log_w = 4,log_e =5;
	
	//日志表示
	private static final String lg = "MC:";
	private static final String sign = "------";
	
	public static void v(String className,String methodName,String describe) {
		if(describe == null){
			Log.v(className, lg + "---" +methodName+ "()" + sign );
		}else{
			Log.v(className, lg + "---" +methodName+ "()" + sign + describe);
		}
	}

	public static void d(String className,String methodName,String describe) {
		if(describe == null){
			Log.d(className, lg + "---" +methodName+ "()" + sign );
		}else{
			Log.d(className, lg + "---" +methodName+ "()" + sign + describe);
		}
	}
	
	public static void i(String className,String methodName,String describe) {
		if(describe == null){
			Log.i(className, lg + "---" +methodName+ "()" + sign );
		}else{
			Log.i(className, lg + "---" +methodName+ "()" + sign + describe);
		}
	}
	
	public static void w(String className,String methodName,String describe) {
		if(describe == null){
			Log.w(className, lg + "---" +methodName+ "()" + sign );
		}else{
			Log.w(className, lg + "---" +methodName+ "()" + sign + describe);
		}
	}
	
	public static void e(String className,String methodName,String describe,Throwable tr) {
		if(describe == null){
			Log.e(className, lg + "---" +methodName+ "()" + sign );
			// With no description, the Throwable is joined into the text as a string and its stack
			// trace is not passed to Log.
			Log.e(methodName + "() : ", lg + tr);
		}else{
			Log.e(className, lg + "---" +methodName+ "()" + sign + describe);
			// Passing tr as the third argument makes Log add the full stack trace to this entry.
			Log.e(methodName + "() : ","",tr);
		}
	}
	
	public static void e(String className,String methodName,String describe) {
		if(describe == null){
			Log.e(className, lg + "---" +methodName+ "()" + sign );
		}else{
			Log.e(className, lg + "---" +methodName+ "()" + sign + describe);
		}
	}
}
