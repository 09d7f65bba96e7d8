/*
 * Shows a reminder line and a check button, and turns a terminal reply into a list of items for
 * the host page. A click builds a request framed by "***" and "###" around
 * StringResource.terminalNumber, moves the health page to index 1 and sends the request through
 * the socket held by HeartService. The socket callback stores the reply in resultRequest and posts
 * a message to this fragment's Handler. The Handler parses the reply and passes the list to
 * CheckResult. callBack and callBackCheckResult must both be called before a click, or the page
 * switch and the delivery fail on a null field.
 */
package mc.fragment.health;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.activity.s4.HealthFragment;
import mc.cd01.service.HeartService;
import mc.obd.bangtu.R;
import mc.obd.interfas.CheckResult;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;

public class CheckFragment extends Fragment implements View.OnClickListener{
	
	public static int   pointResult = -1;

	protected final String TAG = "CheckFragment" ;
	private HealthFragment.HealthPage healthPage ;
	
	/**
	 * Written by the socket callback and read later when the Handler processes the refresh
	 * message.
	 */
	private String resultRequest ;
	private Context context ;
	
	private TextView  textViewRemind ;
	private TextView  textViewCheck ;
	
	/**
	 * Only the check TextView gets this fragment as its click listener, so onClick sees only that
	 * id.
	 */
	private void initWidget(View view) {
		textViewRemind = (TextView) view.findViewById(R.id.fragment_check_textview_checkremind) ;
		textViewCheck = (TextView) view.findViewById(R.id.fragment_check_textview_check) ;
		
		textViewCheck.setOnClickListener(this);
	}
	
	private void initWidgetData() {
		textViewRemind.setText("温馨提示:为了您的爱车健康，请定时体检。");
	}
	
	public void callBack(HealthFragment.HealthPage healthPage) {
		this.healthPage = healthPage ;
	}
	
	private CheckResult checkResult ;
	
	public void callBackCheckResult(CheckResult checkResult) {
		this.checkResult = checkResult ;
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	/**
	 * 回调一次
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		
		// The application context outlives this fragment, so the socket created in onClick can
		// keep it.
		context = this.getActivity().getApplicationContext() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		View rootView = inflater.inflate(R.layout.fragment_check, container, false) ;
		
		initWidget(rootView);
		initWidgetData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated","..." );
	}

	@Override
	public void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogSwitch.w(TAG, "onDestroyView", "...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_check_textview_check: {
			// The terminal number is placed between fixed framing text, and the whole request is
			// encoded as GBK bytes before it is sent.
			String   fullInfo = "***A8U"+StringResource.terminalNumber+"XX###";
			byte[] sendPkg = null ;
			try {
				sendPkg = fullInfo.getBytes("GBK") ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The page switches to index 1 before the request goes out, so it does not wait for
			// the reply.
			healthPage.setIndex(1,null);
			// The shared socket is created when none exists yet, and the request always goes out.
			if(HeartService.socketGPS==null){
				HeartService.socketGPS= new SocketGPS(context, 2000);
			}
				HeartService.socketGPS.sendPackage(sendPkg, new SocketResult() {
					
					@Override
					public void result(int index, String content) {
						// Only replies reported with index 1 are parsed, and any other index is
						// dropped here.
						if(index==1){
							resultRequest = content ;
							Message message = new Message() ;
							message.what = HANDLERREFRESH ;
							handler.sendMessage(message);
						}
					}
				});
			break;
		}
		default:
			break;
		}
	}
	/**
	 * The message code handled in handleMessage. It is used only within this fragment.
	 */
	private final int  HANDLERREFRESH = 0 ;
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs the fragment, which lets
	 * parseGPS and the CheckResult callback run there and not on the socket thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLERREFRESH: {
				parseGPS(resultRequest);
				break;
			}
			default:
				break;
			}
		};
	} ;
	
	/**
	 * Frames shorter than 13 characters, or without both markers, are ignored, and checkResult is
	 * then not called. The body runs from after the first "@" to the first "###". If there is no
	 * "@", indexOf returns -1 and the body starts at index 0. Splitting on "-" drops empty
	 * segments, so "***x@A-B--C###" gives "A-B--C" and then three maps titled A, B and C.
	 */
	public void parseGPS(String content) {
		if(content.startsWith("***") && content.endsWith("###") && content.length()>=13) {
			String temp = content.substring(content.indexOf("@")+1, content.indexOf("###")) ;
			List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			String[] result = temp.split("-") ;
			for(int i=0;i<result.length;i++) {
				Map<String, String> map=new HashMap<String, String>(); 
				if(result[i].length()==0) {
					continue ;
				}
				map.put("TITLE", result[i]);
				list.add(map) ;
			}
			checkResult.result(list);
		}
	}
}
