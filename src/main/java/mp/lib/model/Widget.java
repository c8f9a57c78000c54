/*
 * Shows a payment widget page inside a dialog and wires the page's script callbacks back into the
 * app. createWidgetDialog builds a borderless dialog whose only content is a WebView with id 1,
 * builds the widget URL from the session, the SIM details and the device class, and starts loading
 * it. bindWidget must then be given that same dialog, since it finds the WebView by id 1 and
 * attaches a FortumoAndroid object as the script interface, along with the cancel, chrome and view
 * clients. FortumoAndroid records a successful payment in the session and the database, or reports
 * a cancellation, and then dismisses the dialog on the UI thread.
 */
package mp.lib.model;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import mp.Analytics;
import mp.MpActivity;
import com.dorrefen.bk.model.Database;
import mp.lib.Log;
import mp.lib.PaymentSender;
import mp.lib.SimInfo;
import mp.lib.SmsSender;
import mp.lib.UrlBuilder;
import mp.lib.UrlParams;

public class Widget {

	static class WidgetHolder {

		PaymentSender sender;
		FortumoAndroid fortumo;
		Database database;
	}

	public static boolean enabled = false;

	/**
	 * DOM storage settings exist only from API level 7, so older devices skip this step.
	 */
	private static void enableDomStorage(WebView webView) {
		if (Build.VERSION.SDK_INT >= 7) {
			WebSettings settings = webView.getSettings();
			settings.setDomStorageEnabled(true);
		}
	}

