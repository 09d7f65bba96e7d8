/*
 * Shows a map with the car's position and a circular geofence, and lets the user set that fence's
 * radius. parseGPS takes a framed status message, updates carLocation, penLocation, penRadius and
 * statePen, and redraws the map. While editingRadius is true, horizontal swipes on the radius
 * label step through penRadiusSize and parseGPS ignores messages. The set label toggles that mode;
 * confirming builds a GBK command centred on the car, sends it through HeartService.socketGPS and
 * sets HeartService.alarmState. Coordinates are held as WGS84 degrees times 1,000,000 and
 * converted to Baidu coordinates only when drawn.
 */
package mc.activity.guard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.UnsupportedEncodingException;

import mc.cd01.service.HeartService;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;

public class PenFragment extends Fragment implements View.OnClickListener
{
	protected final String TAG = "PenFragment";
	private Context context;
	private MapView mapView;
	private MapController mapController;
	private LocationOverlay locationOverlay;
	private BMapManager mapManager;

	/**
	 * Upper bound in metres, applied after a radius is picked from penRadiusSize.
	 */
	private int penRadiusMax = 1000;

	/**
	 * Holds the x position at ACTION_DOWN in [0] and the latest x in [1]; the array is replaced
	 * after each lift so a swipe starts fresh.
	 */
	private int touchX[] = new int[2];

	/**
	 * True between the first and second tap on the set label; it also stops parseGPS from
	 * overwriting the radius the user is choosing.
	 */
	private boolean editingRadius = false;

	private int penLocation[] = null;// [0]-维度;[1]-经度;
	private int carLocation[] = null;// [0]-维度;[1]-经度;[2]-角度;
	/**
	 * Radius in metres; 0 means the fence is off.
	 */
	private int penRadius;

	private GraphicsOverlay graphicsOverlayCircle;

	private TextView textViewState;
	private TextView textViewRadius;
	private TextView textViewSet;

	private byte sendSetPkg[];

	/**
	 * Last fence state from the server or from this screen; empty until either sets it.
	 */
	private String statePen = "";

	private int penRadiusSize[] =
	{ 0, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };
	/**
	 * Starts at -1 so the first swipe counts from below the table; for example a 130 px right
	 * swipe gives 130/60 = 2 and -1 + 2 = 1, which selects 50 m.
	 */
	private int penRadiusIndex = -1;

