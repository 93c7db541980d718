/*
 * Shows a date or time picker preset to the current moment and writes the chosen value as text
 * into a TextView. newInstance keeps the view id and flags both in fields and in the fragment
 * arguments. onCreateDialog reloads them from the arguments, so the view is found in the hosting
 * activity by id and must have one. Dates come out as yyyy-MM-dd, and times as HH:mm, passed
 * through StringUtils.getDateTimeFormat12Hrs when the 24-hour flag is off.
 */
package com.torvirex.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import mx.solvara.profamily.App;

public class DateTimeDialogFragment extends DialogFragment {

	  public TextView caller;
	  public boolean isDate;
	  private int year;
	  private int month;
	  private int day;
	  private int hour;
	  private int minute;
	  private boolean isFormat24hrs;

	  public static DateTimeDialogFragment newInstance(TextView caller, boolean pIsDate, boolean pIsFormat24hrs) {  
	    DateTimeDialogFragment f = new DateTimeDialogFragment();
	    f.caller = caller;
	    f.isDate = pIsDate;
	    f.isFormat24hrs = pIsFormat24hrs;	    
	    // kept for the fragment the system recreates empty, e.g. after a rotation
	    Bundle args = new Bundle();
	    args.putInt("caller", caller.getId());
	    args.putBoolean("isDate", pIsDate);
	    args.putBoolean("isFormat24hrs", pIsFormat24hrs);
	    f.setArguments(args);
	    return f;
	  }

	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // findViewById returns null if the activity has no view with this id, and setText would
	    // then fail when a value is chosen.
	    caller = (TextView) getActivity().findViewById(getArguments().getInt("caller"));
	    isDate = getArguments().getBoolean("isDate");
	    isFormat24hrs = getArguments().getBoolean("isFormat24hrs");
	    // Use the current date as the default date in the picker
		// Use the current time as the default values for the picker
	    Calendar c = Calendar.getInstance();
	    year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH);
	    day = c.get(Calendar.DAY_OF_MONTH);
	    hour = c.get(Calendar.HOUR_OF_DAY);
	    minute = c.get(Calendar.MINUTE);  	    
	    // The dialog contexts come from static fields of App, which must be set when the dialog is
	    // created.
	    return (isDate)? new DatePickerDialog(App.currentMainTab, datePickerListener, year, month, day)
	    		: new TimePickerDialog(App.currentActivity, timePickerListener, hour, minute, isFormat24hrs);
	  }

	  // Datepicker onDateSet function
	  private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	      year = selectedYear;
	      // For example, selectedMonth 2 with day 7 is written as "03" and "07".
	      month = selectedMonth + 1; //JANUARY STARTS WITH 0
	      day = selectedDay;	      
	      CharSequence value = pad(year) + "-" + pad(month) + "-" + pad(day);
	      caller.setText(value);
	    }
	  };
	  
	  private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {		  		  			
		  @Override
		  public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {			  
			  hour = selectedHour;
			  minute = selectedMinute;
			  String Hr = pad(hour);
			  String Min = pad(minute);
			  String value = Hr + ":" + Min;
			  if (!isFormat24hrs) {
				  // The padded 24-hour text is what gets converted; for example, 14 and 5 give
				  // "14:05" before conversion.
				  value = StringUtils.getDateTimeFormat12Hrs(value);
			  }
			  caller.setText(value);
		  }
		};

	  /**
	   * Left-pads values below 10 with one zero, so 5 gives "05" and 12 stays "12".
	   */
	  private static String pad(int value) {
		  if (value >= 10) {
	    	return  String.valueOf(value);
		  } else {
	    	return  "0" + String.valueOf(value);
		  }
	  }
}
