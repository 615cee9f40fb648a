/*
 * Shows one task's details from intent extras and lets the user send that task by email, push
 * notification or SMS. Each of the three icons asks for confirmation in a yes/no dialog, and "yes"
 * waits one second and then calls emailTask, pushNotification or smsTask. Each of these methods
 * posts the task and user ids to a web service and reports the "error" field of the first JSON
 * object in an alert. The detail views are filled half a second after onCreate from the stored
 * extras. HTTP failures send message 1 to one shared Handler that shows a no-connection toast, and
 * the back icon restarts TaskActivity as a fresh task.
 */
package com.cysavel.taskmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class NotifyActivity extends FragmentActivity {
	TextView tv_task_name, tv_task_date, tv_user_name, tv_task_type,tv_task_status;

	ImageView img_checkmark, img_notification, img_email, img_sms,img_backtoprevious;
	boolean isPushNotificationSent,isSMSSent,isEmailSent;
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Filled from intent extras in onCreate and read later by the delayed runnables and the send
	 * methods; Bundle.getString gives null for any key that is absent.
	 */
	String userid, taskid, taskTitle, taskDescription, tmpDeadLineValue,tmpUserValue, tmpDeviceID, taskSection;
	
	LinearLayout linear_task_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// With no extras at all, every one of these strings keeps its default of null.
		if (b != null) {
			userid = b.getString("tmpUserID");
			taskid = b.getString("tmpTaskID");
			taskTitle = b.getString("name");
			taskDescription = b.getString("description");
	
			taskSection = b.getString("tmpSectionValue");
			tmpUserValue = b.getString("tmpUserValue");
			tmpDeadLineValue = b.getString("tmpDeadLineValue");
			tmpDeviceID = b.getString("tmpDeviceID");
			
		}

	

		// Some of these fields are looked up again as locals in the delayed runnable below, which
		// sets the text on the same views.
		img_checkmark = (ImageView) findViewById(R.id.img_checkmark);
		tv_task_name = (TextView) findViewById(R.id.tv_task_name);
		tv_task_date = (TextView) findViewById(R.id.tv_task_date);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_task_type = (TextView) findViewById(R.id.tv_task_type);
		tv_task_status = (TextView) findViewById(R.id.tv_task_status);
		
		img_email = (ImageView) findViewById(R.id.img_email);
		img_notification = (ImageView) findViewById(R.id.img_notification);
		img_sms = (ImageView) findViewById(R.id.img_sms);
	

		
		// The "no" button has an empty listener; the dialog closes itself on either button.
		img_email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NotifyActivity.this)
				.setTitle("Email task?")
				.setMessage("Do you want to email this task?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// This Handler is made on the main thread, so emailTask runs on
								// the UI thread one second after "yes" is pressed.
								new Handler().postDelayed(
										new Runnable() {

											public void run() {
												
									emailTask(userid,taskid);
																}
										}, 1000);
							}
						})
						
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {


									}
								}).show();

				

				
				
				
			}
		});
		img_notification.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NotifyActivity.this)
				.setTitle("Notify task?")
				.setMessage("Do you want to notify User?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								new Handler().postDelayed(
										new Runnable() {

											public void run() {
											try {
												// The token and title are URL-encoded here because
												// pushNotification joins them into its URL as they
												// are; the ids are passed unencoded. A null token or
												// title makes encode throw, and the catch logs it so
												// no request is sent.
												pushNotification(userid,taskid, URLEncoder.encode(tmpDeviceID, "UTF-8"), URLEncoder.encode(taskTitle, "UTF-8"));
											
										
												} catch (Exception e) {
													e.printStackTrace();
												}
																}
										}, 1000);
							}
						})
						
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {


									}
								}).show();

				

			}
		});
		img_sms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NotifyActivity.this)
				.setTitle("SMS task?")
				.setMessage("Do you want to sms this task?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								new Handler().postDelayed(
										new Runnable() {

											public void run() {
												// Runs on the UI thread after the same one-second
												// delay as the other two actions.
												smsTask(userid,taskid);
																}
										}, 1000);
							}
						})
						
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {


									}
								}).show();


			
			}
		});
		
		linear_task_main=(LinearLayout)findViewById(R.id.linear_task_main);
		
		img_backtoprevious=(ImageView)findViewById(R.id.img_backtoprevious);
		img_backtoprevious.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NotifyActivity.this, TaskActivity.class);
				// NEW_TASK together with CLEAR_TASK clears the current task, so TaskActivity
				// becomes its only activity and this screen is destroyed.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});
		
		
		// Fills the detail views 500 ms after onCreate; the status text is always set to "In
		// Progress", whatever the extras say.
		new Handler().postDelayed(
				new Runnable() {

					public void run() {
						TextView tv_task_name = (TextView) findViewById(R.id.tv_task_name);
						tv_task_name.setText(taskTitle);

						TextView tv_task_date = (TextView) findViewById(R.id.tv_task_date);
					
						// An empty deadline leaves the date view with the text it had before.
						if (!tmpDeadLineValue.equalsIgnoreCase("")) {
							tv_task_date.setText(tmpDeadLineValue);
						}

				
						TextView tv_description = (TextView) findViewById(R.id.tv_description);
						tv_description.setText(taskDescription);

					
						TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
						tv_user_name.setText(tmpUserValue);

						TextView tv_task_type = (TextView) findViewById(R.id.tv_task_type);
						tv_task_type.setText(taskSection);

						
						TextView tv_task_status = (TextView) findViewById(R.id.tv_task_status);
						
						tv_task_status.setText("In Progress");

							
					
						

					}
				}, 500);
		
	}
	
	/**
	 * Posts the task id, user id, encoded device token and encoded message to the push
	 * notification service and reports the reply in an alert. Unlike getLogin in LoginActivity, it
	 * shows no progress dialog and sets no timeout, so the client's current timeout applies.
	 */
	public void pushNotification(String userId, String taskID,String tokenID, String msg) {
		try {
			if (Utils.isNetworkAvailable(NotifyActivity.this)) {
				System.out.println("User ID >>" + userId);
				System.out.println("TASK ID >>" + taskID);
				System.out.println("Token ID >>" + tokenID);
				System.out.println("Message ID >>" + msg);

				String url = "http://www.workboard.example/GCMService.svc/GCMNoti?task_id="
						+ taskID
						+ "&user_id="
						+ userId
						+ "&dev_id="
						+ tokenID
						+ "&msg=" + msg;

				System.out.println("Push Notification  Url :--------- " + url);
				client.post(url, new AsyncHttpResponseHandler() {
					public void onSuccess(int responseCode, String response) {
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response from push notification :--------- "
										+ response);

						try {

							JSONArray jObj = new JSONArray(response);

							System.out.println("Message Response >>" + jObj);
	
							JSONObject jPush = jObj.getJSONObject(0);
							// Only error "true" counts as a failure here; a reply with error
							// "false" or no error key shows "Thank You!", which is the reverse of
							// the login check.
							if (jPush.has("error") && jPush.getString("error").equalsIgnoreCase(
										"true")) {
									new AlertDialog.Builder(
											NotifyActivity.this)
											.setTitle("Error")
											.setMessage("Server issue!")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							} else {
									new AlertDialog.Builder(
											NotifyActivity.this)
											.setTitle("Thank You!")
											.setMessage("")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							}

						}

						catch (Exception e) {
							e.printStackTrace();
							Utils.showToast("Server issue!", NotifyActivity.this);
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {

						super.onFailure(arg0, arg1);
					

						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
						}

					}

				});

			} else {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						NotifyActivity.this);
			}



		} catch (Exception e) {
			// Exceptions thrown while building or sending the request end here, and any progress
			// dialog Utils has open is hidden.
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same request and reply handling as pushNotification, but sends only the task and
	 * user ids to the SMS endpoint, without encoding either of them.
	 */
	public void smsTask(String userId ,String smsTaskID ) {
		try {
			if (Utils.isNetworkAvailable(NotifyActivity.this)) {
				System.out.println("User ID >>" + userId);
				System.out.println("SMS TASK ID >>" + smsTaskID);

				String url = "http://www.workboard.example/TaskService.svc/SMSTask?task_id="
						+ smsTaskID
						+ "&user_id="
						+ userId;
				System.out.println("SMS Task Url :--------- " + url);
				client.post(url, new AsyncHttpResponseHandler() {
					public void onSuccess(int responseCode, String response) {
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response from sms :--------- "
								+ response);

						try {

							JSONArray jObj = new JSONArray(response);

							System.out.println("Message Response >>" + jObj);

							JSONObject jSMS = jObj.getJSONObject(0);
							if (jSMS.has("error") && jSMS.getString("error").equalsIgnoreCase(
										"true")) {
									new AlertDialog.Builder(NotifyActivity.this)
											.setTitle("Error")
											.setMessage("Server issue!")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							} else {
									new AlertDialog.Builder(NotifyActivity.this)
											.setTitle("Thank You!")
											.setMessage("")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							}

						}

						catch (Exception e) {
							e.printStackTrace();
							Utils.showToast("Server issue!", NotifyActivity.this);
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {

						super.onFailure(arg0, arg1);
					

						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
						}

					}

				});

			} else {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						NotifyActivity.this);
			}

		

		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same request and reply handling as smsTask, with the email endpoint; the ids are
	 * joined into the query unencoded.
	 */
	public void emailTask(String userId, String emailTaskID) {
		try {
			if (Utils.isNetworkAvailable(NotifyActivity.this)) {
				System.out.println("User ID >>" + userId);
				System.out.println("Email ID >>" + emailTaskID);

				String url = "http://www.workboard.example/TaskService.svc/EmailMulatiTask?task_id="
						+ emailTaskID
						+ "&user_id="
						+ userId;
				System.out.println("email Task Url :--------- " + url);
				client.post(url, new AsyncHttpResponseHandler() {
					public void onSuccess(int responseCode, String response) {
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response from email :--------- "
								+ response);

						try {

							JSONArray jObj = new JSONArray(response);

							System.out.println("Message Response >>" + jObj);
							JSONObject jEmail = jObj.getJSONObject(0);
							if (jEmail.has("error") && jEmail.getString("error").equalsIgnoreCase(
										"true")) {
									new AlertDialog.Builder(NotifyActivity.this)
											.setTitle("Error")
											.setMessage("Server issue!")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							} else {
									new AlertDialog.Builder(NotifyActivity.this)
											.setTitle("Thank You!")
											.setMessage("")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();

							}

						}

						catch (Exception e) {
							System.out.println("In Email Catch");
							e.printStackTrace();
							Utils.showToast("Server issue!", NotifyActivity.this);
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {

						super.onFailure(arg0, arg1);
						

						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
							System.out.println("In OverRide Failure");
						}

					}

				});

			} else {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						NotifyActivity.this);
			}


		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Message 1 shows the no-connection toast on the UI thread; messages 0 and 2 are accepted and
	 * do nothing.
	 */
	Handler notifyUiComponent = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

			} else if (msg.what == 1) {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						NotifyActivity.this);
			} else if (msg.what == 2) {

			}

		}
	};
	
	
}