	public PenFragment()
	{}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		context = getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_pen, container, false);
		initWidget(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated", "...");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LogSwitch.w(TAG, "onDestroyView", "...");
		mapView.destroy();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.fragment_pen_textview_set:
		{
			// The label's own text is the mode flag: "设置" means not yet editing, anything else
			// means confirm.
			String buttonText = textViewSet.getText().toString();
			if (buttonText.equals("设置"))
			{
				textViewRadius.setText("左右滑动设置半径");
				textViewSet.setText("确定");
				editingRadius = true;
			}
			else
			{
				if (penRadius == 0)
				{
					textViewRadius.setText("围栏半径:----米");
				}
				else
				{
					textViewRadius.setText("围栏半径:" + penRadius + "米");
				}
				textViewSet.setText("设置");
				editingRadius = false;

				// The command uses the car's position as the fence centre, so nothing is sent
				// until a message has supplied it.
				if (carLocation == null)
				{
					Toast.makeText(context, "正在获取当前位置点", Toast.LENGTH_SHORT).show();
					return;
				}
				// With terminal number T, radius 200 and car at 39900000, 116400000 this gives
				// "***A5UT@1|200+39.9+116.4xx###".
				String sendStr = "***A5U" + StringResource.terminalNumber + "@" + 1 + "|" + penRadius + "+" + carLocation[0] / 1000000.0d
						+ "+" + carLocation[1] / 1000000.0d + "xx" + "###";
				try
				{
					sendSetPkg = sendStr.getBytes("GBK");
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}

				System.out.println("围栏" + sendStr);
				// A SocketGPS with argument 2000 is created on first use and kept in HeartService
				// for later sends; both callbacks ignore the reply, so the pending label stays
				// until parseGPS receives a fence state.
				if (HeartService.socketGPS == null)
				{
					HeartService.socketGPS = new SocketGPS(context,
							2000);
					HeartService.socketGPS.sendPackage(sendSetPkg,
							new SocketResult()
							{

								@Override
								public void result(int state, String val)
								{
								}
							});
				}
				else
				{
					HeartService.socketGPS.sendPackage(sendSetPkg,
							new SocketResult()
							{

								@Override
								public void result(int state, String val)
								{
								}
							});
				}

				Toast.makeText(context, "指令已下发,请等待回应", Toast.LENGTH_LONG).show();

				// Moves to a pending state: from unset or empty to setting, and from set or
				// setting to cancelling when the radius is 0, otherwise to modifying. Any other
				// state leaves the label and alarmState as they are.
				if (statePen.equals("未设置") || statePen.length() == 0)
				{
					HeartService.alarmState = true;
					textViewState.setText("设置中");
				}
				else if (statePen.equals("已设置"))
				{
					if (penRadius == 0)
					{
						HeartService.alarmState = false;
						textViewState.setText("取消中");
					}
					else
					{
						HeartService.alarmState = true;
						textViewState.setText("修改中");
					}
				}
				else if (statePen.equals("设置中"))
				{
					if (penRadius == 0)
					{
						HeartService.alarmState = false;
						textViewState.setText("取消中");
					}
					else
					{
						HeartService.alarmState = true;
						textViewState.setText("修改中");
					}
				}

			}
		}
			break;
		}
	}

	private void initWidget(View v)
	{
		mapView = (MapView) v.findViewById(R.id.fragment_pen_mapview);
		// Replaced in addMark each time the car marker is redrawn.
		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.enableCompass();
		textViewState = (TextView) v.findViewById(R.id.fragment_pen_textview_state);
		textViewRadius = (TextView) v.findViewById(R.id.fragment_pen_textview_radius);
		textViewSet = (TextView) v.findViewById(R.id.fragment_pen_textview_set);

		// Needs the map and text views found above, since it reads and wires them.
		initWidgetData();
	}

	private void initWidgetData()
	{
		mapController = mapView.getController();

		// The stored value is "latitude,longitude" in micro-degrees; the map is centred on it only
		// when a value exists.
		String lastLoc = new Query(context).select("location", "car");
		if (lastLoc != null)
		{
			String temp[] = lastLoc.split(",");
			int loc[] = new int[]
			{ Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) };
			mapController.animateTo(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(loc[0], loc[1])));
		}
		mapController.setZoom(15);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		mapView.showScaleControl(true);

		textViewState.setText("未设置");
		textViewRadius.setText("围栏半径:----米");

		textViewSet.setText("设置");
		textViewSet.setOnClickListener(this);

		textViewRadius.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true keeps the view receiving MOVE and UP events; outside edit mode,
				// or before a car position is known, the touch is passed on.
				if (editingRadius && carLocation != null)
				{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						touchX[0] = (int) event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						touchX[1] = (int) event.getX();
						break;
					case MotionEvent.ACTION_UP:
						// The finger ends where it is lifted, also when it never moved.
						touchX[1] = (int) event.getX();
						// Each 60 px of horizontal travel is one step, and integer division
						// truncates toward zero, so 59 px does nothing and -130 px moves back two
						// steps.
						int x = (touchX[1] - touchX[0]) / 60;
						penRadiusIndex += x;
						// Keeps the index inside the table so penRadiusSize never throws.
						if (penRadiusIndex > penRadiusSize.length - 1)
						{
							penRadiusIndex = penRadiusSize.length - 1;
						}
						else if (penRadiusIndex < 0)
						{
							penRadiusIndex = 0;
						}
						penRadius = penRadiusSize[penRadiusIndex];

						if (penRadius > penRadiusMax)
						{
							penRadius = penRadiusMax;
							textViewRadius.setText(penRadius + "米");
						}
						else if (penRadius <= 0)
						{
							penRadius = 0;
							textViewRadius.setText("关闭围栏");
						}
						else
						{
							textViewRadius.setText(penRadius + "米");
						}

						// A new overlay per swipe; drawCircle clears all overlays and re-adds this
						// one with the car marker, so only the latest circle shows, centred on the
						// car.
						graphicsOverlayCircle = new GraphicsOverlay(mapView);
						GeoPoint geoPointTemp = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(carLocation[0], carLocation[1]));
						graphicsOverlayCircle.setData(drawCircle(geoPointTemp, penRadius));
						mapView.refresh();

						touchX = new int[2];

						return false;
					default:
						break;
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Expects "***" + six more header characters, then fields separated by "|", each written as
	 * prefix=name:value, and a closing "###". The length check of 13 guarantees a body after the
	 * 9-character header and 3-character trailer.
	 */
	public void parseGPS(String result)
	{
		if (!result.startsWith("***") || !result.endsWith("###"))
		{
			return;
		}
		if (result.length() < 13)
			return;
		if (editingRadius)
		{
			return;
		}

		int endIndex = result.length() - "###".length();
		result = result.substring(9, endIndex);
		String results[] = result.split("\\|");
		for (int i = 0; i < results.length; i++)
		{
			// The name runs from just after the first "=" up to the first ":"; without an "="
			// indexOf gives -1, so it starts at the field's first character.
			String name = results[i].substring(results[i].indexOf("=") + 1, results[i].indexOf(":"));
			String val = results[i].substring(results[i].indexOf(":") + 1, results[i].length());
			if (name.equals("经度"))
			{
				// Drops every character except digits, dots and opening parentheses before
				// scaling, so "116.397128" becomes 116397128.
				val = val.replaceAll("[^(0-9\\.]", "");
				if (val.length() > 0)
				{
					// A longitude field allocates a fresh array, so latitude and heading fields
					// must follow it in the message to land in the same array.
					carLocation = new int[3];
					carLocation[1] = (int) (1000000.0d * Double.parseDouble(val));
				}
			}
			else if (name.equals("纬度"))
			{
				val = val.replaceAll("[^(0-9\\.]", "");
				if (val.length() > 0)
				{
					carLocation[0] = (int) (1000000.0d * Double.parseDouble(val));
				}
			}
			else if (name.equals("方向角"))
			{
				val = val.replaceAll("[^(0-9\\.]", "");
				if (val.length() > 0)
				{
					// The heading is truncated to whole degrees and later used as the marker's
					// rotation.
					carLocation[2] = (int) Double.parseDouble(val);
				}
			}
			else if (name.equals("围栏状态"))
			{
				statePen = val;
				textViewState.setText(val);
				// These three states mean a fence exists, so an array is prepared for the fence
				// coordinates that follow; any other value resets the screen to unset.
				if (val.equals("已设置") || val.equals("设置中") || val.equals("取消中"))
				{
					penLocation = new int[2];
				}
				else
				{
					statePen = "未设置";
					textViewState.setText("未设置");
					textViewRadius.setText("围栏半径:--米");
					penLocation = null;
				}
			}
			else if (name.equals("围栏半径"))
			{
				try
				{
					penRadius = Integer.parseInt(val);
					textViewRadius.setText("围栏半径:" + val + "米");
				}
				catch (Exception e)
				{
					textViewRadius.setText("围栏半径:--米");
				}
			}
			else if (name.equals("围栏经度"))
			{
				// Fence coordinates are ignored unless a fence state has marked a fence.
				if (penLocation == null)
					continue;
				val = val.replaceAll("[^(0-9\\.]", "");
				if (val.length() > 0)
				{
					penLocation[1] = (int) (1000000.0d * Double.parseDouble(val));
				}
			}
			else if (name.equals("围栏纬度"))
			{
				if (penLocation == null)
					continue;
				val = val.replaceAll("[^(0-9\\.]", "");
				if (val.length() > 0)
				{
					penLocation[0] = (int) (1000000.0d * Double.parseDouble(val));
				}
			}
		}
		// When a fence exists, the circle and a 10 m red centre dot are drawn; drawCircle also
		// redraws the car marker and pans to the car, so the car-only branch below is skipped.
		if (penLocation != null)
		{
			GeoPoint geoPointPen = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(penLocation[0], penLocation[1]));
			graphicsOverlayCircle = new GraphicsOverlay(mapView);
			graphicsOverlayCircle.setData(drawCircle(geoPointPen, penRadius));
			graphicsOverlayCircle.setData(drawCircleCenter(geoPointPen, 10));
			mapView.refresh();
			return;
		}
		// No fence: the map shows only the rotated car marker and pans to it.
		if (carLocation != null && mapView != null)
		{
			mapView.getOverlays().clear();
			GeoPoint geoPointCar = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(carLocation[0], carLocation[1]));
			addMark(geoPointCar, carLocation[2]);
			mapController.animateTo(geoPointCar);
			mapView.refresh();
		}
	}

	private class LocationOverlay extends MyLocationOverlay
	{
		// 继承MyLocationOverlay,并重写其中的dispatchTap方法。
		public LocationOverlay(MapView mapView)
		{
			super(mapView);
		}

		/**
		 * Returning true marks every tap on this overlay as handled.
		 */
		@Override
		protected boolean dispatchTap()
		{
			return true;
		}
	}

	/**
	 * Scales the car icon to 40x80, rotates it by the heading about its top-left corner, and adds
	 * it on a new overlay. Callers clear the overlays first, so markers do not pile up.
	 */
	private void addMark(GeoPoint point, int angle)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_green);
		bitmap = Bitmap.createScaledBitmap(bitmap, 40, 80, true);
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, 0, 0);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		LocationData locationData = new LocationData();
		// GeoPoint stores micro-degrees; LocationData takes plain degrees.
		locationData.latitude = point.getLatitudeE6() / 1e6;
		locationData.longitude = point.getLongitudeE6() / 1e6;

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.setData(locationData);
		locationOverlay.setMarker(drawable);

		mapView.refresh();
	}

	/**
	 * Besides building the graphic, it clears every overlay, re-adds graphicsOverlayCircle,
	 * redraws the car marker and pans to it, so the caller must assign graphicsOverlayCircle
	 * before calling. The fill is green at alpha 126 of 255, so the map shows through.
	 */
	private Graphic drawCircle(GeoPoint point, int radius)
	{
		mapView.getOverlays().clear();
		mapView.getOverlays().add(graphicsOverlayCircle);
		if (carLocation != null)
		{
			GeoPoint geoPointCar = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(carLocation[0], carLocation[1]));
			addMark(geoPointCar, carLocation[2]);
			mapController.animateTo(geoPointCar);
		}
		Geometry geometry = new Geometry();
		geometry.setCircle(point, radius);

		Symbol symbol = new Symbol();
		Symbol.Color color = symbol.new Color();
		color.red = 0;
		color.green = 255;
		color.blue = 0;
		color.alpha = 126;

		symbol.setSurface(color, 1, 3);

		Graphic graphic = new Graphic(geometry, symbol);
		return graphic;
	}

	/**
	 * Builds the red centre-dot graphic only, with alpha 125; unlike drawCircle it leaves overlays
	 * and the camera alone.
	 */
	private Graphic drawCircleCenter(GeoPoint point, int radius)
	{
		Geometry geometry = new Geometry();
		geometry.setCircle(point, radius);

		Symbol symbol = new Symbol();
		Symbol.Color color = symbol.new Color();
		color.red = 255;
		color.green = 0;
		color.blue = 0;
		color.alpha = 125;

		symbol.setSurface(color, 1, 3);

		Graphic graphic = new Graphic(geometry, symbol);
		return graphic;
	}
}
