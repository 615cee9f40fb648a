/*
 * Shows the task list screen. It loads sections, users and tasks over HTTP, draws one row per
 * task, and offers user and section filters, status toggling, editing, calling and bulk actions.
 * Each request goes through the shared AsyncHttpClient, and its callback stores parsed data in
 * static lists on Utils, then posts a numbered message to notifyUiComponent, which rebuilds a
 * spinner or redraws the rows. A long press on a row switches the toolbar into selection mode. In
 * that mode the row check marks write "is_checked" into the same task maps that the delete,
 * summary, email, SMS and notify actions read.
 */
package com.cysavel.taskmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class TaskActivity extends FragmentActivity{

	// instance Variables
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Container that displayTaskListLayout empties and refills with one inflated row per entry of
	 * Utils.taskList.
	 */
	LinearLayout linear_task_main;
	/**
	 * User spinner adapter, created anew each time message 2 arrives. The delete flow notifies it
	 * only once it exists.
	 */
	ArrayAdapter<MyData> adapter;
	Spinner user_spinner,spinner_task_section;
	/**
	 * True while a real section, rather than the placeholder at position 0, is selected in the
	 * section spinner.
	 */
	boolean isSectiontask = false;
	/**
	 * Id and title of the last section picked. The id is read by the getUserList call that runs
	 * 100 ms after the pick.
	 */
	String tmpSectionID = "";
	String tmpSectionValue = "";
	/**
	 * The back, delete, setting (summary), email, notification and SMS icons are visible only in
	 * selection mode; add task and logout are visible only outside it.
	 */
	ImageView img_add_task,img_backtoprevious,img_delete_icon,img_notification, img_email,img_sms,img_setting;
	RelativeLayout rl_user_filter;
	/**
	 * Indexed like the user spinner: index 0 is the "All" entry with an empty value, and index i+1
	 * holds the i-th user of the last getUserList response.
	 */
	MyData[] items;
	/**
	 * Indexed like the section spinner: index 0 is the "Task Section" placeholder with an empty
	 * id, and index i+1 holds the i-th section of the last response.
	 */
	MyDataSection[] itemsSection;
	/**
	 * Comma-joined lists built from the checked tasks by the bulk actions. Each buffer is
	 * recreated on confirm and later read by a delayed runnable, which strips the trailing comma.
	 */
	StringBuffer sbEMAIL_TaskID,sbEMAIL_TaskUSERID,sbSMS_TaskID,sbSMS_TaskUSERID,sbSummary_username,sbSummary_startdate,sbSummary_enddate,sbSummary_TaskUSERID;

	public SharedPreferences mPrefs;
	/**
	 * Set in onCreate. admin_user_id keeps the stored user id only when is_admin is "1" and is "0"
	 * otherwise; it is sent as the adminid parameter of the list and summary queries.
	 */
	String is_Admin = "0";
	String admin_user_id = "0";
	TextView tv_logout;
	/**
	 * Each flag limits one bulk action to a single "Server issue!" dialog. The confirm handler
	 * clears it, and the first error response of the batch sets it, so later error responses stay
	 * silent.
	 */
	boolean isSummarySent = false;
	boolean isEmailSent = false;
	boolean isSMSSent = false;
	boolean isPushNotificationSent = false;
	/**
	 * Loop count shared by the bulk actions. After a loop that completes it equals
	 * Utils.taskList.size(), so the follow-up blocks run whenever the loop finishes without
	 * throwing.
	 */
	int counter = 0;
	int isEmailCounter = 0;
	/**
	 * True while a single user is filtered. displayTaskListLayout then hides the user name on each
	 * row, since every row belongs to that user.
	 */
	boolean isFilterList = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Both keys default to "" when absent, so a missing flag is treated as non-admin.
		is_Admin = mPrefs.getString("is_admin", "");
		admin_user_id = mPrefs.getString("user_id", "");
		if(!is_Admin.equals("1")){
			admin_user_id = "0";
		}
		// Variables Init
		tv_logout = (TextView)findViewById(R.id.tv_logout);
		// Logout asks for confirmation first. On "yes" it clears the stored user id, name and
		// password, opens the login screen and finishes this activity, so Back does not return to
		// the list.
		tv_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("Alert")
				.setMessage("Do you want to logout?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						SharedPreferences.Editor ed = mPrefs.edit();
						ed.putString("user_id", "");
						ed.commit();

						ed = mPrefs.edit();
						ed.putString("user_name", "");
						ed.commit();

						ed = mPrefs.edit();
						ed.putString("user_pwd", "");
						ed.commit();

						startActivity(new Intent(TaskActivity.this, LoginActivity.class));
						finish();

					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		img_add_task = (ImageView)findViewById(R.id.img_add_task);
		// Opens the add screen without finishing this one.
		img_add_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(TaskActivity.this, AddTaskActivity.class));	
			}
		});
		user_spinner = (Spinner)findViewById(R.id.user_spinner);
		spinner_task_section = (Spinner)findViewById(R.id.user_section_spinner);
		linear_task_main = (LinearLayout)findViewById(R.id.linear_task_main);
		img_backtoprevious = (ImageView)findViewById(R.id.img_backtoprevious);

		// Leaves selection mode by restoring the normal toolbar and hiding every row check mark.
		// The is_checked values already set in the task maps are not reset here.
		img_backtoprevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_backtoprevious.setVisibility(View.GONE);
				img_delete_icon.setVisibility(View.GONE);
				img_setting.setVisibility(View.GONE);
				img_email.setVisibility(View.GONE);
				img_notification.setVisibility(View.GONE);
				img_sms.setVisibility(View.GONE);
				img_add_task.setVisibility(View.VISIBLE);
				tv_logout.setVisibility(View.VISIBLE);

				for(ImageView img : Utils.imageList){
					img.setVisibility(View.GONE);
				}
			}
		});
		img_delete_icon = (ImageView)findViewById(R.id.img_delete_icon);
		img_delete_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("Alert")
				.setMessage("Do you want to delete this task?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each row marked "1" gets a deleteTask call posted one second later. The
						// id is copied into a final local so the runnable keeps the value read in
						// this iteration.
						counter = 0;
						for (int i = 0; i < Utils.taskList.size(); i++) {
							HashMap<String, String> hm = Utils.taskList.get(i);
							// The flag is read from the task maps that the row check marks change
							// through their view tags.
							if(hm.get("is_checked").toString().equalsIgnoreCase("1")){
								System.out.println(hm.get("is_checked"));
								System.out.println(hm.get("task_id"));

								final String taskid = hm.get("task_id").toString();
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										deleteTask(taskid);
									}
								}, 1000);

							}
							counter++;
						}
						// Two seconds after confirm, after the one-second delete posts have been
						// sent, the toolbar leaves selection mode and the full list is reloaded.
						// The delay orders only when requests are sent, not when the server
						// answers them.
						if(counter == Utils.taskList.size()){
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									img_backtoprevious.setVisibility(View.GONE);
									img_delete_icon.setVisibility(View.GONE);
									img_setting.setVisibility(View.GONE);
									img_email.setVisibility(View.GONE);
									img_notification.setVisibility(View.GONE);
									img_sms.setVisibility(View.GONE);
									img_add_task.setVisibility(View.VISIBLE);
									tv_logout.setVisibility(View.VISIBLE);
									for(ImageView img : Utils.imageList){
										img.setVisibility(View.GONE);
									}
									// Position 0 is the "All" entry, which matches the unfiltered
									// reload that follows.
									user_spinner.setSelection(0);
									if(adapter != null) adapter.notifyDataSetChanged();
									getTaskContent();
								}
							}, 2000);
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		img_setting = (ImageView)findViewById(R.id.img_setting);
		img_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("Summary task?")
				.setMessage("Do you want to summary this task?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the error guard and the four buffers. For each checked task it
						// appends user name, user id, due date and created date, each followed by
						// a comma, so entry n of every buffer belongs to the same task.
						isSummarySent = false;
						counter = 0;
						sbSummary_startdate = new StringBuffer();
						sbSummary_enddate = new StringBuffer();
						sbSummary_TaskUSERID = new StringBuffer();
						sbSummary_username = new StringBuffer();

						for (int i = 0; i < Utils.taskList.size(); i++) {
							HashMap<String, String> hm = Utils.taskList.get(i);
							if(hm.get("is_checked").toString().equalsIgnoreCase("1")){

								String username = hm.get("task_user_name") + ",";
								String userid = hm.get("user_id") + ",";
								String strenddate = hm.get("task_duedate") + ",";
								String strstartdate = hm.get("task_createddate") + ",";

								sbSummary_startdate.append(strstartdate);
								sbSummary_enddate.append(strenddate);
								sbSummary_TaskUSERID.append(userid);
								sbSummary_username.append(username);
							}
							counter++;
						}

						// Runs only when at least one task is checked; with none checked, no
						// request is sent and no dialog appears.
						if(counter == Utils.taskList.size() && sbSummary_startdate.length() > 0){
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// Drops the trailing comma from each buffer. For checked users
									// with ids 7 and 9, the buffer holds "7,9," and "7,9" is
									// passed on.
									String sb_startdate = sbSummary_startdate.substring(0, sbSummary_startdate.length()-1);
									String sb_enddate = sbSummary_enddate.substring(0, sbSummary_enddate.length()-1);
									String sb_TaskUSERID = sbSummary_TaskUSERID.substring(0, sbSummary_TaskUSERID.length()-1);
									String sb_username = sbSummary_username.substring(0, sbSummary_username.length()-1);
									summaryTask(sb_username,sb_TaskUSERID,sb_startdate,sb_enddate);
								}
							}, 1000);

							// Uses the same one-second delay as the request, so the thank-you
							// dialog appears without waiting for the server. A later error
							// response opens a separate dialog.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									img_backtoprevious.setVisibility(View.GONE);
									img_delete_icon.setVisibility(View.GONE);
									img_setting.setVisibility(View.GONE);
									img_email.setVisibility(View.GONE);
									img_notification.setVisibility(View.GONE);
									img_sms.setVisibility(View.GONE);
									img_add_task.setVisibility(View.VISIBLE);
									tv_logout.setVisibility(View.VISIBLE);
									for(ImageView img : Utils.imageList){
										img.setVisibility(View.GONE);
									}
									new AlertDialog.Builder(TaskActivity.this)
									.setTitle("Thank You!")
									.setMessage("")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
								}
							}, 1000);

						}		
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		img_email = (ImageView)findViewById(R.id.img_email);
		img_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("Email task?")
				.setMessage("Do you want to email this task?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Collects comma-joined task ids and user ids of the checked rows, in the
						// same order, so the n-th task id pairs with the n-th user id.
						isEmailSent = false;
						counter = 0;
						sbEMAIL_TaskID = new StringBuffer();
						sbEMAIL_TaskUSERID = new StringBuffer();
						for (int i = 0; i < Utils.taskList.size(); i++) {
							HashMap<String, String> hm = Utils.taskList.get(i);
							if(hm.get("is_checked").toString().equalsIgnoreCase("1")){
								System.out.println(hm.get("is_checked"));
								System.out.println(hm.get("task_id"));
								String taskid = hm.get("task_id") + ",";
								String userid = hm.get("user_id") + ",";
								sbEMAIL_TaskID.append(taskid);
								sbEMAIL_TaskUSERID.append(userid);
							}
							counter++;
						}
						// With nothing checked the buffer is empty, so neither the email request
						// nor the thank-you dialog happens.
						if(counter == Utils.taskList.size() && sbEMAIL_TaskID.length() > 0){
							System.out.println("Email is called......");
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									String emailtaskid = sbEMAIL_TaskID.substring(0, sbEMAIL_TaskID.length()-1);
									String emailuserid = sbEMAIL_TaskUSERID.substring(0, sbEMAIL_TaskUSERID.length()-1);
									emailTask(emailuserid,emailtaskid);
								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									img_backtoprevious.setVisibility(View.GONE);
									img_delete_icon.setVisibility(View.GONE);
									img_setting.setVisibility(View.GONE);
									img_email.setVisibility(View.GONE);
									img_notification.setVisibility(View.GONE);
									img_sms.setVisibility(View.GONE);
									img_add_task.setVisibility(View.VISIBLE);
									tv_logout.setVisibility(View.VISIBLE);
									for(ImageView img : Utils.imageList){
										img.setVisibility(View.GONE);
									}
									new AlertDialog.Builder(TaskActivity.this)
									.setTitle("Thank You!")
									.setMessage("")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
								}
							}, 1000);
						}		
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		img_notification = (ImageView)findViewById(R.id.img_notification);
		img_notification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("Notify task?")
				.setMessage("Do you want to notify User?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unlike email and SMS, this sends one request per checked task. Each
						// carries that task's id, user id, stored device id and title as the
						// message, and is posted one second later.
						isPushNotificationSent = false;
						counter = 0;
						for (int i = 0; i < Utils.taskList.size(); i++) {
							HashMap<String, String> hm = Utils.taskList.get(i);
							if(hm.get("is_checked").toString().equalsIgnoreCase("1")){
								System.out.println(hm.get("is_checked"));
								System.out.println(hm.get("task_id"));
								final String taskid = hm.get("task_id");
								final String userid  = hm.get("user_id");
								final String tokenid  = hm.get("deviceId");
								final String msg  = hm.get("task_title");// Send Task Title as msg.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											// Token and message are URL-encoded because they go
											// into query parameters. An exception here is only
											// printed, and that task's notification is not sent.
											pushNotification(userid,taskid,URLEncoder.encode(tokenid, "UTF-8"),URLEncoder.encode(msg, "UTF-8"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);
							}
							counter++;
						}
						// The check passes even when no task was checked, so the thank-you dialog
						// appears in that case too.
						if(counter == Utils.taskList.size()){

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									img_backtoprevious.setVisibility(View.GONE);
									img_delete_icon.setVisibility(View.GONE);
									img_setting.setVisibility(View.GONE);
									img_email.setVisibility(View.GONE);
									img_notification.setVisibility(View.GONE);
									img_sms.setVisibility(View.GONE);
									img_add_task.setVisibility(View.VISIBLE);
									tv_logout.setVisibility(View.VISIBLE);
									for(ImageView img : Utils.imageList){
										img.setVisibility(View.GONE);
									}
									new AlertDialog.Builder(TaskActivity.this)
									.setTitle("Thank You!")
									.setMessage("")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
								}
							}, 1000);

						}	
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		img_sms = (ImageView)findViewById(R.id.img_sms);
		img_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TaskActivity.this)
				.setTitle("SMS task?")
				.setMessage("Do you want to sms this task?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same collection as the email action, but into separate buffers and with
						// its own error guard.
						isSMSSent = false;
						counter = 0;
						sbSMS_TaskID = new StringBuffer();
						sbSMS_TaskUSERID = new StringBuffer();
						for (int i = 0; i < Utils.taskList.size(); i++) {
							HashMap<String, String> hm = Utils.taskList.get(i);
							if(hm.get("is_checked").toString().equalsIgnoreCase("1")){
								System.out.println(hm.get("is_checked"));
								System.out.println(hm.get("task_id"));
								String taskid = hm.get("task_id") + ",";
								String userid = hm.get("user_id") + ",";
								sbSMS_TaskID.append(taskid);
								sbSMS_TaskUSERID.append(userid);
							}
							counter++;
						}

						// With nothing checked the buffer is empty, so no SMS request is sent.
						if(counter == Utils.taskList.size() && sbSMS_TaskID.length() > 0){
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// Strips the trailing comma, as the email action does, before
									// passing both lists to smsTask.
									String smstaskid = sbSMS_TaskID.substring(0, sbSMS_TaskID.length()-1);
									String smsuserid = sbSMS_TaskUSERID.substring(0, sbSMS_TaskUSERID.length()-1);
									smsTask(smsuserid,smstaskid);
								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									img_backtoprevious.setVisibility(View.GONE);
									img_delete_icon.setVisibility(View.GONE);
									img_setting.setVisibility(View.GONE);
									img_email.setVisibility(View.GONE);
									img_notification.setVisibility(View.GONE);
									img_sms.setVisibility(View.GONE);
									img_add_task.setVisibility(View.VISIBLE);
									tv_logout.setVisibility(View.VISIBLE);
									for(ImageView img : Utils.imageList){
										img.setVisibility(View.GONE);
									}
									new AlertDialog.Builder(TaskActivity.this)
									.setTitle("Thank You!")
									.setMessage("")
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
								}
							}, 1000);
						}		

					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		// Get Section List
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				getSectionList();
			}
		}, 500);
		// Get User List
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				getUserList("");
			}
		}, 500);
		// All three loads start about half a second after creation and run at the same time. Each
		// shows and hides the shared progress dialog, and their responses can arrive in any order.
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				getTaskContent();
			}
		}, 500);

	}

	// NotifyUIHandler variable
	Handler  notifyUiComponent = new Handler() {

		// Created on the main thread, so handleMessage runs there. Codes: 0 redraws the task rows,
		// 1 shows the offline toast that every request failure uses, 2 binds the user spinner to
		// items, 3 binds the section spinner to itemsSection, and 4 does nothing.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				displayTaskListLayout();
			}
			else if(msg.what == 1){
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
			else if(msg.what==2){
				// Recreated whenever a user list arrives, so the spinner always reflects the
				// current items array.
				adapter = new ArrayAdapter<MyData>(TaskActivity.this,R.layout.myspinneritem, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				user_spinner.setAdapter(adapter);
				user_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The selected view is the spinner's first child and is recoloured white.
						// It can be null, so it is checked first.
						TextView selectedText = (TextView) parent.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
						}

						// Position 0 ("All") clears the filter and reloads every task. Any other
						// position takes the user id at the same index in items and fetches only
						// that user's tasks.
						if(position !=0){
							MyData  d = items[position];
							String value = d.getValue();
							String key = d.getSpinnerText();

							System.out.println("User selected..."+value);
							System.out.println("User selected..."+key);
							isFilterList = true;
							getTaskFilterList(value);
						}	
						else if(position == 0){
							isFilterList = false;
							getTaskContent();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			}
			else if(msg.what == 3){

				// Local adapter that shadows the user adapter field. The section spinner keeps the
				// only reference to it.
				ArrayAdapter<MyDataSection> adapter = new ArrayAdapter<MyDataSection>(TaskActivity.this,R.layout.myspinneritem, itemsSection);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_task_section.setAdapter(adapter);
				spinner_task_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						TextView selectedText = (TextView) parent.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
						}

						// A real section is stored and, after 100 ms, the user list for that
						// section is reloaded; the user spinner is rebuilt when message 2 arrives.
						// Position 0 only clears isSectiontask and leaves the current users in
						// place.
						if(position !=0){
							isSectiontask = true;
							MyDataSection  d = itemsSection[position];

							String value = d.getValue();
							String key = d.getSpinnerText();
							tmpSectionID = value;
							tmpSectionValue = key;
							System.out.println("section selected..."+value);
							System.out.println("section selected..."+key);
							new Handler().postDelayed(new Runnable() {		
								@Override
								public void run() {
									getUserList(tmpSectionID);
								}
							}, 100);

						}	
						else if(position ==0){
							isSectiontask = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			}
			else if(msg.what==4){
			}
		}
	};

	/**
	 * Sends one summary request for the checked tasks. userId is a comma-joined list of ids, and
	 * both date arguments are comma-joined lists that are split again on every comma, so fields 1
	 * and 2 come from the first checked task's date. Field 1 is parsed as "MMM dd" and reformatted
	 * as "MM/dd", then "/" and trimmed field 2 are appended.
	 */
	public void summaryTask(final String userName, final String userId, final String strStartDate,final String strEndDate) {
		try {
			if(Utils.isNetworkAvailable(this)){
				System.out.println("User ID >>" + userId);
				System.out.println("User Name >>" + userName);
				System.out.println("Start Date >>" + strStartDate);
				System.out.println("End Date >>" + strEndDate);
				String[] sDateSplit =strStartDate.split(",");
				String[] eDateSplit =strEndDate.split(",");

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
				// A date with fewer than three comma fields, or with a field 1 not in "MMM dd"
				// form, throws here. The outer catch then hides the progress dialog and nothing is
				// sent.
				Date startDate = simpleDateFormat.parse(sDateSplit[1].trim());
				SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM/dd");
				Date endDate = simpleDateFormat.parse(eDateSplit[1].trim());
				System.out.println("Output date is = " + outputDateFormat.format(startDate));
				String sDate = outputDateFormat.format(startDate) + "/" + sDateSplit[2].trim();
				String eDate = outputDateFormat.format(endDate) + "/" + eDateSplit[2].trim();

				// userName is only logged. The query carries the user ids, the two converted dates
				// and adminid.
				String url = "http://www.service-host.example/UserLoginService.svc/GetUserTaskList?user_id=" + userId + "&start_date=" +sDate+"&end_date="+eDate + "&adminid=" + admin_user_id;
				System.out.println("Summary Task Url :--------- "+ url);
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						// Every success handler stores the HTTP status in the shared
						// Utils.response_code before parsing.
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response from Summary :--------- "+ response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Summary Response >>" + jObj);

							// Only the first element of the reply array is checked for an error
							// flag. A "true" flag shows at most one dialog per batch, because
							// isSummarySent is set on the first one.
							JSONObject jSummary = jObj.getJSONObject(0);

							if (jSummary.has("error")) {
								if(jSummary.getString("error").equalsIgnoreCase("true")){
									if(!isSummarySent){
										isSummarySent = true;
										new AlertDialog.Builder(TaskActivity.this)
										.setTitle("Error")
										.setMessage("Server issue!")
										.setPositiveButton(android.R.string.yes, null)
										.show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error,String content) {
						super.onFailure(error, content);
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {			
			// Also receives the parse errors from the date conversion above.
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * tokenID and msg arrive already URL-encoded from the notify action; userId and taskID are
	 * inserted as given. Replies are checked the same way as in the other bulk actions, guarded by
	 * isPushNotificationSent.
	 */
	public void pushNotification(final String userId,final String taskID,final String tokenID,final String msg) {
		try {
			if(Utils.isNetworkAvailable(this)){
				System.out.println("User ID >>" + userId);
				System.out.println("TASK ID >>" + taskID);
				System.out.println("Token ID >>" + tokenID);
				System.out.println("Message ID >>" + msg);

				String url = "http://www.service-host.example/GCMService.svc/GCMNoti?task_id=" + taskID + "&user_id=" +userId+"&dev_id="+tokenID + "&msg=" +msg;
				System.out.println("Push Notification  Url :--------- "+ url);
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response from push notification :--------- "+ response);

						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Message Response >>" + jObj);

							JSONObject jPush = jObj.getJSONObject(0);

							if (jPush.has("error")) {
								if(jPush.getString("error").equalsIgnoreCase("true")){

									if(!isPushNotificationSent){
										isPushNotificationSent = true;
										new AlertDialog.Builder(TaskActivity.this)
										.setTitle("Error")
										.setMessage("Server issue!")
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error,String content) {
						super.onFailure(error, content);

						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Sends the comma-joined task ids and user ids of one SMS batch in a single request. A reply
	 * whose first element has error "true" shows one dialog per batch, guarded by isSMSSent.
	 */
	public void smsTask(final String userId,final String smsTaskID) {
		try {
			if(Utils.isNetworkAvailable(this)){
				System.out.println("User ID >>" + userId);
				System.out.println("SMS TASK ID >>" + smsTaskID);

				String url = "http://www.service-host.example/TaskService.svc/SMSTask?task_id=" + smsTaskID + "&user_id=" +userId;
				System.out.println("email Task Url :--------- "+ url);
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response from sms :--------- "+ response);

						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Message Response >>" + jObj);

							JSONObject jSMS = jObj.getJSONObject(0);

							if (jSMS.has("error")) {
								if(jSMS.getString("error").equalsIgnoreCase("true")){

									if(!isSMSSent){
										isSMSSent = true;
										new AlertDialog.Builder(TaskActivity.this)
										.setTitle("Error")
										.setMessage("Server issue!")
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Sends the comma-joined task ids and user ids of one email batch in a single request. Reply
	 * handling matches smsTask, with isEmailSent as its guard.
	 */
	public void emailTask(final String userId,final String emailTaskID) {
		try {
			if(Utils.isNetworkAvailable(this)){
				System.out.println("User ID >>" + userId);
				System.out.println("Email ID >>" + emailTaskID);

				String url = "http://www.service-host.example/TaskService.svc/EmailMulatiTask?task_id=" + emailTaskID + "&user_id=" +userId;
				System.out.println("email Task Url :--------- "+ url);
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response from email :--------- "+ response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Message Response >>" + jObj);

							JSONObject jEmail = jObj.getJSONObject(0);

							if (jEmail.has("error")) {
								if(jEmail.getString("error").equalsIgnoreCase("true")){
									if(!isEmailSent){
										isEmailSent = true;
										new AlertDialog.Builder(TaskActivity.this)
										.setTitle("Error")
										.setMessage("Server issue!")
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one task by id. The reply body is only logged; transport failures raise the offline
	 * toast.
	 */
	public void deleteTask(final String deleteTaskID) {
		try {
			if(Utils.isNetworkAvailable(this)){

				String url = "http://www.service-host.example/TaskService.svc/DeleteTask?&task_id=" + deleteTaskID;
				System.out.println("Delete Task Url :--------- "+ url);
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response Url :--------- "+ response);
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Loads up to 100 tasks of one user, starting at index 0, and replaces Utils.taskList with the
	 * entries whose "error" is "false", then sends message 0 to redraw. An empty reply keeps the
	 * old list and skips the redraw. A missing field throws JSONException, which stops parsing
	 * with a partly filled list and no redraw.
	 */
	public void getTaskFilterList(String strUserID) {
		try {
			if(Utils.isNetworkAvailable(this)){

				Utils.showProgressDialog(TaskActivity.this, "Please wait...");
				System.out.println("Get Filter Task Url :--------- "+ "http://www.web-vendor.example/app/TaskService.svc/GetTaskByUser?user_id=" + strUserID);

				String urlGetUserTask = "http://www.service-host.example/TaskService.svc/GetTaskByUser?user_id=" + strUserID + "&index_no=0&count_no=100" + "&adminid=" + admin_user_id;
				System.out.println("Get Filter Task URL is " + urlGetUserTask);

				client.post(urlGetUserTask,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get Task Response >>" + jObj);

							if(jObj.length() > 0){

								Utils.taskList = new ArrayList<HashMap<String,String>>();
								int counter = 0;
								for(int i = 0;i<jObj.length();i++){
									JSONObject jTask = jObj.getJSONObject(i);
									// Each entry carries its own error flag, and only entries
									// marked "false" become tasks.
									if(jTask.getString("error").toString().equalsIgnoreCase("false")){
										HashMap<String,String> hmTask = new HashMap<String, String>();
										hmTask.put("task_title", jTask.getString("task_title"));
										hmTask.put("task_status", jTask.getString("task_status"));
										hmTask.put("task_id", jTask.getString("task_id"));
										hmTask.put("task_duedate", jTask.getString("task_duedate"));
										hmTask.put("task_description", jTask.getString("task_description"));
										hmTask.put("task_createddate", jTask.getString("task_createddate"));
										// The user id is stored twice: status changes and edit
										// read task_user_id, while the bulk actions read user_id.
										hmTask.put("task_user_id", jTask.getString("user_id"));
										hmTask.put("task_section", jTask.getString("task_section"));
										hmTask.put("task_section_id", jTask.getString("task_sectionid"));
										// Every rebuilt map starts unchecked, so a reload clears
										// any earlier selection.
										hmTask.put("is_checked","0");

										hmTask.put("task_user_name", jTask.getString("user_name"));
										hmTask.put("user_id", jTask.getString("user_id"));
										hmTask.put("mobileno", jTask.getString("mobileno"));
										// A literal "null" string for deviceId is stored as an
										// empty string.
										if(jTask.getString("deviceId").equalsIgnoreCase("null"))
											hmTask.put("deviceId", "");
										else
											hmTask.put("deviceId", jTask.getString("deviceId"));

										Utils.taskList.add(hmTask);
									}
									counter++;
								}

								// True once the loop completes, because an exception inside the
								// loop jumps straight to the catch.
								if(counter == jObj.length()){
									notifyUiComponent.sendEmptyMessage(0);
								}
							}				
							Utils.hideProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Utils.hideProgressDialog();
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.hideProgressDialog();
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Fetches every section into itemsSection, with the "Task Section" placeholder at index 0, so
	 * spinner position p maps to reply entry p-1. Utils.sectionList holds the same sections as
	 * maps. Message 3 binds the spinner; an empty reply leaves both unchanged and sends nothing.
	 */
	public void getSectionList() {
		try {
			if(Utils.isNetworkAvailable(this)){

				Utils.showProgressDialog(TaskActivity.this, "Please wait...");
				System.out.println("Get Section List Url :--------- ");

				client.post("http://www.service-host.example/SectionService.svc/GetSectionList",new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response section list :--------- "+ response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get section Response >>" + jObj);

							if(jObj.length() > 0){
								itemsSection = new MyDataSection[jObj.length() + 1];
								itemsSection[0] = new MyDataSection("Task Section", "");
								Utils.sectionList = new ArrayList<HashMap<String,String>>();
								int counter = 0;
								for(int i = 0;i<jObj.length();i++){

									JSONObject jSection = jObj.getJSONObject(i);

									HashMap<String,String> hmSection = new HashMap<String, String>();
									hmSection.put("section_title", jSection.getString("section_title"));
									hmSection.put("section_id", jSection.getString("section_id"));
									hmSection.put("section_description", jSection.getString("section_description"));

									// Shifted by one so index 0 stays the placeholder; for a
									// three-section reply the array has four slots, 0 to 3.
									itemsSection[i + 1] = new MyDataSection(jSection.getString("section_title"), jSection.getString("section_id"));

									Utils.sectionList.add(hmSection);
									counter++;
								}

								if(counter == jObj.length()){
									notifyUiComponent.sendEmptyMessage(3);
								}
							}	

							Utils.hideProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Utils.hideProgressDialog();
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.hideProgressDialog();
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the users of a section; onCreate passes an empty id. items gets "All" with an empty
	 * value at index 0 and user i at index i+1, and message 2 rebuilds the user spinner. With an
	 * empty reply the spinner keeps its previous users.
	 */
	public void getUserList(String sectionid) {
		try{

			if(Utils.isNetworkAvailable(this)){

				Utils.showProgressDialog(TaskActivity.this, "Please wait...");
				System.out.println("Get TaskList Url :--------- ");

				// The section id is appended to the query as given, without encoding.
				client.post("http://service-host.example/TaskService.svc/GetUserSection?section_id=" + sectionid,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response user :--------- "+ response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get User Response >>" + jObj);

							if(jObj.length() > 0){

								items = new MyData[jObj.length() + 1];
								items[0] = new MyData("All", "");
								Utils.userViewList = new ArrayList<HashMap<String,String>>();
								int counter = 0;
								for(int i = 0;i<jObj.length();i++){
									JSONObject jUser = jObj.getJSONObject(i);
									HashMap<String,String> hmUser = new HashMap<String, String>();
									hmUser.put("user_id", jUser.getString("user_id"));
									hmUser.put("user_name", jUser.getString("user_name"));

									items[i + 1] = new MyData(jUser.getString("user_name"),jUser.getString("user_id"));

									Utils.userViewList.add(hmUser);
									counter++;
								}

								if(counter == jObj.length()){
									notifyUiComponent.sendEmptyMessage(2);
								}
							}	

							Utils.hideProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Utils.hideProgressDialog();
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first 100 tasks visible for adminid and replaces Utils.taskList as
	 * getTaskFilterList does, then sends message 0. It runs at start, after a bulk delete, and
	 * when the user spinner returns to "All".
	 */
	public void getTaskContent() {
		try{

			if(Utils.isNetworkAvailable(this)){

				Utils.showProgressDialog(TaskActivity.this, "Please wait...");
				System.out.println("Get TaskList Url :--------- ");

				client.post("http://www.service-host.example/TaskService.svc/GetTaskList?index_no=0&count_no=100&adminid=" + admin_user_id,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						try {
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get Task Response >>" + jObj);

							if(jObj.length() > 0){

								Utils.taskList = new ArrayList<HashMap<String,String>>();
								int counter = 0;
								for(int i = 0;i<jObj.length();i++){
									JSONObject jTask = jObj.getJSONObject(i);
									if(jTask.getString("error").toString().equalsIgnoreCase("false")){
										HashMap<String,String> hmTask = new HashMap<String, String>();
										hmTask.put("task_title", jTask.getString("task_title"));
										hmTask.put("task_status", jTask.getString("task_status"));
										hmTask.put("task_id", jTask.getString("task_id"));
										hmTask.put("task_duedate", jTask.getString("task_duedate"));
										hmTask.put("task_description", jTask.getString("task_description"));
										hmTask.put("task_createddate", jTask.getString("task_createddate"));
										hmTask.put("task_user_id", jTask.getString("user_id"));
										hmTask.put("is_checked","0");

										hmTask.put("task_section", jTask.getString("task_section"));
										hmTask.put("task_section_id", jTask.getString("task_sectionid"));

										hmTask.put("task_user_name", jTask.getString("user_name"));
										hmTask.put("user_id", jTask.getString("user_id"));
										hmTask.put("mobileno", jTask.getString("mobileno"));
										if(jTask.getString("deviceId").equalsIgnoreCase("null"))
											hmTask.put("deviceId", "");
										else
											hmTask.put("deviceId", jTask.getString("deviceId"));

										Utils.taskList.add(hmTask);
									}
									counter++;
								}

								if(counter == jObj.length()){
									notifyUiComponent.sendEmptyMessage(0);
								}
							}				
							Utils.hideProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Utils.hideProgressDialog();
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);

			}
			else{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds every row from Utils.taskList. It clears the container, shows "Task not found!"
	 * when the list is empty, and starts a new Utils.imageList so selection mode toggles only the
	 * check marks of the rows now shown. Each clickable view carries its task map as its tag, so
	 * clicks read and change the map itself.
	 */
	public void displayTaskListLayout(){

		if(Utils.taskList.size() > 0){
			linear_task_main.removeAllViews();
			linear_task_main.invalidate();
		} 
		else if(Utils.taskList.size() == 0){
			linear_task_main.removeAllViews();
			linear_task_main.invalidate();
			new AlertDialog.Builder(TaskActivity.this)
			.setTitle("Alert")
			.setMessage("Task not found!")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.show();
		}

		Utils.imageList = new ArrayList<ImageView>();

		for(int i = 0; i < Utils.taskList.size(); i++){

			final LayoutInflater inflater = (LayoutInflater) TaskActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View convertView = inflater.inflate(R.layout.row_task_layout, null);

			final HashMap<String, String> hmTask =  Utils.taskList.get(i);

			// Set Checkbox
			final ImageView img_checkmark = (ImageView)convertView.findViewById(R.id.img_checkmark);
			// Check marks start hidden and appear only in selection mode. Because the tag is the
			// task map, toggling updates the entry in Utils.taskList that the bulk actions read.
			img_checkmark.setVisibility(View.GONE);
			img_checkmark.setTag(hmTask);
			img_checkmark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String,String> tmpHm = (HashMap<String, String>) v.getTag();
					if(tmpHm.get("is_checked").toString().equalsIgnoreCase("0")){
						tmpHm.put("is_checked", "1");
						img_checkmark.setImageResource(R.drawable.check_mark);
					}
					else{
						tmpHm.put("is_checked", "0");
						img_checkmark.setImageResource(R.drawable.unchecked);
					}
				}
			});
			// Collected here so the long-press, back, and post-action handlers can show or hide
			// every check mark at once.
			Utils.imageList.add(img_checkmark);
			// Set image Call
			ImageView img_call = (ImageView)convertView.findViewById(R.id.img_call);
			img_call.setTag(hmTask);
			img_call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final HashMap<String,String> tmpHm = (HashMap<String, String>) v.getTag();
					System.out.println("mobileno: "+tmpHm.get("mobileno").toString());

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(TaskActivity.this);
					alertDialog.setTitle("Alert");
					alertDialog.setMessage("Are you sure you want to call ?");
					alertDialog.setIcon(null);
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							// Calls the stored mobileno directly after confirmation using
							// ACTION_CALL, which requires the call-phone permission.
							callIntent.setData(Uri.parse("tel:" + tmpHm.get("mobileno").toString()));
							startActivity(callIntent);
						}
					});
					alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();

				}
			});

			// Set image Edit
			ImageView img_edit = (ImageView)convertView.findViewById(R.id.img_edit);
			img_edit.setVisibility(View.VISIBLE);
			img_edit.setTag(hmTask);
			img_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String,String> tmpHm = (HashMap<String, String>) v.getTag();
					// Passes the task's fields to the edit screen with empty deadline extras, then
					// finishes this activity.
					Intent i = new Intent(TaskActivity.this, EditTaskActivity.class);
					i.putExtra("name", tmpHm.get("task_title"));
					i.putExtra("description", tmpHm.get("task_description"));

					i.putExtra("tmpSectionID", tmpHm.get("task_section_id"));
					i.putExtra("tmpSectionValue", tmpHm.get("task_section"));

					i.putExtra("tmpUserID", tmpHm.get("task_user_id"));
					i.putExtra("tmpUserValue", tmpHm.get("task_user_name"));

					i.putExtra("tmpTaskID", tmpHm.get("task_id"));
					i.putExtra("tmpTaskValue", tmpHm.get("task_title"));

					i.putExtra("tmpDeadLineID_OLD", "");
					i.putExtra("tmpDeadLineValue", "");
					i.putExtra("tmpDeviceID", tmpHm.get("deviceId"));
					startActivity(i);
					finish();
				}
			});

			TextView tv_task_name = (TextView)convertView.findViewById(R.id.tv_task_name);
			tv_task_name.setText(hmTask.get("task_title"));

			TextView tv_task_date = (TextView)convertView.findViewById(R.id.tv_task_date);
			try {
				// Shows the second comma field of the due date and skips missing, empty or "null"
				// values. A date without a comma throws on index 1; the catch prints it and the
				// date text stays unset.
				if(hmTask.get("task_duedate").toString() !=null && !hmTask.get("task_duedate").toString().equalsIgnoreCase("") && !hmTask.get("task_duedate").toString().equals("null")){
					String[] tmpDate = hmTask.get("task_duedate").toString().split(",");
					if(tmpDate.length > 0){
						tv_task_date.setText(tmpDate[1]);
					}
				}					
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
			tv_user_name.setText(hmTask.get("task_user_name"));
			if(isFilterList){
				tv_user_name.setVisibility(View.GONE);
			}

			TextView tv_task_type = (TextView)convertView.findViewById(R.id.tv_task_type);
			tv_task_type.setText(hmTask.get("task_section"));

			TextView tv_description = (TextView)convertView.findViewById(R.id.tv_description);
			tv_description.setText(hmTask.get("task_description"));

			final TextView tv_task_status = (TextView)convertView.findViewById(R.id.tv_task_status);
			tv_task_status.setText(hmTask.get("task_status"));
			tv_task_status.setTag(hmTask);
			// Any status other than "In Progress" (ignoring case) is shown as "Completed".
			if(hmTask.get("task_status").toString().equalsIgnoreCase("In Progress")){
				tv_task_status.setText("In Progress");
				tv_task_status.setTextColor(getResources().getColor(R.color.inprogress));
				tv_task_status.setBackgroundResource(R.drawable.inprogress); 
			}
			else{
				tv_task_status.setTextColor(Color.WHITE);
				tv_task_status.setText("Completed");
				tv_task_status.setBackgroundResource(R.drawable.completed); 
			}
			tv_task_status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final HashMap<String,String> tmpHm = (HashMap<String, String>) v.getTag();
					new AlertDialog.Builder(TaskActivity.this)
					.setTitle("Alert")
					.setMessage("Do you want to change status?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The toggle reads the current label, not task_status in the map,
							// which is never updated here. The label changes before the request is
							// sent, and the server receives "1" for completed and "0" for in
							// progress.
							if(tv_task_status.getText().toString().equalsIgnoreCase("In Progress")){
								tv_task_status.setText("Completed");
								tv_task_status.setTextColor(Color.WHITE); 
								tv_task_status.setBackgroundResource(R.drawable.completed); 
								changeUserStatus(tmpHm.get("task_id").toString(),tmpHm.get("task_user_id").toString(),"1");
							}
							else{
								tv_task_status.setTextColor(getResources().getColor(R.color.inprogress));
								tv_task_status.setText("In Progress");
								tv_task_status.setBackgroundResource(R.drawable.inprogress); 
								changeUserStatus(tmpHm.get("task_id").toString(),tmpHm.get("task_user_id").toString(),"0");
							}
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
				}
			});

			// A long press on any row enters selection mode for the whole list by showing the bulk
			// action icons and every row's check mark. Returning true consumes the press.
			convertView.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View view){

					img_backtoprevious.setVisibility(View.VISIBLE);
					img_delete_icon.setVisibility(View.VISIBLE);
					img_setting.setVisibility(View.VISIBLE);
					img_email.setVisibility(View.VISIBLE);
					img_notification.setVisibility(View.VISIBLE);
					img_sms.setVisibility(View.VISIBLE);
					img_add_task.setVisibility(View.GONE);
					tv_logout.setVisibility(View.GONE);
					for(ImageView img : Utils.imageList){
						img.setVisibility(View.VISIBLE);
					}
					return true;
				}
			});
			linear_task_main.addView(convertView);
		}

	}

	// Get Date and Time variable
	private String getDateTime() {
		// get date time in custom format
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// Local time as MM/dd/yyyy HH:mm:ss. Its space, slashes and colons are why
		// changeUserStatus URL-encodes it.
		return sdf.format(new Date()).toString();
	}

	/**
	 * Reports a status change for one task: its id, its user id, "1" or "0", and the current local
	 * time as the completion date. The reply is only logged. On failure the offline toast appears,
	 * but the row label that was already switched stays switched.
	 */
	public void changeUserStatus(String strTaskID,String strUserID,String strStatus) {
		try {
			if(Utils.isNetworkAvailable(this)){

				Utils.showProgressDialog(TaskActivity.this, "Please wait...");
				System.out.println("Current Date is >>" + getDateTime());
				System.out.println("User ID >>" + strUserID);
				System.out.println("User Status >>" + strStatus);

				String url = "http://www.service-host.example/TaskService.svc/TaskStatus?tskid=" + strTaskID + "&uid=" + strUserID +"&stus=" +strStatus + "&cpdate=" +URLEncoder.encode(getDateTime(),"UTF-8");
				System.out.println("Get TaskList Url :--------- ");
				client.post(url,new AsyncHttpResponseHandler() {
					public void onSuccess(int status, String response) {
						Utils.response_code = status;
						super.onSuccess(response);
						System.out.println("response Url :--------- "+ response);

						Utils.hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						Utils.hideProgressDialog();
						if(notifyUiComponent!=null){
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				}
						);
			}
			else{
				Utils.hideProgressDialog();
				Utils.showToast("You are not currently connected to internet. Please try again.! ", TaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}

	// Create MyData Class for Section ID
	class MyDataSection {

		/**
		 * Label shown in the section spinner, returned by toString for the adapter.
		 */
		String spinnerText;
		/**
		 * Section id used by getUserList; the placeholder at index 0 has an empty id.
		 */
		String value;

		public MyDataSection(String spinnerText, String value) {
			this.spinnerText = spinnerText;
			this.value = value;
		}

		public String getSpinnerText() {
			return spinnerText;
		}

		public String getValue() {
			return value;
		}

		// Notice that we have to override this method. Otherwise
		// the spinner shows something like
		// getClass().getName()+'@'+Integer.toString(hashCode(), 16).
		// Actually this method is in charge of spinner text.
		@Override
		public String toString() {
			return spinnerText;
		}

	}

	// Create Mydata Class
	class MyData{
		/**
		 * Label shown in the user spinner, returned by toString for the adapter.
		 */
		String spinnerText;
		/**
		 * User id passed to getTaskFilterList; the "All" entry has an empty value and is never
		 * sent, since position 0 reloads the full list.
		 */
		String value;

		public MyData(String spinnerText, String value) {
			this.spinnerText = spinnerText;
			this.value = value;
		}

		public String getSpinnerText() {
			return spinnerText;
		}

		public String getValue() {
			return value;
		}

		// Notice that we have to override this method. Otherwise
		// the spinner shows something like
		// getClass().getName()+'@'+Integer.toString(hashCode(), 16).
		// Actually this method is in charge of spinner text.
		@Override
		public String toString() {
			return spinnerText;
		}

	}
}
