/*
 * Lets the user edit an existing task: the name and description fields are filled from Intent
 * extras, the sections are loaded, then the users of a section, and the edited task is posted back
 * to a web service. Every request runs asynchronously and reports to the notifyUiComponent handler
 * by message code: 0 means saved, 1 means failure, 2 means sections loaded and 3 means users
 * loaded. The handler then builds a spinner or returns to TaskActivity. The spinner listeners and
 * the date picker write the shared tmp* fields and the isSectiontask and isAssign flags, which the
 * save button reads before it calls editTask.
 */
package com.cysavel.taskmanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class EditTaskActivity extends FragmentActivity {

	/**
	 * Supplies the stored "user_id" that editTask sends as created_userid.
	 */
	public SharedPreferences mPrefs;
	/**
	 * One client instance serves the edit, section and user requests.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	
	EditText edt_enter_task;
	EditText edt_enter_description;
	Spinner spinner_assign, spinner_task_section;
	
	TextView  tv_delegate_task, tv_deadline;
	ImageView img_backtoprevious;
	/**
	 * Spinner entries keep a placeholder at index 0, so a spinner position is also the index into
	 * these arrays.
	 */
	MyData[] items;
	MyDataSection[] itemsSection;
	String taskTitle, taskDescription, taskSection;
	
	/**
	 * These flags become true only when a non-placeholder spinner position is picked, and they
	 * gate the save button. Prefilled IDs from the extras do not set them, so the user must pick a
	 * section and a user again.
	 */
	boolean isSectiontask = false;
	boolean isAssign = false;
	boolean isDeadLine = false;
	
	/**
	 * Defaults of "" stay in place when the extras lack a key or no date is picked, so a deadline
	 * that was never picked is sent as an empty string.
	 */
	String tmpSectionID = "",  tmpSectionValue = "";
	String tmpUserID = "", tmpUserValue = "";
	String tmpTaskID = "", tmpTaskValue="";
	String tmpDeadLineID = "", tmpDeadLineValue="";
	String tmpDeadLineID_OLD;
	String tmpDeviceID = "";
	
	/**
	 * Starts at the current time and keeps the last picked date, so the picker reopens on it.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_task);
		
		 // Keeps the soft keyboard closed when the screen opens, even though the first field is an
		 // EditText.
		 getWindow().setSoftInputMode( 
                 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		img_backtoprevious = (ImageView) findViewById(R.id.img_backtoprevious);
		img_backtoprevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Going back starts TaskActivity afresh and finishes this screen rather than
				// popping the back stack.
				startActivity(new Intent(EditTaskActivity.this, TaskActivity.class));
				finish();
			}
		});
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
	
		// With no extras, every tmp field keeps its initial value and the text fields get whatever
		// those hold.
		if(b != null)
		{
			tmpUserID = b.getString("tmpUserID");
			tmpTaskID = b.getString("tmpTaskID");	
			tmpTaskValue = b.getString("tmpTaskValue");	
			taskTitle = b.getString("name");	
			taskDescription = b.getString("description");
			tmpSectionID = b.getString("tmpSectionID");	
			taskSection= b.getString("tmpSectionValue");
			tmpUserValue = b.getString("tmpUserValue");
			tmpDeadLineID_OLD = b.getString("tmpDeadLineID_OLD");
			tmpDeadLineValue= b.getString("tmpDeadLineValue");
			tmpDeviceID = b.getString("tmpDeviceID");
		} 
		
		edt_enter_task = (EditText) findViewById(R.id.edt_enter_task);
		// The name field is filled from the "tmpTaskValue" extra; the "name" extra goes only into
		// taskTitle.
		edt_enter_task.setText(tmpTaskValue);
		edt_enter_description = (EditText) findViewById(R.id.edt_enter_description);
		edt_enter_description.setText(taskDescription);
		
		spinner_task_section = (Spinner) findViewById(R.id.spinner_task_section);
		spinner_assign = (Spinner) findViewById(R.id.spinner_assign);
		
		tv_delegate_task = (TextView) findViewById(R.id.tv_delegate_task);
		tv_delegate_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in order: name, description, section, then user. The first one
				// that fails shows an alert and nothing is sent. A deadline is not required.
				if (edt_enter_task.getText().toString().equalsIgnoreCase("")) {
					new AlertDialog.Builder(EditTaskActivity.this)
					.setTitle("Alert")
					.setMessage("Please enter task name!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				} else if (edt_enter_description.getText().toString().equalsIgnoreCase("")) {
					new AlertDialog.Builder(EditTaskActivity.this)
					.setTitle("Alert")
					.setMessage("Please enter task description!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				} else if (!isSectiontask) {
					new AlertDialog.Builder(EditTaskActivity.this)
					.setTitle("Alert")
					.setMessage("Please select task section!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				} else if (!isAssign) {
					new AlertDialog.Builder(EditTaskActivity.this)
					.setTitle("Alert")
					.setMessage("Please select user!")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				} else {
					// The selected deadline string is passed for both the due-date and
					// completed-date parameters.
					editTask(tmpTaskID,edt_enter_task.getText().toString(), edt_enter_description.getText().toString(), tmpSectionID, tmpUserID, tmpDeadLineID,tmpDeadLineID);
				}
			}
		});
		
		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		tv_deadline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker opens on myCalendar's fields, which is today at first and afterwards
				// the last picked date.
				new DatePickerDialog(EditTaskActivity.this, date, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		// Sections are requested after 100 ms and users of the prefilled section after 500 ms.
		// Both Runnables run on the thread that created these Handlers, which is the UI thread
		// here.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
            	getSectionList();
            }
        }, 100);
		
		System.out.println("My Current Section ID >>"+tmpSectionID);
		   new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run()
	            {
	            	getUserList(tmpSectionID);
	            }
	        }, 500);
	}
	
	/**
	 * Sends the edited task as a query string on a POST. Only the name, the description and the
	 * deadline are URL-encoded in UTF-8, so "Buy milk" goes out as "Buy+milk". IDs are inserted as
	 * they are. The status is fixed at 0 and is_active at 1. due_date and completed_date both come
	 * from the tmpDeadLineID field, not from strDate or strCompleted.
	 */
	public void editTask(String taskid, String strTaskName, String strTaskDescription, String strSectionId, String strUserID, String strDate, String strCompleted) 
	{
		try 
		{
			if (Utils.isNetworkAvailable(EditTaskActivity.this)) 
			{
				Utils.showProgressDialog(EditTaskActivity.this, "Please wait...");
				System.out.println("User ID >>"+strUserID);
				System.out.println("Task ID >>"+taskid);
				String url = "http://www.workboard.example/TaskService.svc/TaskEdit?taskid="+taskid+"&user_id="+strUserID+"&task_name="+URLEncoder.encode(strTaskName, "UTF-8")+"&task_desc="+URLEncoder.encode(strTaskDescription, "UTF-8")+"&task_status=0&section_id="+strSectionId+"&due_date="+URLEncoder.encode(tmpDeadLineID, "UTF-8")+"&created_userid="+mPrefs.getString("user_id", "")+"&is_active=1&completed_date="+URLEncoder.encode(tmpDeadLineID, "UTF-8");
				System.out.println("Task Add Url :--------- "+url);
				client.post(url, new AsyncHttpResponseHandler() 
				{
					@Override
					public void onSuccess(int responseCode, String response) 
					{
						// Keeps the HTTP status in shared static state in Utils.
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response Url :--------- "+response);
						
						try 
						{
							// Expects a JSON array whose first object holds "error". Only "false",
							// in any case, counts as saved: the returned task, user and optional
							// device IDs are copied into the fields, and message 0 leaves the
							// screen. An empty array, or a first object without "error", ends
							// silently apart from hiding the progress dialog.
							JSONArray jObj = new JSONArray(response);
							System.out.println("add Task Response >>"+jObj);
							if(jObj.length() > 0)
							{
								JSONObject jTask = jObj.getJSONObject(0);
								
								if(jTask.has("error"))
								{
									if(jTask.get("error").toString().equalsIgnoreCase("false"))
									{
										tmpTaskID = jTask.get("task_id").toString();
										tmpUserID = jTask.get("user_id").toString();
										if(jTask.has("device_id"))
										{
											tmpDeviceID = jTask.get("device_id").toString();
										}
										
										System.out.println("Add TaskID >>"+tmpTaskID);
										System.out.println("Add User ID >>"+tmpUserID);
										System.out.println("Add Device ID >>"+tmpDeviceID);
										if(notifyUiComponent != null)
										{
											notifyUiComponent.sendEmptyMessage(0);	
										}
									}
									else
									{
										Utils.showToast("Server issue!", EditTaskActivity.this);
									}
								}
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							Utils.showToast("Server issue!", EditTaskActivity.this);
						}
						// Runs after every success path, so the dialog shown in editTask is always
						// dismissed once a response arrives.
						Utils.hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) 
					{
						// Message 1 shows the same no-connection toast used for the offline case,
						// whatever the cause of the failure.
						super.onFailure(arg0, arg1);
						Utils.hideProgressDialog();
						if(notifyUiComponent != null)
						{
							notifyUiComponent.sendEmptyMessage(1);	
						}
					}
				});

			} else {
				Utils.hideProgressDialog();
				Utils.showToast("You are not currently connected to internet. Please try again.! ", EditTaskActivity.this);
			}
		} catch (Exception ex) {
			Utils.hideProgressDialog();
			ex.printStackTrace();
		}
	}
	
	/**
	 * The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored without an
	 * offset.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
	            int dayOfMonth) {
	        myCalendar.set(Calendar.YEAR, year);
	        myCalendar.set(Calendar.MONTH, monthOfYear);
	        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        updateLabel();
	    }

	};
	
	/**
	 * Formats with the US locale so the digits and separators do not depend on the device locale.
	 * For example, monthOfYear 2 with dayOfMonth 5 yields text starting "03-05-". The same string
	 * becomes both the value to send and the label.
	 */
	private void updateLabel() {
		isDeadLine = true;
		String myFormat = "MM-dd-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		tmpDeadLineID = sdf.format(myCalendar.getTime());
		tmpDeadLineValue = sdf.format(myCalendar.getTime());
		tv_deadline.setText(sdf.format(myCalendar.getTime()));
	}
	
	/**
	 * Builds itemsSection as n+1 entries with the "Task Section" placeholder first, and also fills
	 * Utils.sectionList with title, ID and description maps. Message 2 then attaches the spinner.
	 * An empty array sends no message, so the section spinner stays without an adapter.
	 */
	public void getSectionList() {

		try {
			if (Utils.isNetworkAvailable(EditTaskActivity.this)) 
			{
				Utils.showProgressDialog(EditTaskActivity.this, "Please wait...");
				System.out.println("Get Section List Url :--------- ");
				client.post("http://www.workboard.example/SectionService.svc/GetSectionList", new AsyncHttpResponseHandler() 
				{
					@Override
					public void onSuccess(int responseCode, String response) {
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response section list :--------- "	+ response);
						try 
						{
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get section Response >>" + jObj);
							if(jObj.length() > 0)
							{
								 itemsSection = new MyDataSection[jObj.length()+1];
								 itemsSection[0] = new MyDataSection("Task Section", "");
									
								Utils.sectionList = new ArrayList<HashMap<String, String>>();
								int counter = 0;
								
								for (int i = 0; i <  jObj.length(); i++) 
								{
									JSONObject jSection = jObj.getJSONObject(i);
									HashMap<String, String> hmSection = new HashMap<String, String>();
									hmSection.put("section_title", jSection.getString("section_title"));
									hmSection.put("section_id", jSection.getString("section_id"));
									hmSection.put("section_description", jSection.getString("section_description"));
									itemsSection[i+1] = new MyDataSection(jSection.getString("section_title"), jSection.getString("section_id"));
									Utils.sectionList.add(hmSection);
									counter++;
								}
								
								// The counter reaches jObj.length() whenever the loop finishes; a
								// bad entry throws to the catch instead, so no half-filled array
								// reaches the spinner.
								if (counter == jObj.length()) 
								{
									notifyUiComponent.sendEmptyMessage(2);
								}
							}
							Utils.hideProgressDialog();
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Utils.hideProgressDialog();
						if(notifyUiComponent != null)
						{
							notifyUiComponent.sendEmptyMessage(1);	
						}
					}
				});

			} else {
				Utils.hideProgressDialog();
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						EditTaskActivity.this);
			}
		} catch (Exception e) {
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills Utils.userViewList from the section's users and sends message 3, which rebuilds the
	 * spinner from that list. The items array built here is replaced there, using "Assign" as the
	 * placeholder.
	 */
	public void getUserList(String sectionID) {

		try {
			if (Utils.isNetworkAvailable(EditTaskActivity.this)) 
			{
				Utils.showProgressDialog(EditTaskActivity.this, "Please wait...");
				System.out.println("Get TaskList Url :--------- ");
				client.post("http://workboard.example/TaskService.svc/GetUserSection?section_id="+sectionID, new AsyncHttpResponseHandler() 
				{
					@Override
					public void onSuccess(int responseCode, String response) 
					{
						Utils.response_code = responseCode;
						super.onSuccess(response);
						System.out.println("response user :--------- "	+ response);
						try 
						{
							JSONArray jObj = new JSONArray(response);
							System.out.println("Get User Response >>" + jObj);
							if(jObj.length() > 0)
							{
								 items = new MyData[jObj.length()+1];
								 items[0] = new MyData("All", "");
								 
								Utils.userViewList = new ArrayList<HashMap<String, String>>();
								int counter = 0;
								
								for (int i = 0; i <  jObj.length(); i++) 
								{
									JSONObject jUser = jObj.getJSONObject(i);
									HashMap<String, String> hmUser = new HashMap<String, String>();
									hmUser.put("user_id", jUser.getString("user_id"));
									hmUser.put("user_name", jUser.getString("user_name"));
									items[i+1] = new MyData(jUser.getString("user_name"), jUser.getString("user_id"));
									Utils.userViewList.add(hmUser);
									counter++;
								}
								
								if (counter == jObj.length()) 
								{
									notifyUiComponent.sendEmptyMessage(3);
								}
							}
							else
							{
								// An empty reply still sends message 3 with an empty list, so the
								// user spinner shrinks to its placeholder and the old section's
								// users are dropped.
								Utils.userViewList = new ArrayList<HashMap<String, String>>();
								notifyUiComponent.sendEmptyMessage(3);
							}
							Utils.hideProgressDialog();
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}
					
					@Override
					public void onFailure(Throwable arg0, String arg1) 
					{
						super.onFailure(arg0, arg1);
						Utils.hideProgressDialog();
						if(notifyUiComponent != null)
						{
							notifyUiComponent.sendEmptyMessage(1);	
						}
					}
				});

			} else {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						EditTaskActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the UI thread, so every network callback's result touches views only through
	 * these messages.
	 */
	Handler notifyUiComponent = new Handler() {
		public void handleMessage(Message msg) 
		{
			if(msg.what == 0)   
			{
				Intent i = new Intent(EditTaskActivity.this, TaskActivity.class);
				startActivity(i);
				finish();
			}else if(msg.what == 1)
			{
				Utils.showToast("You are not currently connected to internet. Please try again.! ", EditTaskActivity.this);
			}
			else if(msg.what == 2)
			{
				// ArrayAdapter shows each entry's toString(), which is its title; the ID stays in
				// value.
				ArrayAdapter<MyDataSection> adapter = new ArrayAdapter<MyDataSection>(EditTaskActivity.this, R.layout.myspinneritem,itemsSection);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_task_section.setAdapter(adapter);
				spinner_task_section.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
					{
						// Child 0 is the view showing the current selection, so only that text is
						// turned white.
						TextView selectedText = (TextView) parent.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
						}
						
						// Picking a real section stores its ID and title and reloads that
						// section's users after 100 ms. Picking the placeholder clears the flag
						// but leaves the last tmpSectionID in place.
						if(position != 0)							
						{
							isSectiontask = true;
							MyDataSection d = itemsSection[position];
							String value = d.getValue();
							String key = d.getSpinnerText();
							tmpSectionID  = value;
							tmpSectionValue = key;
							System.out.println("section selected..."+value);
							System.out.println("section selected..."+key);
							
							new Handler().postDelayed(new Runnable() {
					            @Override
					            public void run()
					            {
					            	getUserList(tmpSectionID);
					            }
					        }, 100);
						}
						else if(position == 0)
						{
							isSectiontask = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			}
			else if(msg.what == 3)
			{
				// rebuild the user list with an "Assign" placeholder as first entry
				items = new MyData[Utils.userViewList.size()+1];
				items[0] = new MyData("Assign", "");
				for (int i = 0; i < Utils.userViewList.size(); i++)
				{
					HashMap<String, String> hm = Utils.userViewList.get(i);
					items[i+1] = new MyData(hm.get("user_name"), hm.get("user_id"));
				}
				// Attaching a new adapter discards any earlier user selection, so a user must be
				// picked again after each section change.
				ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(EditTaskActivity.this, R.layout.myspinneritem,items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_assign.setAdapter(adapter);
				spinner_assign.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
					{
						TextView selectedText = (TextView) parent.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
						}
						
						// A real user stores the ID and name. The placeholder only clears
						// isAssign, so tmpUserID keeps the last picked value.
						if(position != 0)							
						{
							isAssign = true;
							MyData d = items[position];
							String value = d.getValue();
							String key = d.getSpinnerText();
							tmpUserID  = value;
							tmpUserValue = key;
							System.out.println("User selected..."+value);
							System.out.println("User selected..."+key);
						}
						else if(position == 0)
						{
							if(isAssign)
							{
								isAssign = false;
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			}
		};
	};
	
	/**
	 * Pairs a shown label with a hidden ID for the user spinner. toString() returns the label,
	 * which is what ArrayAdapter renders.
	 */
	class MyData {
	    String spinnerText;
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

	    public String toString() {
	        return spinnerText;
	    }
	}
	
	/**
	 * Has the same label-and-ID shape as MyData and is used for the section spinner's entries.
	 */
	class MyDataSection {
	    String spinnerText;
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

	    public String toString() {
	        return spinnerText;
	    }
	}
	
	/**
	 * Scans every position and returns the last one whose item equals myString, or 0 when none
	 * does, which is the placeholder position.
	 */
	private int getIndex(Spinner spinner, String myString)
	{
		int index = 0;
		for (int i=0;i<spinner.getCount();i++){
			if (spinner.getItemAtPosition(i).equals(myString)){
				index = i;
			}
		}
		return index;
	}
	
}
