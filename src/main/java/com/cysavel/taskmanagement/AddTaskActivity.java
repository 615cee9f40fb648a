/*
 * Runs the screen for creating a task. The user types a name and a description, picks a section
 * and an assignee from spinners filled by web requests, optionally picks a deadline, and then
 * submits. Network callbacks store parsed results in fields and in Utils lists, then post a code
 * to notifyUiComponent: 0 opens NotifyActivity, 1 shows a connectivity toast, 2 fills the section
 * spinner and 3 fills the assignee spinner. The spinner listeners, the date listener, the submit
 * check and the extras sent to NotifyActivity all share the selection flags and the tmp* fields.
 * Picking a section reloads the users for that section.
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
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class AddTaskActivity extends FragmentActivity {

	ImageView img_backtoprevious;

	EditText edt_enter_task, edt_enter_description;
	TextView tv_delegate_task, tv_deadline;
	Spinner spinner_task_section, spinner_assign;
	/**
	 * One client serves the task-add, section-list and user-list requests.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Assignee spinner entries. Index 0 is a placeholder, so a spinner position is also the array
	 * index.
	 */
	MyData[] items;
	/**
	 * Section spinner entries. Index 0 is the "Task Section" placeholder, so a spinner position is
	 * also the array index.
	 */
	MyDataSection[] itemsSection;
	public SharedPreferences mPrefs;
	/**
	 * The spinner and date listeners set these flags. Submitting requires isSectiontask and
	 * isAssign; a deadline is optional.
	 */
	boolean isSectiontask = false, isAssign = false, isDeadLine = false;
	/**
	 * The *ID fields hold values sent to the server and the *Value fields hold display text. All
	 * stay empty until something is chosen or returned.
	 */
	String tmpSectionID = "", tmpSectionValue = "", tmpUserID = "",
			tmpUserValue = "", tmpTaskID = "", tmpTaskValue = "",
			tmpDeadLineID = "", tmpDeadLineValue = "", tmpDeviceID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task);
		// Keeps the soft keyboard closed when the screen opens, even though the form starts with
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The creator id for new tasks is read from the "user_id" key of these preferences.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		img_backtoprevious = (ImageView) findViewById(R.id.img_backtoprevious);
		img_backtoprevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edt_enter_task = (EditText) findViewById(R.id.edt_enter_task);
		edt_enter_description = (EditText) findViewById(R.id.edt_enter_description);
		spinner_task_section = (Spinner) findViewById(R.id.spinner_task_section);
		spinner_assign = (Spinner) findViewById(R.id.spinner_assign);

		tv_delegate_task = (TextView) findViewById(R.id.tv_delegate_task);
		tv_delegate_task.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in the order name, description, section, user. The first failure
				// shows an alert and stops. equalsIgnoreCase("") matches only empty text, so text
				// made only of spaces passes.
				if (edt_enter_task.getText().toString()
						.equalsIgnoreCase("")) {
					new AlertDialog.Builder(AddTaskActivity.this)
							.setTitle("Alert")
							.setMessage("Please enter task name!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										// The handler is empty, so the button only dismisses the
										// alert.
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} else if (edt_enter_description.getText().toString()
						.equalsIgnoreCase("")) {
					new AlertDialog.Builder(AddTaskActivity.this)
							.setTitle("Alert")
							.setMessage("Please enter task description!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} else if (!isSectiontask) {
					new AlertDialog.Builder(AddTaskActivity.this)
							.setTitle("Alert")
							.setMessage("Please select task section!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} else if (!isAssign) {
					new AlertDialog.Builder(AddTaskActivity.this)
							.setTitle("Alert")
							.setMessage("Please select user!")
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				} else {
					// tmpDeadLineID is still empty when no date was picked, and it is then sent as
					// an empty due_date.
					addTaskToUser(edt_enter_task.getText().toString(),
							edt_enter_description.getText().toString(),
							tmpSectionID, tmpUserID, tmpDeadLineID);
				}
			}
		});

		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		tv_deadline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on myCalendar's date: today until a date is chosen, and the
				// last chosen date after that.
				new DatePickerDialog(AddTaskActivity.this, date,
						myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// The two loads are posted at different delays. Both requests show the same progress
		// dialog, and both replace shared Utils lists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getSectionList();
			}
		}, 100);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The first user load sends an empty section_id because no section has been chosen
				// yet.
				getUserList("");
			}
		}, 500);

	}

	/**
	 * add task to user
	 * 
	 */
	public void addTaskToUser(String strTaskName, String strTaskDescription,
			String strSectionId, String strUserID, String strDate) {

		// Builds a query string and posts it. URLEncoder encodes only the free text and the date.
		// For example, a task name of "Fix roof" is sent as "Fix+roof". The user and section ids
		// are appended as they are.
		try {
			// check for internet connection
			if (Utils.isNetworkAvailable(AddTaskActivity.this)) {

				// display loader
				Utils.showProgressDialog(AddTaskActivity.this, "Please wait...");
				// due_date stays empty unless a deadline was picked.
				String strDueDate = "";
				if (!strDate.equalsIgnoreCase("")) {
					strDueDate = URLEncoder.encode(strDate, "UTF-8");
				}

				// task_status is fixed at 0 and is_active at 1. created_userid is empty if
				// preferences hold no "user_id".
				String url = "http://www.service-host.example/TaskService.svc/TaskAdd?user_id="
						+ strUserID + "&task_name="
						+ URLEncoder.encode(strTaskName, "UTF-8")
						+ "&task_desc="
						+ URLEncoder.encode(strTaskDescription, "UTF-8")
						+ "&task_status=0&section_id=" + strSectionId
						+ "&due_date=" + strDueDate + "&created_userid="
						+ mPrefs.getString("user_id", "") + "&is_active=1";

				System.out.println("Task Add Url :--------- " + url);

				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int sResultCode, String sResponse) {
						// Records the HTTP status in the shared Utils field before the body is
						// parsed.
						Utils.response_code = sResultCode;
						super.onSuccess(sResponse);
						System.out.println("response Url :--------- "
								+ sResponse);

						try {
							JSONArray jObj = new JSONArray(sResponse);

							System.out.println("add Task Response >>" + jObj);

							// Success needs a non-empty array whose first object has "error" equal
							// to "false". An empty array, or one without "error", only hides the
							// loader and shows nothing else.
							if (jObj.length() > 0) {
								JSONObject jTask = jObj.getJSONObject(0);
								if (jTask.has("error")) {

									if (jTask.get("error").toString()
											.equalsIgnoreCase("false")) {

										// A missing task_id or user_id throws here. The catch
										// below then shows "Server issue!".
										tmpTaskID = jTask.get("task_id")
												.toString();
										// Replaces the user id chosen in the spinner with the one
										// the server returns, and that value is forwarded to
										// NotifyActivity.
										tmpUserID = jTask.get("user_id")
												.toString();

										// device_id is optional. When it is absent, tmpDeviceID
										// keeps its earlier value, which starts out empty.
										if (jTask.has("device_id")) {
											tmpDeviceID = jTask.get(
													"device_id").toString();
										}

										System.out.println("Add TaskID >>"
												+ tmpTaskID);
										System.out.println("Add User ID >>"
												+ tmpUserID);
										System.out.println("Add Device ID >>"
												+ tmpDeviceID);
										// Code 0 makes the handler open NotifyActivity with the
										// collected values.
										if (notifyUiComponent != null) {
											notifyUiComponent
													.sendEmptyMessage(0);
										}
									} else {
										Utils.showToast("Server issue!", AddTaskActivity.this);
									}
								}
							}
						} catch (Exception e) {
							// JSON errors and any other exception while parsing end here, and the
							// user sees a generic toast.
							e.printStackTrace();
							Utils.showToast("Server issue!", AddTaskActivity.this);
						}

						// stop loader
						Utils.hideProgressDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// stop loader
						Utils.hideProgressDialog();

						// Every request failure becomes code 1, so the user sees the connectivity
						// toast whatever the cause.
						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				});// end of add Task

			} else {
				// stop loader
				Utils.hideProgressDialog();

				// When there is no network, no request is made and the form stays as it is.
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						AddTaskActivity.this);

			}
		} catch (Exception e) {
			// stop loader
			Utils.hideProgressDialog();
			// Exceptions such as encoding failures while building the URL land here after the
			// loader is hidden.
			e.printStackTrace();
		}

	}// end of addTaskToUser

	/**
	 * Shared by the deadline click, which reads it to open the picker, and by the date listener,
	 * which writes the chosen date.
	 */
	final Calendar myCalendar = Calendar.getInstance();

	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, like Calendar.MONTH, so it is stored without adjustment.
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	/**
	 * Turns the picked date into the deadline fields and the label.
	 */
	private void updateLabel() {
		// Marks that a deadline has been picked.
		isDeadLine = true;
		String myFormat = "MM-dd-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		// "MM-dd-yyyy" uses the US locale so the date text sent as due_date does not depend on the
		// device language.
		tmpDeadLineID = sdf.format(myCalendar.getTime());

		// The display form is the full month name and then the day without padding. It uses the
		// default locale and is passed to NotifyActivity as tmpDeadLineValue.
		tmpDeadLineValue = new SimpleDateFormat("MMMM d").format(myCalendar
				.getTime());
		// The label shows the same text that is sent to the server.
		tv_deadline.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * Created when the activity is built, so it runs on the main thread and network callbacks can
	 * touch views through it. msg.what selects the action.
	 */
	Handler notifyUiComponent = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {

				// Copies the form text and every tmp* field into extras, using the field names as
				// keys.
				Intent i = new Intent(AddTaskActivity.this,
						NotifyActivity.class);

				i.putExtra("name", edt_enter_task.getText().toString());
				i.putExtra("description", edt_enter_description.getText().toString());
				i.putExtra("tmpSectionID", tmpSectionID);
				i.putExtra("tmpSectionValue", tmpSectionValue);
				i.putExtra("tmpUserID", tmpUserID);
				i.putExtra("tmpUserValue", tmpUserValue);
				i.putExtra("tmpTaskID", tmpTaskID);
				i.putExtra("tmpTaskValue", tmpTaskValue);
				i.putExtra("tmpDeadLineID", tmpDeadLineID);
				i.putExtra("tmpDeadLineValue", tmpDeadLineValue);
				i.putExtra("tmpDeviceID", tmpDeviceID);
				startActivity(i);
				// Closes the form, so pressing back from NotifyActivity does not return to it.
				finish();

			} else if (msg.what == 1) {
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						AddTaskActivity.this);
			} else if (msg.what == 2) {
				// Code 2 is sent only after itemsSection is fully built, so the adapter never sees
				// empty slots.
				ArrayAdapter<MyDataSection> adapterSection = new ArrayAdapter<MyDataSection>(
						AddTaskActivity.this, R.layout.myspinneritem, itemsSection);

				adapterSection
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_task_section.setAdapter(adapterSection);

				spinner_task_section
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view,
									int position,
									long id) {
								// getChildAt(0) is the view showing the current selection. It can
								// be null before layout, hence the check.
								TextView selectedText = (TextView) parent.getChildAt(0);
								if (selectedText != null) {
									selectedText.setTextColor(Color.WHITE);
								}

								// Position 0 is the placeholder, which clears the flag. The tmp
								// section fields keep any earlier value.
								if (position != 0) {
									isSectiontask = true;

									// itemsSection is the same array the adapter was built from,
									// so position indexes it directly.
									MyDataSection d = itemsSection[position];
									final String value = d.getValue();
									final String key = d.getSpinnerText();
									tmpSectionID = value;
									tmpSectionValue = key;

									System.out.println("section selected..." + value);
									System.out.println("section selected..." + key);

									// reload the users of the chosen section
									new Handler()
											.postDelayed(new Runnable() {
												@Override
												public void run() {
													// Code 3 then rebuilds the assignee spinner with a
													// new adapter for the users of this section.
													getUserList(tmpSectionID);
												}
											}, 100);
								} else if (position == 0) {
									isSectiontask = false;
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});

			} else if (msg.what == 3) {
				// Rebuilt from Utils.userViewList with an "Assign" placeholder, which replaces the
				// array built in getUserList. Three users give four entries, and an empty list
				// gives only the placeholder.
				items = new MyData[Utils.userViewList.size() + 1];
				items[0] = new MyData("Assign", "");
				for (int i = 0; i < Utils.userViewList.size(); i++) {
					 HashMap<String, String> hm = Utils.userViewList.get(i);
					items[i + 1] = new MyData(hm.get("user_name"), hm.get("user_id"));
				}

				ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(
						AddTaskActivity.this, R.layout.myspinneritem, items);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_assign.setAdapter(adapter);

				spinner_assign
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view,
									int position,
									long id) {
								// Sets the shown selection to white, as the section spinner does.
								TextView selectedText = (TextView) parent.getChildAt(0);
								if (selectedText != null) {

									selectedText.setTextColor(Color.WHITE);
								}

								// A real user sets the flag and stores the user's id and name.
								if (position != 0) {
									isAssign = true;

									// items is the array the adapter was built from, so position
									// indexes it directly.
									MyData d = items[position];
									final String value = d.getValue();
									final String key = d.getSpinnerText();
									tmpUserID = value;
									tmpUserValue = key;

									System.out.println("User selected..." + value);
									System.out.println("User selected..." + key);
								} else if (position == 0) {
									// Choosing the placeholder again makes the submit check fail
									// until a user is picked.
									if (isAssign) {
										isAssign = false;
									}
								}
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
			}
		}
	};

	/**
	 * get section list from server
	 * 
	 */
	public void getSectionList() {
		// Each array element must have section_title, section_id and section_description. If any
		// is missing, a JSONException stops the loop, hides the loader and leaves the spinner
		// unfilled.
		try {
			// check for internet connection
			if (Utils.isNetworkAvailable(AddTaskActivity.this)) {

				// display loader
				Utils.showProgressDialog(AddTaskActivity.this, "Please wait...");

				System.out.println("Get Section List Url :--------- ");

				client.post(
						"http://www.service-host.example/SectionService.svc/GetSectionList",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int sResultCode,
									String sResponse) {
								Utils.response_code = sResultCode;
								super.onSuccess(sResponse);
								System.out.println("response section list :--------- "
										+ sResponse);

								try {
									JSONArray jObj = new JSONArray(sResponse);

									System.out.println("Get section Response >>" + jObj);

									if (jObj.length() > 0) {
										// One extra slot holds the placeholder. Three sections
										// give an array of four, and spinner position 2 maps to
										// the second section.
										itemsSection = new MyDataSection[jObj
												.length() + 1];
										itemsSection[0] = new MyDataSection(
												"Task Section", "");
										// Replaces the shared Utils.sectionList each time sections
										// load.
										Utils.sectionList = new ArrayList<HashMap<String, String>>();
										int counter = 0;
										for (int i = 0; i < jObj.length(); i++) {
											JSONObject jSection = jObj
													.getJSONObject(i);
											HashMap<String, String> hmSection = new HashMap<String, String>();
											hmSection.put("section_title",
													jSection.getString("section_title"));
											hmSection.put("section_id",
													jSection.getString("section_id"));
											hmSection.put("section_description",
													jSection.getString("section_description"));

											itemsSection[i + 1] = new MyDataSection(
													jSection.getString("section_title"),
													jSection.getString("section_id"));
											Utils.sectionList
													.add(hmSection);

											counter++;
										}
										// counter equals the length whenever the loop finishes,
										// because any error leaves through the catch. An empty
										// response sends no message at all.
										if (counter == jObj.length()) {
											notifyUiComponent
													.sendEmptyMessage(2);
										}

									}

									// stop loader
									Utils.hideProgressDialog();

								} catch (JSONException e) {
									e.printStackTrace();
									Utils.hideProgressDialog();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);

								// stop loader
								Utils.hideProgressDialog();

								if (notifyUiComponent != null) {
									notifyUiComponent.sendEmptyMessage(1);
								}
							}
						});// end of get section list

			} else {
				// stop loader
				Utils.hideProgressDialog();
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						AddTaskActivity.this);
			}
		} catch (Exception e) {
			// stop loader
			Utils.hideProgressDialog();
			e.printStackTrace();
		}
	}// end of getSectionList

	/**
	 * get user list from server
	 * 
	 */
	public void getUserList(String strSectionID) {
		try {
			// check for internet connection
			if (Utils.isNetworkAvailable(AddTaskActivity.this)) {

				// display loader
				Utils.showProgressDialog(AddTaskActivity.this, "Please wait...");

				System.out.println("Get TaskList Url :--------- ");

				// The section id is appended without encoding. An empty id gives "section_id="
				// with no value.
				client.post("http://service-host.example/TaskService.svc/GetUserSection?section_id="
						+ strSectionID, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int sResultCode, String sResponse) {
						Utils.response_code = sResultCode;

						super.onSuccess(sResponse);
						System.out.println("response user :--------- "
								+ sResponse);

						try {
							JSONArray jObj = new JSONArray(sResponse);

							System.out.println("Get User Response >>" + jObj);

							if (jObj.length() > 0) {
								// The "All" placeholder lasts only until code 3, which rebuilds
								// items with "Assign" first.
								items = new MyData[jObj.length() + 1];
								items[0] = new MyData("All", "");
								// Replaces the shared user list that code 3 reads from.
								Utils.userViewList = new ArrayList<HashMap<String, String>>();
								int counter = 0;
								for (int i = 0; i < jObj.length(); i++) {
									JSONObject jUser = jObj
											.getJSONObject(i);

									HashMap<String, String> hmUser = new HashMap<String, String>();
									hmUser.put("user_id",
											jUser.getString("user_id"));
									hmUser.put("user_name",
											jUser.getString("user_name"));

									items[i + 1] = new MyData(
											jUser.getString("user_name"),
											jUser.getString("user_id"));
									Utils.userViewList
											.add(hmUser);

									counter++;
								}

								if (counter == jObj.length()) {
									notifyUiComponent.sendEmptyMessage(3);
								}

							} else {
								// An empty response still sends code 3, so the spinner is reset to
								// just the placeholder.
								Utils.userViewList = new ArrayList<HashMap<String, String>>();
								notifyUiComponent.sendEmptyMessage(3);
							}

							// stop loader
							Utils.hideProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.hideProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// stop loader
						Utils.hideProgressDialog();

						if (notifyUiComponent != null) {
							notifyUiComponent.sendEmptyMessage(1);
						}
					}
				});// end of get user list

			} else {
				// With no network, only a toast is shown and the current user list is kept.
				Utils.showToast(
						"You are not currently connected to internet. Please try again.! ",
						AddTaskActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A spinner row for a user. toString returns the label, so ArrayAdapter shows the name while
	 * value keeps the id.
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

		@Override
		public String toString() {
			return spinnerText;
		}
	}

	/**
	 * The same shape as MyData, used for section entries in itemsSection.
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

		@Override
		public String toString() {
			return spinnerText;
		}
	}
}
