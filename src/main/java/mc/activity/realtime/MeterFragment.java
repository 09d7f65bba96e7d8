/*
 * Shows a live vehicle dashboard of four dial gauges and text readouts, fed by framed text strings
 * passed to resultRequest. When the view is created, two background threads poll until layout
 * sizes are known, then post messages to the handler, which shows the wait dialog and draws each
 * pointer at its rest angle. Each complete frame is split into "id=title:values" entries that fill
 * the side and detail texts and store up to four raw readings in realtimeResult. A refresh message
 * then makes refreshMeter strip those readings to numbers, map each to an angle and replace the
 * pointer views.
 */
package mc.activity.realtime;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mc.obd.bangtu.R;
import mc.obd.pointer.EnginPointer;
import mc.obd.pointer.SpeedPointer;
import mc.obd.pointer.TempPointer;
import mc.obd.pointer.VoltagePointer;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

public class MeterFragment extends Fragment {
	protected final String TAG = "MeterFragment";
	private Context context;
	private WaitDialog waitDialog;

	private View viewParent;

	private TextView textViewVehicleNumber, textViewLeft, textViewRight, textViewDetail;
	private RelativeLayout layoutSpeed, layoutTemp, layoutEngin, layoutVoltage;
	/**
	 * Each array holds [width, height] of its gauge layout, written by the sizing thread and
	 * handed to the pointer views.
	 */
	private int[] speedSize, tempSize, enginSize, voltageSize;
	private final int HANDLERINIT = 0;
	/**
	 * Slots 0 to 3 hold the raw values of entry ids 8, 9, 10 and 11, which refreshMeter reads as
	 * speed, engine, temperature and voltage; being static, the array is shared by every instance
	 * of this fragment.
	 */
	private static String[] realtimeResult = new String[4];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		// The application context, not the activity, is kept and used for the wait dialog and
		// every pointer view.
		this.context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_meter, container, false);
		viewParent = view;
		initWidget(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated", "...");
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
		this.counter++;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
		// Closes the wait dialog so it is not left showing while the fragment is paused.
		if (waitDialog != null) {
			waitDialog.dismiss(null);
		}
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
		// resultRequest allocates a fresh array for each complete frame.
		realtimeResult = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	/**
	 * Expects frames shaped like "***...@4=A:1|5=B:2###"; a string lacking the leading "***" or
	 * trailing "###" is ignored after the trimming below.
	 */
	public void resultRequest(String content) {
		try {
			// When several "###"-separated pieces arrive together, only the last piece is kept,
			// which starts with its own "***", with its "###" when it came complete.
			String[] pieces = content.split("###");
			if (pieces.length > 1) {
				content = pieces[pieces.length - 1] + (content.endsWith("###") ? "###" : "");
			}
		} catch (Exception ea) {
		}
		// If the last piece was still partial, the missing "###" makes this test fail and the
		// frame is dropped.
		if (content.startsWith("***") && content.endsWith("###")) {
			// The first complete frame ends the wait dialog.
			waitDialog.dismiss(null);
			content = content.substring(0, content.indexOf("###") + 3);
			// Takes the text after the first "@" up to the final "###", so "***x@4=A:1|5=B:2###"
			// yields entries "4=A:1" and "5=B:2".
			String[] meters = content.substring(content.indexOf("@") + 1, content.length() - 3).split("\\|");
			int id;
			String meterAll = "", title = "", values = "";
			// Readings absent from this frame stay null, which refreshMeter turns into 0.
			realtimeResult = new String[4];
			for (int i = 0; i < meters.length; i++) {
				// An entry that is not "id=title:values" is skipped.
				try {
					id = Integer.parseInt(meters[i].substring(0, meters[i].indexOf("=")));
					title = meters[i].substring(meters[i].indexOf("=") + 1, meters[i].indexOf(":"));
					values = meters[i].substring(meters[i].indexOf(":") + 1, meters[i].length());
				} catch (Exception e) {
					continue;
				}
				switch (id) {
				case 4:
					textViewLeft.setText(title + "\n" + values);
					break;
				case 5:
					textViewRight.setText(title + "\n" + values);
					break;
				case 6:
					meterAll += values + "\n";
					break;
				case 7:
					meterAll += (title + ":" + values + "\n");
					break;
				case 8:
					realtimeResult[0] = values;
					meterAll += (title + ":" + values + "\n");
					break;
				case 9:
					realtimeResult[1] = values;
					meterAll += (title + ":" + values + "\n");
					break;
				case 10:
					realtimeResult[2] = values;
					meterAll += (title + ":" + values + "\n");
					break;
				case 11:
					realtimeResult[3] = values;
					// Id 11 is appended without a trailing newline.
					meterAll += (title + ":" + values);
					break;
				default:
					break;
				}
			}
			// The dials are refreshed only when the frame held at least one entry with id 6 to 11.
			if (meterAll.length() > 0) {
				textViewDetail.setText(meterAll);
				Message msg = new Message();
				msg.what = HANDLERREFRESH;
				// The refresh goes through the handler so pointer views are rebuilt from its
				// message loop.
				handler.sendMessage(msg);
			}
		}
	}

	private void initWidget(View view) {
		waitDialog = new WaitDialog(context, "正在请求数据", view);
		// Show the wait dialog once the view has been laid out
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An interrupt restarts the wait instead of ending the thread, so the dialog is
				// still shown later.
				while (true) {
					try {
						// A width of 0 means the view has not been laid out yet.
						while (view.getWidth() == 0) {
							Thread.sleep(200);
						}
						Message msg = new Message();
						msg.what = HANDLERSHOWPOP;
						handler.sendMessage(msg);
						break;
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
		textViewVehicleNumber = (TextView) view.findViewById(R.id.fragment_meter_textview_vehiclenumber);
		textViewLeft = (TextView) view.findViewById(R.id.fragment_meter_textview_left);
		textViewRight = (TextView) view.findViewById(R.id.fragment_meter_textview_right);
		textViewDetail = (TextView) view.findViewById(R.id.fragment_meter_textview_detail);
		layoutSpeed = (RelativeLayout) view.findViewById(R.id.fragment_meter_speed);
		layoutTemp = (RelativeLayout) view.findViewById(R.id.fragment_meter_temp);
		layoutEngin = (RelativeLayout) view.findViewById(R.id.fragment_meter_engin);
		layoutVoltage = (RelativeLayout) view.findViewById(R.id.fragment_meter_voltage);
		speedSize = new int[2];
		tempSize = new int[2];
		enginSize = new int[2];
		voltageSize = new int[2];
		// Wait until the meter layouts have a size, then draw the initial pointers
		new Thread(new Runnable() {
			@Override
			public void run() {
				// As above, an interrupt loops back and resumes polling.
				while (true)
					try {
						// Only the voltage size ends the loop; the other sizes are read in the
						// same pass, and the 200 ms sleep runs before the first read.
						while (voltageSize[0] == 0 || voltageSize[1] == 0) {
							Thread.sleep(200);
							speedSize[0] = layoutSpeed.getWidth();
							speedSize[1] = layoutSpeed.getHeight();
							tempSize[0] = layoutTemp.getWidth();
							tempSize[1] = layoutTemp.getHeight();
							enginSize[0] = layoutEngin.getWidth();
							enginSize[1] = layoutEngin.getHeight();
							voltageSize[0] = layoutVoltage.getWidth();
							voltageSize[1] = layoutVoltage.getHeight();
						}
						Message msg = new Message();
						msg.what = HANDLERINIT;
						handler.sendMessage(msg);
						break;
					} catch (InterruptedException e) {
					}
			}
		}).start();
		initWidgetData();
	}

	private void initWidgetData() {
		// Placeholder "--" texts stay until the first complete frame arrives.
		textViewVehicleNumber.setText(StringResource.vehicleNumber);
		textViewLeft.setText("百公里油耗" + "\n" + "--升/百公里");
		textViewRight.setText("瞬时油耗" + "\n" + "--升/小时");
		String detail = new DateManager().getNormalDateAndTime();
		detail += ("\n" + "车速:" + "--公里/小时");
		detail += ("\n" + "转速:" + "--转/分");
		detail += ("\n" + "电压:" + "--伏");
		detail += ("\n" + "总里程:" + "--公里");
		detail += ("\n" + "剩余油量:" + "--升");
		detail += ("\n" + "水温温度:" + "--度");
		textViewDetail.setText(detail);
	}

	private void refreshMeter() {
		// Null or empty readings become "" so the parse loop below can skip them.
		for (int i = 0; i < realtimeResult.length; i++) {
			if (realtimeResult[i] != null && realtimeResult[i].length() >= 1) {
				// Keeps digits, '.', '-' and '(' and drops unit text, so "60km/h" becomes "60" and
				// "-10度" "-10". A string that still fails to parse leaves that reading at 0.
				realtimeResult[i] = realtimeResult[i].replaceAll("[^(0-9\\.-]", "");
			} else {
				realtimeResult[i] = "";
			}
		}
		int speed, engin, temp, voltage;
		double[] meter = new double[4];
		// A skipped or unparsable reading leaves its slot at the array default of 0, so that dial
		// shows its rest angle.
		for (int i = 0; i < meter.length; i++) {
			if(realtimeResult[i].length()>0){
				try {
					meter[i] = Double.parseDouble(realtimeResult[i]);
				} catch (Exception ea) {
					LogSwitch.e(TAG, "refreshMeter", "转化数据类型",ea);
				}
			}
		}
		// Convert each reading into the pointer angle of its dial
		speed = (int) (FINAL_SPEED + meter[0] * 360 / 255);
		if (meter[0] > 160) {
			speed = 226;
		}
		// The old pointer view is removed so only the new angle is drawn.
		layoutSpeed.removeAllViews();
		layoutSpeed.addView(new SpeedPointer(context, speedSize, speed));
		// A reading of 3000 gives 330 + 90 = 420; anything above 8000 is fixed at 210.
		engin = (int) (FINAL_ENGIN + meter[1] / 1000 * 30);
		if (meter[1] > 8000) {
			engin = 210;
		}
		layoutEngin.removeAllViews();
		layoutEngin.addView(new EnginPointer(context, enginSize, engin));
		// This result is kept only when the reading is 0 or below. Every other reading is reset by
		// the bands below: 35 → 45, 80 → 75, 100 → 105, 130 → 135, and anything above 150 → 150.
		temp = (int) (FINAL_TEMP + meter[2] * 4.9);
		if (meter[2] > 150) {
			temp = 150;
		} else if (meter[2] >= 110) {
			temp = (int) (120 + (meter[2] - 110) / 40 * 30);
		} else if (meter[2] >= 90) {
			temp = (int) (90 + (meter[2] - 90) / 20 * 30);
		} else if (meter[2] >= 70) {
			temp = (int) (60 + (meter[2] - 70) / 20 * 30);
		} else if (meter[2] > 0) {
			temp = (int) (FINAL_TEMP + meter[2] / 70 * 30);
		}
		layoutTemp.removeAllViews();
		layoutTemp.addView(new TempPointer(context, tempSize, temp));
		// A reading of 12.5 gives 30 + 75 = 105; anything above 20 is fixed at 150.
		voltage = (int) (FINAL_VOLTAGE + meter[3] * 6);
		if (meter[3] > 20) {
			voltage = 150;
		}
		layoutVoltage.removeAllViews();
		layoutVoltage.addView(new VoltagePointer(context, voltageSize, voltage));

	}

	/**
	 * The FINAL_* values are the angles drawn before any data arrives and the offsets added to a
	 * reading of 0 in refreshMeter; the HANDLER* values are the message codes read by the handler.
	 */
	private final int HANDLERREFRESH = 1, HANDLERSHOWPOP = 2, FINAL_SPEED = 334, FINAL_TEMP = 30, FINAL_ENGIN = 330, FINAL_VOLTAGE = 30;
	private int counter = 0;
	/**
	 * Created with no Looper argument, it runs on the thread that built this fragment, so the
	 * background threads and resultRequest can hand view changes to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLERINIT:
				// Drawn once the sizing thread has the layout sizes, so each pointer is built with
				// real dimensions.
				layoutSpeed.addView(new SpeedPointer(context, speedSize, FINAL_SPEED));
				layoutTemp.addView(new TempPointer(context, tempSize, FINAL_TEMP));
				layoutEngin.addView(new EnginPointer(context, enginSize, FINAL_ENGIN));
				layoutVoltage.addView(new VoltagePointer(context, voltageSize, FINAL_VOLTAGE));
				break;
			case HANDLERREFRESH:
				refreshMeter();
				break;
			case HANDLERSHOWPOP:
				waitDialog.show(10000);
				break;
			}
		}
	};
}
