/*
 * Lets a user ask for a forgotten password. A non-empty username is URL-encoded into the query of
 * a POST to the ForgotPassword service. The JSON reply then decides between two toasts: one saying
 * the password was emailed, after which the screen closes, and one saying the username is invalid.
 * A progress dialog from Utils is shown while the request runs, and each reply path hides it. A
 * connection failure goes through the notifyUiComponent handler, which shows the no-internet
 * toast.
 */
package com.cysavel.taskmanagement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class ForgotPasswordActivity extends FragmentActivity {
	EditText edt_username;
	Button btn_submit;
	/**
	 * Public because getField, which the tests use to swap the client's thread pool, finds only
	 * public fields; one client serves every request of the screen.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		edt_username = (EditText) findViewById(R.id.edt_username);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only wholly empty text matches here, so a username of spaces is still sent.
				if(edt_username.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(),"Please enter username.",Toast.LENGTH_LONG).show();
				}else{
					forgotPassword(edt_username.getText().toString());
				}
			}
		});
	}

	Handler notifyUiComponent = new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 is the only message handled; any other is ignored.
			if(msg.what==1){
				Utils.showToast("You are not currently connected to internet. Please try again.! ",ForgotPasswordActivity.this);
			}
		}
	};

	public void forgotPassword(String username){
		try{
			if(Utils.isNetworkAvailable(ForgotPasswordActivity.this)){

				Utils.showProgressDialog(ForgotPasswordActivity.this,"Please wait...");
				// Encoding keeps spaces, & or = in a username from breaking the query; the
				// username travels in the query even though the method is POST.
				String url="http://www.workboard.example/UserLoginService.svc/ForgotPassword?user="+URLEncoder.encode(username, "UTF-8");
				client.post(url, new AsyncHttpResponseHandler() {
					public void onSuccess(int responseCode, String response) {
						// Keeps the reply's status code in the static Utils field, where it
						// outlives this screen.
						Utils.response_code=responseCode;
						super.onSuccess(response);
						try{
							// The outcome sits in the first object of a JSON array; a reply that
							// is not an array, or an empty array, throws JSONException and ends in
							// the Server issue toast.
							JSONObject jForgot=new JSONArray(response).getJSONObject(0);
							// Success needs an error field whose text is false; a missing field is
							// treated as an invalid username.
							if(jForgot.has("error") && jForgot.getString("error").equalsIgnoreCase("false")){
								Toast.makeText(getApplicationContext(), "Your password has been emailed to you.",Toast.LENGTH_LONG).show();
								// Closes this screen, so the user returns to whatever started it.
								finish();
							}else{
								Toast.makeText(getApplicationContext(), "Invalid username!",Toast.LENGTH_LONG).show();
							}
							Utils.hideProgressDialog();
						}catch(JSONException e){
							e.printStackTrace();
							Utils.hideProgressDialog();
							Utils.showToast("Server issue!", ForgotPasswordActivity.this);
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Utils.hideProgressDialog();
						if (notifyUiComponent != null) {
							// Message 1 makes the handler above show the no-internet toast.
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				});

			}else{Utils.hideProgressDialog();Utils.showToast("You are not currently connected to internet. Please try again.! ",ForgotPasswordActivity.this);}
		}catch(Exception e){
			// Reached by failures before the request goes out, such as the encoding step, which
			// declares UnsupportedEncodingException; the dialog is hidden in case it was already
			// shown.
			e.printStackTrace();
			Utils.hideProgressDialog();
		}
	}
}
