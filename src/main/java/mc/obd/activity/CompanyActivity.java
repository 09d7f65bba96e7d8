package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class CompanyActivity extends Activity implements View.OnClickListener {
	protected final String TAG = "CompanyActivity";

	private Context context;
	private WaitDialog waitDialog;
	private TextView textViewBack;
	private WebView webView;
	/**
	 * Written on the main thread and polled by the watchdog thread.
	 */
	private boolean finishConnect = false;
	/**
	 * Message codes handled by the handler below.
	 */
	private final int HANDLERFINISH = 0;
	private final int HANDLERFAIL = 1;
	private final int HANDLESHOW = 2;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread. So
	 * handleMessage runs there, and the background threads can safely ask for dialog changes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case HANDLESHOW:
					waitDialog = new WaitDialog(CompanyActivity.this, "正在加载", getLayoutInflater().inflate(R.layout.activity_company, null));
					waitDialog.show(3000);
					break;
				case HANDLERFINISH:
					// Any exception is ignored. For example, if the page finishes before
					// HANDLESHOW has run, waitDialog is still null and the resulting exception is
					// swallowed.
					try {
						waitDialog.dismiss(null);
					} catch (Exception e) {
					}
					break;
				case HANDLERFAIL:
					waitDialog.dismiss("加载失败");
					break;
				default:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		context = this;

		MyApplication.getInstance().addActivity(this);

		initWidget();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		List<Map<String, String>> webAddress = StringResource.listCompany;
		if (webAddress != null && webAddress.size() > 0) {
			String address = webAddress.get(0).get("WEBADDRESS");
			if (!address.startsWith("http://") && !address.startsWith("https://"))
				address = "http://" + address;
			webView.loadUrl(address);
		} else {
			webView.loadUrl("http://www.company.example");
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Redirects can make onPageFinished fire more than once; each call sends another
				// HANDLERFINISH.
				finishConnect = true;
				Message msg = new Message();
				msg.what = HANDLERFINISH;
				handler.sendMessage(msg);
			}
		});

		// Report a load failure if the page has not finished within about ten seconds
		new Thread(new Runnable() {
			// Counts one-second sleeps. The flag is checked before each sleep, and failure is
			// posted after the eleventh sleep if the page still has not finished.
			int counter = 0;
			@Override
			public void run() {
				while (true) {
					try {
						if (finishConnect)
							break;
						Thread.sleep(1000L);
						counter++;
						if (counter > 10) {
							Message msg = new Message();
							msg.what = HANDLERFAIL;
							handler.sendMessage(msg);
							break;
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");

		// Show the wait dialog once the web view has been laid out
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// Polls every 200 ms until layout gives the WebView a width. Each onResume
						// starts a new poller, so every resume creates and shows a new dialog.
						if (webView.getWidth() != 0)
							break;
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
				}
				Message msg = new Message();
				msg.what = HANDLESHOW;
				handler.sendMessage(msg);
		    }
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogSwitch.w(TAG, "onRestart", "...");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
		// Lets the watchdog exit at its next check instead of posting a failure after the activity
		// is gone.
		finishConnect = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
		// 返回按键
		case KeyEvent.KEYCODE_BACK:
			// Finishes, then still passes the key to the superclass.
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_company_textview_back:
				finish();
				break;
			default:
		}
	}

	private void initWidget() {
		textViewBack = (TextView) findViewById(R.id.activity_company_textview_back);
		textViewBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.activity_company_webview);
		// Turns off the overscroll effect at the edges of the page.
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
	}
}
