/*
 * Collects two required fields. Tapping the date field opens a date picker that writes the value,
 * and the next button checks both fields before starting the upload screen with them.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.team.nj.child.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A new diagnosis record: where and when the visit was. The photo of the record is taken and
 * uploaded next, in DeagnosticUploadActivity, which gets "address" and "date" (yyyyMMdd).
 */
public class AddDeagnosticActivity extends Activity {
	private EditText etAddress;
	private EditText etDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddeagnostic);
		etAddress = (EditText) findViewById(R.id.deagaddress);
		etDate = (EditText) findViewById(R.id.deagdate);
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker opens at today's date, taken from the device calendar.
				new DatePickerDialog(AddDeagnosticActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Clears a required-field error left by an earlier attempt.
						etDate.setError(null);
						// DatePicker months start at 0, so month 8 is written as "09", and with
						// day 5 the text ends "0905". The fixed locale keeps the digits
						// independent of the device's language.
						etDate.setText(String.format(Locale.CHINA, "%04d%02d%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		ImageView pre = (ImageView) findViewById(R.id.adddeagpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button next = (Button) findViewById(R.id.ac_adddeag_button);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = etAddress.getText().toString().trim();
				String date = etDate.getText().toString().trim();
				// Address is checked first, so when both fields are empty only the address shows
				// an error.
				if (address.length() == 0) {
					etAddress.setError(getString(R.string.error_field_required));
					return;
				}
				if (date.length() == 0) {
					etDate.setError(getString(R.string.error_field_required));
					return;
				}
				Intent intent = new Intent(AddDeagnosticActivity.this, DeagnosticUploadActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("date", date);
				startActivity(intent);
				// Finishing here means going back from the upload screen does not return to this
				// form.
				finish();
			}
		});
	}
}
