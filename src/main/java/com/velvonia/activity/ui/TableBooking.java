/*
 * Collects a table booking request for the restaurant whose id, name and owner details are held in
 * Utils, and posts it as JSON. Date and time come from picker dialogs. Their callbacks, onDateSet
 * and onTimeSet, each change their own part of the shared Calendar datetime, which date_formate
 * creates one hour ahead, and they store formatted strings. The date is sent as datetxt in
 * yyyy-MM-dd, and the time as the displayed text such as "07:30PM". validation checks the fields
 * in a fixed order, then starts postTableBookingDetails, whose worker call saves http_code and
 * message into fields that onPostExecute reads to choose the popup text.
 */
package com.velvonia.activity.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.velvonia.activity.R;
import com.velvonia.activity.utils.HttpUtil;
import com.velvonia.activity.utils.PrefUtil;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TableBooking extends AppCompatActivity implements
		View.OnClickListener ,DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

	private EditText mSelectDate,mNo_of_people,mTime,mFirstName,mLastName,mPhone_num,mRequest,mEmail_address;
	private TextView mTitle,mSendTableDetail,mTitleTxt;
	private LinearLayout mBackLay,mSubmit;
	private ProgressView mProgessView;
	private TimePickerDialog tpd;
	/**
	 * mHourOfDay, mMinute and status hold the last accepted time in 12-hour form and stay empty
	 * until onTimeSet accepts a time. The location and city from the intent extras are copied
	 * unchanged into the request body.
	 */
	private String mDayofMonth = "", mMonthofYear = "", mMinute = "",
			mHourOfDay = "",mLocation="",status="",mCity="";
	/**
	 * Written by postOrderDetailsData on the worker thread and read by onPostExecute on the main
	 * thread after it finishes.
	 */
	private String mHttp_code = "", mResponse = "";
	private Date date;
	/**
	 * Holds the booking moment being built. Each picker callback changes only its own fields, so
	 * the date and the time can be picked in either order.
	 */
	private Calendar datetime;
	/**
	 * The chosen date in yyyy-MM-dd, which is what the request sends. It stays empty until
	 * onDateSet accepts a date.
	 */
	private String datetxt= "";
	private Dialog mDialog;
	private Toolbar toolbar;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table_booking);

		mSelectDate = (EditText) findViewById(R.id.selectdate);
		mNo_of_people = (EditText) findViewById(R.id.no_of_people);
		mTime = (EditText) findViewById(R.id.time);
		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mPhone_num = (EditText) findViewById(R.id.phone_num);
		mEmail_address = (EditText) findViewById(R.id.email_address);

		mRequest = (EditText) findViewById(R.id.request);
		mSendTableDetail = (TextView) findViewById(R.id.send);
		mProgessView = (ProgressView) findViewById(R.id.progress_view_cir);
		mTitle = (TextView) findViewById(R.id.res_name);

		mBackLay = (LinearLayout) findViewById(R.id.back_lay);

		// getStringExtra returns null when an extra is absent.
		if(getIntent()!=null){
			mLocation = getIntent().getStringExtra("location");
			mCity=getIntent().getStringExtra("city");
		}

		mTitle.setText(Utils.mResname);

		mBackLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The email field shows only when no user_email is stored. postOrderDetailsData, though,
		// chooses where the email comes from by whether a user_id is stored.
		if (!TextUtils.isEmpty(PrefUtil.getData("user_email", this))) {
			mEmail_address.setVisibility(View.GONE);
		} else {
			mEmail_address.setVisibility(View.VISIBLE);
		}

		mSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar now = Calendar.getInstance();
				// The picker opens on today, and today is also set as the earliest day that can be
				// picked.
				now.setTimeInMillis(System.currentTimeMillis()-1000);
				DatePickerDialog dpd = DatePickerDialog.newInstance(
						TableBooking.this,
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH)
				);


				dpd.show(getFragmentManager(), "Datepickerdialog");
				dpd.setMinDate(now);
			}
		});

		mSendTableDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validation();
			}
		});

		// Must run before either picker callback can fire, because both of them use datetime,
		// which is created here.
		date_formate();

		mTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One hour from now
				Calendar now = Calendar.getInstance();
				now.add(Calendar.HOUR,1);
				tpd = TimePickerDialog.newInstance(
						TableBooking.this,
						now.get(Calendar.HOUR_OF_DAY),
						now.get(Calendar.MINUTE),
						false
				);
				tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						Log.d("TimePicker", "Dialog was cancelled");
					}
				});
				tpd.show(getFragmentManager(), "Timepickerdialog");
			}
		});

	}

	/**
	 * Formats now plus one hour as "hh mm a" and splits it at spaces into hour, minute and marker.
	 * For example, 18:05 becomes "07 05 PM", shown as "07:05PM". Once a time has been accepted,
	 * the stored parts are shown instead. datetime is then reset to now plus one hour.
	 */
	private void date_formate(){

		final Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR,1);

		Date date = c.getTime();

		SimpleDateFormat format = new SimpleDateFormat("hh mm a");
		String date_string = format.format(date);

		String[] splitStr = date_string.split(" ");

		if(!TextUtils.isEmpty(mHourOfDay)){
			splitStr[0] = mHourOfDay;
			splitStr[1] = mMinute;
			splitStr[2] = status;
		}

		mTime.setText(splitStr[0] + ":" + splitStr[1] + splitStr[2]);


		// Get Current Date
		datetime = Calendar.getInstance();
		System.out.println("datetime "+datetime);
		datetime.add(Calendar.HOUR,1);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year,
						  int monthOfYear, int dayOfMonth) {

		// Only year, month and day change here. The hour and minute already in datetime stay: now
		// plus one hour at first, or a time picked earlier.
		datetime.set(year, monthOfYear, dayOfMonth);

		final Calendar c = Calendar.getInstance();

		// The full date and time are compared with the present moment. Picking today with the
		// default hour passes. Picking a day after an earlier-picked time that is now in the past
		// fails and shows the snackbar.
		if (datetime.getTimeInMillis() >= c.getTimeInMillis()) {

			System.out.println(datetime.getTimeInMillis()+"  test time  "+c.getTimeInMillis());
			//Your time is correct
			if (String.valueOf(dayOfMonth).length() == 1) {
				mDayofMonth = "0" + String.valueOf(dayOfMonth);
			} else {
				mDayofMonth = String.valueOf(dayOfMonth);
			}

			if (String.valueOf(monthOfYear + 1).length() == 1) {
				mMonthofYear = "0" + String.valueOf(monthOfYear + 1);
			} else {
				mMonthofYear = String.valueOf(monthOfYear + 1);
			}

			String mDate = mDayofMonth + "-"+mMonthofYear+"-" + year;
			mSelectDate.setText(mDate);

			// The shown dd-MM-yyyy text is parsed back and reformatted as yyyy-MM-dd for the
			// request.
			SimpleDateFormat df_input = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat df_output = new SimpleDateFormat("yyyy-MM-dd");

			try {

				datetxt = df_output.format(df_input.parse(mDate));
				System.out.println("mAvailabe datetxt " + datetxt);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}else {
			UIUtils.showSnackBar(mTime,"Please select valid date or time.");

		}
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
		final Calendar c = Calendar.getInstance();
		// Only hour and minute change. The date stays as picked, and seconds keep their value from
		// when datetime was created.
		datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		datetime.set(Calendar.MINUTE, minute);

		System.out.println(datetime.getTimeInMillis()+"  test time  "+c.getTimeInMillis());

		// Accepts any moment that is not earlier than now.
		if (datetime.getTimeInMillis() >= c.getTimeInMillis()) {

			// Examples: hour 0 gives "12" and AM, 12 gives 0 and then "12" with PM, 13 gives
			// "01PM", and 9 with minute 5 gives "09:05AM".
			status = "AM";
			if (hourOfDay > 11) {
				status = "PM";
			}

			//this line is need to decrease 12 hours, if hourOfDay is greater than
			//12 we need to reduce 12 always.
			if (hourOfDay > 11) {
				hourOfDay = hourOfDay - 12;
			}

			if (String.valueOf(minute).length() == 1) {
				mMinute = "0" + String.valueOf(minute);
			} else {
				mMinute = String.valueOf(minute);
			}

			if (String.valueOf(hourOfDay).length() == 1) {
				mHourOfDay = "0" + String.valueOf(hourOfDay);
			} else {
				mHourOfDay = String.valueOf(hourOfDay);
			}

			//Here we know that when 00 is coming(for 12 AM or PM),
			//so we need change format to 12 by default.
			if (mHourOfDay.equals("00")) {
				mHourOfDay = "12";
			}

			mTime.setText(mHourOfDay + ":" + mMinute + status);
		} else {

			UIUtils.showSnackBar(mTime,"Please select one hour after");
		}

	}

	/**
	 * Runs on the worker thread. Without a stored user_id, userId is "0", the email comes from the
	 * form and is also saved as booking_email. With a user_id, the stored user_email is sent. The
	 * reply's http_code and message go into fields, and onPostExecute decides the outcome from
	 * those fields, not from the returned value.
	 */
	private boolean postOrderDetailsData() {

		JSONObject jsonData = new JSONObject();

		try {
			if(!TextUtils.isEmpty(PrefUtil.getData("user_id", this))){
				jsonData.put("userId", PrefUtil.getData("user_id", this));
			}else{
				jsonData.put("userId", "0");
			}
			jsonData.put("firstName",mFirstName.getText().toString().trim());
			jsonData.put("lastName",mLastName.getText().toString().trim());
			if(TextUtils.isEmpty(PrefUtil.getData("user_id", this))){
				jsonData.put("email",mEmail_address.getText().toString().trim());
				PrefUtil.saveData("booking_email",mEmail_address.getText().toString().trim(),this);
			}else{
				jsonData.put("email",PrefUtil.getData("user_email",this));
			}
			jsonData.put("restaurantId",Utils.mRestaurant_id);
			jsonData.put("restaurantName",Utils.mResname);
			jsonData.put("ownerId",Utils.Ownerid);
			jsonData.put("ownerEmail",Utils.Oemail);
			jsonData.put("phone",mPhone_num.getText().toString().trim());
			jsonData.put("noOfPeople",mNo_of_people.getText().toString().trim());
			jsonData.put("date", datetxt);
			// The time is sent as the displayed 12-hour text, such as "07:30PM", not as a parsed
			// value.
			jsonData.put("time",mTime.getText().toString().trim());
			jsonData.put("request",mRequest.getText().toString().trim());
			jsonData.put("location",mLocation);
			jsonData.put("city",mCity);

			System.out.println("register " + jsonData);

			String response = HttpUtil.apiPOSTResponse("http://api.example:3001/api/v1/tableBooking", jsonData.toString(),
					PrefUtil.getData("user_id", this), PrefUtil.getData("log_in_token", this));
			JSONObject jsonObj = new JSONObject(response);
			mHttp_code = jsonObj.getString("http_code").toString();
			mResponse = jsonObj.getString("message").toString();
			System.out.println("register Res : " + jsonObj);


		} catch (JSONException je) {
			je.printStackTrace();
		}

		return false;
	}


	private class postTableBookingDetails extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return postOrderDetailsData();
		}


		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgessView.setVisibility(View.GONE);
			mSendTableDetail.setVisibility(View.VISIBLE);
			// A "200" code shows the fixed confirmation text. Any other code shows the server's
			// message, or a fixed retry text when the message is empty.
			if ("200".equals(mHttp_code)) {
				showDeletePopup(mHttp_code,"Your table booking request has been sent. Please wait for the confirmation.");
			} else {
				showDeletePopup(mHttp_code, TextUtils.isEmpty(mResponse)
						? "Your table booking request could not be sent. Please try again." : mResponse);
			}
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Only the first failing check is reported, and every message is anchored on the email field.
	 * Name fields are trimmed, while phone and party size are not, so spaces alone pass those two
	 * checks. The restaurant and owner values from Utils must be present. The email checks apply
	 * only when no user_id is stored.
	 */
	private void validation() {

		if (!TextUtils.isEmpty(mFirstName.getText().toString().trim())) {
			if (!TextUtils.isEmpty(mLastName.getText().toString().trim())) {
				if (!TextUtils.isEmpty(mPhone_num.getText().toString())) {
					if (!TextUtils.isEmpty(mNo_of_people.getText().toString())) {
						if (!TextUtils.isEmpty(mSelectDate.getText().toString())) {
							if (!TextUtils.isEmpty(mTime.getText().toString())) {
								if (!TextUtils.isEmpty(Utils.mRestaurant_id)) {
									if (!TextUtils.isEmpty(Utils.mResname)) {
										if (!TextUtils.isEmpty(Utils.Ownerid)) {
											if (!TextUtils.isEmpty(Utils.Oemail)) {
												if (TextUtils.isEmpty(PrefUtil.getData("user_id", this))) {
													if (!TextUtils.isEmpty(mEmail_address.getText().toString().trim())) {
														if (Utils.isEmailValid(mEmail_address.getText().toString())) {
															if (Utils.isOnline(this)) {
																// The send button stays hidden until onPostExecute
																// restores it, which blocks a second submit while
																// one is running.
																mProgessView.setVisibility(View.VISIBLE);
																mSendTableDetail.setVisibility(View.GONE);
																new postTableBookingDetails().execute();
															} else {
																UIUtils.showSnackBar(
																		mEmail_address,
																		getString(R.string.nonet));
															}
														} else {
															UIUtils.showSnackBar(
																	mEmail_address,
																	getString(R.string.validemail));

														}
													} else {
														UIUtils.showSnackBar(
																mEmail_address,
																getString(R.string.youremail));

													}
												} else {
													if (Utils.isOnline(this)) {
														mProgessView
																.setVisibility(View.VISIBLE);
														mSendTableDetail.setVisibility(View.GONE);
														new postTableBookingDetails()
																.execute();
													} else {
														UIUtils.showSnackBar(
																mEmail_address,
																getString(R.string.nonet));
													}
												}
											} else {
												UIUtils.showSnackBar(
														mEmail_address,
														getString(R.string.owner_email));
											}
										}else{
											UIUtils.showSnackBar(
													mEmail_address,
													getString(R.string.owner_id));
										}
									}else{
										UIUtils.showSnackBar(
												mEmail_address,
												getString(R.string.rest_name));

									}
								}else{
									UIUtils.showSnackBar(
											mEmail_address,
											getString(R.string.rest_id));

								}
							}else{
								UIUtils.showSnackBar(
										mEmail_address,
										getString(R.string.time_val));
							}
						}else{
							UIUtils.showSnackBar(
									mEmail_address,
									getString(R.string.date_val));

						}
					}else{
						UIUtils.showSnackBar(
								mEmail_address,
								getString(R.string.noof_val));

					}
				}else{
					UIUtils.showSnackBar(
							mEmail_address,
							getString(R.string.ph_no));

				}
			}else{
				UIUtils.showSnackBar(
						mEmail_address,
						getString(R.string.last_name));

			}
		}else{
			UIUtils.showSnackBar(
					mEmail_address,
					getString(R.string.first_name));


		}
	}



	/**
	 * Builds a title-less dialog from the delete_popup layout, showing the given message. A touch
	 * outside does not close it. OK closes the booking screen as well only when code is "200";
	 * otherwise the dialog just closes, and the form can be edited and sent again.
	 */
	private void showDeletePopup(final String code, final String message) {
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View itemView = getLayoutInflater().inflate(R.layout.delete_popup,
				null, false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(itemView);
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		mTitleTxt = (TextView) itemView.findViewById(R.id.title);
		mSubmit = (LinearLayout) itemView.findViewById(R.id.ok_lay);

		mTitleTxt.setText(message);

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (code.equals("200")) {
					finish();
					mDialog.dismiss();
				} else {
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
	}

}
