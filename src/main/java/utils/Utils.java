/*
 * Static helpers and shared state: a connectivity check, one reusable progress dialog, long
 * toasts, and static lists of string maps and image views that any class can read or change.
 */
package utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Utils {

	public static String strDeviceToken = "";
	public static int response_code;

	public static ArrayList<HashMap<String, String>> taskList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> userViewList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> sectionList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<ImageView> imageList = new ArrayList<ImageView>();

	static ProgressDialog progressDialog;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected.
		return info != null && info.isConnected();
	}

	public static void showProgressDialog(Context context, String message) {
		// Closes any earlier dialog first; otherwise overwriting the field would leave that dialog
		// open with nothing holding it to dismiss.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(context, "", message);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even if the dialog was not showing, so repeated hide calls do nothing.
		progressDialog = null;
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