	/**
	 * setLayerType exists only from Honeycomb on; from then the view is drawn in a software layer.
	 */
	private static void enableSoftwareRendering(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			Log.Debug.log("Software rendering enabled.");
		}
	}

	public static Dialog createWidgetDialog(Context context, Session user,
			String tcPrice, String tcCurrency, String productName,
			double multiplier, int iapDeviceCode) {

		// Create dialog
		Dialog dialog = new Dialog(context);

		Window window = dialog.getWindow();
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// A 1x1 bitmap drawable replaces the default dialog background and is stretched to fill
		// the window.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		window.setBackgroundDrawable(new BitmapDrawable(bitmap));

		// Create webview for the container
		WebView webView = new WebView(context);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		enableDomStorage(webView);

		// Colour 0 is fully transparent, so the page's own background shows through.
		webView.setBackgroundColor(0);
		// bindWidget looks the WebView up by this id.
		webView.setId(1);
		webView.setPadding(0, 0, 0, 0);
		webView.setFocusable(true);
		
		TouchListener touchListener = new TouchListener();
		webView.setOnTouchListener(touchListener);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup.LayoutParams viewGroup = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(linearLayout, viewGroup);
		linearLayout.setMinimumHeight(180);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The window is hardware accelerated while enableSoftwareRendering puts the WebView
			// itself in a software layer.
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			
			enableSoftwareRendering(webView);
		}

		// Loading starts here, before bindWidget attaches the script interface and the clients.
		String url = buildWidgetUrl(context, user, multiplier,
				user.getPaymentCode(), tcPrice, tcCurrency, productName,
				iapDeviceCode);

		Log.Debug.log(url);
		Analytics.trackEvent("Starting to load widget");
		Analytics.setAttribute("widget", "true");

		webView.loadUrl(url);

		return dialog;
	}

	public static void bindWidget(Dialog dialog, final Session user, MpActivity activity, final Payment payment) {
		// Only fortumo is filled here; the holder is handed to CancelListener.
		WidgetHolder holder = new WidgetHolder();
		WebView webView = ((WebView) dialog.findViewById(1));

		holder.fortumo = new FortumoAndroid(activity, payment, user, webView);

		webView.requestFocus();
		// Page script reaches the methods marked @JavascriptInterface under this name.
		webView.addJavascriptInterface(holder.fortumo, "FortumoAndroid");
		dialog.setOnCancelListener(new CancelListener(holder, activity, user));
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new ViewClient(activity));
	}
	
	public static Payment createPayment(final String productName, final String displayString) {
		Payment payment = new Payment(productName, displayString);
		payment.setType(3);

		return payment;
	}

	/**
	 * Maps device codes to the inapp parameter: -7 gives "tablet", 31 gives "not_supported", and
	 * any code not listed, such as 1, gives "unknown".
	 */
	public static String classifyDevice(int iapDeviceCode) {
		switch (iapDeviceCode) {
		case (-73):
		case (-71):
		case (-7):
		case (0):
			return "tablet";
		case (5):
		case (6):
		case (7):
		case (31):
		case (32):
		case (51):
		case (72):
			return "not_supported";
		}
		
		return "unknown";
	}

	private static String buildWidgetUrl(Context context, Session user, double multiplier, String paymentCode,
			String tcPrice, String tcCurrency, String productName,
			int iapDeviceCode) {
		
		UrlParams urlParams = new UrlParams(UrlBuilder.resolve("https://a.fortumo.com/"));

		urlParams.setPath("mobile_widget");
		urlParams.appendPath(user.getWidgetId());
		urlParams.addParam("service_id", user.getServiceId());
		urlParams.addParam("user_id", user.getUserId());

		// Price and currency are sent only as a pair; if either is empty, neither is added.
		if (!TextUtils.isEmpty(tcPrice) && !TextUtils.isEmpty(tcCurrency)) {
			urlParams.addParam("tc_price", tcPrice);
			urlParams.addParam("tc_currency", tcCurrency);
		}

		// product_name comes from the session, while the productName argument is sent as
		// display_string.
		urlParams.addParam("product_name", user.getProductName());

		if (!TextUtils.isEmpty(productName)) {
			urlParams.addParam("display_string", productName);
		}

		// Two decimals, so a multiplier of 1.5 is sent as "1.50".
		urlParams.addParam("multiplier", String.format("%.2f", multiplier));
		urlParams.addParam("payment_code", paymentCode);
		urlParams.addParam("inapp", classifyDevice(iapDeviceCode));

		// parse MCC and MNC codes
		SimInfo.SimDetails simDetailsFrom = SimInfo.getSimDetails(context);

		urlParams.addParam("mnc", simDetailsFrom.getMnc());
		urlParams.addParam("mcc", simDetailsFrom.getMcc());

		// add msisdn
		String msisdn = SimInfo.getMsisdn(context);

		// The number is sent only when SimInfo returns a non-empty value.
		if (!TextUtils.isEmpty(msisdn)) {
			urlParams.addParam("msisdn", msisdn);
		}

		// add library version
		urlParams.addParam("android", "9.1.2-o");

		// Add channelId
		String channelId = Analytics.getChannelId(context);
		if (channelId != null) {
			urlParams.addParam("channel_id", channelId);
		}

		return urlParams.build().toString();
	}

	/**
	 * Exposed to the widget page under the name FortumoAndroid. Script calls these methods on a
	 * WebView background thread rather than the UI thread, so dismissal goes through
	 * runOnUiThread.
	 */
	public static class FortumoAndroid {

		private final MpActivity activity;
		private final Payment payment;
		private final Session user;
		final WebView webView;

		public FortumoAndroid(MpActivity activity, Payment payment, Session user, WebView webView) {

			this.activity = activity;
			this.payment = payment;
			this.user = user;
			this.webView = webView;
		}

		@JavascriptInterface
		public void onSuccess(String id, String amount, String price, String currency, String creditName) {
			Log.Debug.log("FortumoAndroid.onSuccess");
			Map<String, String> params = new HashMap<String, String>();
			params.put("price", price);
			params.put("currency", currency);
			Analytics.trackEventWithParams("Widget payment succesful", params);

			Log.Debug.log("\tid: " + id);
			Log.Debug.log("\tamount: " + amount);
			Log.Debug.log("\tprice: " + price);
			Log.Debug.log("\tcurrency: " + currency);
			Log.Debug.log("\tcredit_name: " + creditName);

			// Treated as a credit purchase only when a real credit name arrives and amount is not
			// "1". For example, creditName "gold" with amount "100" renames item 0 and stores both
			// values on the session, while amount "1" or creditName "undefined" skips this step.
			if (!TextUtils.isEmpty(creditName) && !"undefined".equals(creditName) && !"1".equals(amount)) {
				payment.setCreditPurchase(true);
				
				payment.getItem(0).setName(creditName);
				user.setCreditName(creditName);
				user.setAmount(amount);
			}
			user.setCurrency(currency);
			user.setPrice(price);
			// Status 2 is set on the session before it is saved.
			user.setStatus(2);
			
			// The session is written to the database and saved through the activity before the
			// activity is told the payment completed.
			Database database = Database.getInstance(activity.getApplicationContext());
			SQLiteDatabase db = database.open();
			user.saveTo(db);
			database.close();
			
			user.save(activity);

			// Dialog 13 is removed from the activity's managed dialogs before the completion
			// callback runs.
			activity.removeDialog(13);
			activity.onPaymentCompleted(user);

			dismissOnUiThread();
		}

		/**
		 * Reports a failed payment; it works like onClose but also tracks a failure analytics
		 * event before removing dialog 13 and cancelling.
		 */
		@JavascriptInterface
		public void onFailed() {
			Log.Debug.log("FortumoAndroid.onFailed");
			Analytics.trackEvent("Widget payment failed");

			activity.removeDialog(13);
			dismissOnUiThread();
			activity.onPaymentCanceled();
		}

		@JavascriptInterface
		public boolean sendSms(String addr, String text) {
			Log.Debug.log("FortumoAndroid.sendSms");

			if ((addr != null) && (text != null) && (0 < addr.length())) {
				Log.error(
						String.format("Required parameters are empty"));
				return false;
			}

			// Unless SEND_SMS is granted to the app or its caller, nothing is sent and false is
			// returned.
			String permission = "android.permission.SEND_SMS";
			if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.error(
						String.format("Required permission \"%s\" is NOT granted.",
								permission));

				return false;
			}

			SimInfo.SimDetails simDetailsFrom = SimInfo.getSimDetails(activity);

			// check if reliable MCC and MNC codes are available
			if (simDetailsFrom.getMnc().equals("0") && simDetailsFrom.getMcc().equals("0")) {
				Log.warn(
						String.format("Cannot send SMS. No mcc/mnc"));
				return false;
			}

			// A return of true only means the message was handed to SmsSender.
			SmsSender.send(addr, text, null, null);

			return true;
		}

		@JavascriptInterface
		public void onClose() {
			Log.Debug.log("FortumoAndroid.onClose");

			activity.removeDialog(13);
			dismissOnUiThread();
			activity.onPaymentCanceled();
		}

		/**
		 * Passes this object to a UiRunnable that runs on the UI thread.
		 */
		private void dismissOnUiThread() {
			Log.Debug.log("Widget downing tear.");
			activity.runOnUiThread(new UiRunnable(this));
		}
	}

}
