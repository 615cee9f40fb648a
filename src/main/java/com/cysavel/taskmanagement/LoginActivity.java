/*
 * Shows a login form, checks that both fields are filled, and sends the credentials to a login web
 * service through an asynchronous HTTP client. When a user name and password are already saved in
 * the default shared preferences, onCreate logs in with them straight away, and those are the
 * values a successful login writes. A success stores the user id, name, password and admin flag,
 * opens TaskActivity for admins or ViewTaskActivity for everyone else, and closes this screen.
 * HTTP failures go through a Handler that shows a no-connection toast.
 */
package com.cysavel.taskmanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class LoginActivity extends FragmentActivity {
	EditText edt_username, edt_password;
	Button btn_login;
	TextView tv_forgot_password;
	public SharedPreferences mPrefs;
	 public AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Twenty seconds in milliseconds, applied to the shared client before each login post.
     */
    final int DEFAULT_TIMEOUT = 20 * 1000; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Keeps the soft keyboard closed when the screen first opens, even though it starts with
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	// Default preferences shared with the rest of the app; this class reads and writes the keys
	// user_name, user_pwd, user_id and is_admin.
	mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		tv_forgot_password=(TextView)findViewById(R.id.tv_forgot_password);
		tv_forgot_password.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,ForgotPasswordActivity.class));
			}
		});
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected here, so a value made only of spaces
				// still reaches getLogin.
				if(edt_username.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(),"Please enter username.",Toast.LENGTH_LONG).show();
				}else if(edt_password.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(),"Please enter password.",Toast.LENGTH_LONG).show();
				}else{
					getLogin(edt_username.getText().toString(),edt_password.getText().toString());
				}
			}
		});
		// Log in automatically with stored credentials
		if((!mPrefs.getString("user_name", "").equalsIgnoreCase("")) && (!mPrefs.getString("user_pwd","").equalsIgnoreCase(""))){
			// Runs after both listeners are attached and uses the same getLogin path as the
			// button, so a stale saved password simply ends in the invalid-credentials toast.
			getLogin(mPrefs.getString("user_name", ""),mPrefs.getString("user_pwd", ""));
		}
	}
	
	
	/**
	 * Created on the main thread, so its messages run on the UI thread; what 0 opens TaskActivity
	 * and closes this screen, and what 1 shows the no-connection toast, which is what onFailure
	 * sends.
	 */
	Handler notifyUiComponent = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				startActivity(new Intent(LoginActivity.this,
						TaskActivity.class));
				finish();
			}else if(msg.what==1){
				Utils.showToast("You are not currently connected to internet. Please try again.! ",LoginActivity.this);
			}

		}
	};
	
	/**
	 * Shows a progress dialog, posts the URL-encoded credentials plus the device token, and leaves
	 * the result to the callbacks, which hide the dialog; any exception while building the request
	 * is logged and the dialog hidden.
	 */
	public void getLogin(String username,String pwd){
		try{
			if(Utils.isNetworkAvailable(LoginActivity.this)){
		
				Utils.showProgressDialog(LoginActivity.this,"Please wait...");
				
				System.out.println("Get Login Url :--------- device token"+Utils.strDeviceToken);	
				// Encoding keeps reserved characters from breaking the query, for example a
				// password of "a b&c" is sent as "a+b%26c"; the device token is appended
				// unencoded.
				String urlLogin="http://www.workboard.example/UserLoginService.svc/UserLogin?user="+URLEncoder.encode(username, "UTF-8")+"&pass="+URLEncoder.encode(pwd, "UTF-8")+"&deviceid="+Utils.strDeviceToken;
				System.out.println("My Device ID:" + Utils.strDeviceToken);	
				
			
				client.setTimeout(DEFAULT_TIMEOUT);
				client.post(urlLogin, new AsyncHttpResponseHandler() {
					// Expects a JSON array whose first object has error "false", for example
					// [{"error":"false","userid":"7","username":"sam","is_admin":"1"}]; a missing
					// error key or any other value counts as bad credentials, and unparsable JSON
					// or a missing field ends in the "Server issue!" toast.
					public void onSuccess(int responseCode, String response) {
						Utils.response_code=responseCode;
						super.onSuccess(response);
						try{
							
							JSONArray jObj=new JSONArray(response);
							System.out.println("Login Response >>"+jObj);
							JSONObject jLogin=jObj.getJSONObject(0);
							if(jLogin.has("error") && jLogin.getString("error").equalsIgnoreCase("false")){
									System.out.println("User ID >>"+jLogin.getString("userid"));
									Editor prefsEditor = mPrefs.edit();
						    		prefsEditor.putString("user_id", jLogin.getString("userid"));
						    		prefsEditor.commit();
						    		Editor prefsEditor1 = mPrefs.edit();
						    		prefsEditor1.putString("user_name",jLogin.getString("username"));
						    		prefsEditor1.commit();
						    		Editor prefsPassword = mPrefs.edit();
						    		// Saves the password as typed rather than a value from the
						    		// response, so the next start can log in again without input.
						    		prefsPassword.putString("user_pwd",pwd);
						    		prefsPassword.commit();
						    		Editor prefsAdmin = mPrefs.edit();
						    		prefsAdmin.putString("is_admin",jLogin.getString("is_admin"));
						    		prefsAdmin.commit();

						    		System.out.println("User Name >>"+jLogin.getString("username"));
						    		// Only is_admin "1" (case-insensitive) opens TaskActivity; any
						    		// other value, such as "0", opens ViewTaskActivity.
						    		if(jLogin.getString("is_admin").equalsIgnoreCase("1"))
						    		{
						    		startActivity(new Intent(LoginActivity.this, TaskActivity.class));
						    		}
						    		else
						    		{
						    			startActivity(new Intent(LoginActivity.this, ViewTaskActivity.class));
						    		}
									// Removes the login screen from the back stack so Back does
									// not return to it.
									finish();
							}else{
								Toast.makeText(getApplicationContext(), "Invalid username and password!",Toast.LENGTH_LONG).show();
							}
							// Runs after both the success and the rejection branches, so the
							// dialog closes either way.
							Utils.hideProgressDialog();
						}catch(JSONException e){
							e.printStackTrace();
							Utils.hideProgressDialog();
							Utils.showToast("Server issue!", LoginActivity.this);
						}
						
					}


					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Utils.hideProgressDialog();
						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
						}
						
						
						
					}
					
					 
				});
				
			}else{Utils.hideProgressDialog();Utils.showToast("You are not currently connected to internet. Please try again.! ",LoginActivity.this);}
		}catch(Exception e){
			e.printStackTrace();
			Utils.hideProgressDialog();
		}
		
	}
	

}
