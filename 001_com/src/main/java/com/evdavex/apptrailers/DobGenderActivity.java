/*
 * Collects a gender and a birthday, and enables saving only once both are set. It then sends them
 * to the server and refreshes the stored user before closing. The gender buttons go through
 * setGender, and the date field opens DatePickerFragment, which reports back through
 * onDateChanged. Both paths end in checkForEnabledButton, which decides whether save can be
 * tapped.
 */
package com.evdavex.apptrailers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.api.PerkAPIController;
import com.evdavex.apptrailers.helper.IDateChangedListener;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks a signed-in user whose birthday or gender the server does not know for both, with the
 * gender toggle and date picker of the sign-up screen, and sends them with putUpdateUserInfo.
 */
public class DobGenderActivity extends AppCompatActivity implements IDateChangedListener {

	private TextView mMale, mFemale, mDate, mSave;
	/**
	 * "male" or "female" once chosen; the birthday as "yyyy-MM-dd" once picked.
	 */
	private String mGender, mDob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBindingUtil.setContentView(this, R.layout.activity_dobgender);

		mMale = (TextView) findViewById(R.id.dobgender_male);
		mFemale = (TextView) findViewById(R.id.dobgender_female);
		mDate = (TextView) findViewById(R.id.dobgender_date);
		mSave = (TextView) findViewById(R.id.dobgender_save);

		mMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender("male");
			}
		});
		mFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender("female");
			}
		});
		mDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerFragment().show(getSupportFragmentManager(), "DatePicker");
			}
		});
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Starts with neither option highlighted; since mDob is still null, the save button also
		// starts disabled.
		setGender(null);
	}

	private void setGender(String gender) {
		mGender = gender;
		// Any value other than these two, including null, leaves both options unselected.
		boolean male = "male".equals(gender), female = "female".equals(gender);
		mMale.setTextColor(getResources().getColor(male ? R.color.gender_selected_white : R.color.gender_unselected_grey));
		mFemale.setTextColor(getResources().getColor(female ? R.color.gender_selected_white : R.color.gender_unselected_grey));
		mMale.setBackgroundResource(male ? R.drawable.segmented_selected_left : R.drawable.segmented_left);
		mFemale.setBackgroundResource(female ? R.drawable.segmented_selected_right : R.drawable.segmented_right);
		checkForEnabledButton();
	}

	@Override
	public void onDateChanged(String date) {
		mDob = date;
		// Shows "2001-03-05" as "Mar 05, 2001". If parsing fails, the raw string is shown, but
		// mDob keeps the reported value either way.
		try {
			mDate.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)));
		} catch (Exception e) {
			mDate.setText(date);
		}
		checkForEnabledButton();
	}

	private void checkForEnabledButton() {
		// Both values must be non-null; the save button stays disabled until the user has made
		// both choices.
		boolean enabled = mGender != null && mDob != null;
		mSave.setEnabled(enabled);
		mSave.setBackgroundResource(enabled ? R.drawable.rounded_signup_btn_active : R.drawable.rounded_signup_btn);
	}

	private void save() {
		// The check comes before the loading dialog, so a tap while offline leaves the screen
		// unchanged apart from the toast.
		if (!PerkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "You don't have an active data connection.", Toast.LENGTH_SHORT).show();
			return;
		}
		PerkUtils.startLoading(this, false);
		PerkAPIController.INSTANCE.putUpdateUserInfo(getApplicationContext(), mGender, mDob, new OnRequestFinishedListener<Data>() {
			@Override
			public void onSuccess(@NonNull Data data, @Nullable String message) {
				// The dialog is hidden before the user refresh starts. finish runs only from the
				// refresh's success callback; if that refresh fails, a toast appears and the
				// screen stays open.
				PerkUtils.hideLoading();
				// Keeps the stored user in step with the server before the screen closes.
				PerkUtils.GetUserInfo(new PerkUtils.GetUserInfoCallback() {
					@Override
					public void onGetUserInfo() {
						finish();
					}
				});
			}

			@Override
			public void onFailure(@NonNull ErrorType errorType, @Nullable PerkResponse<Data> response) {
				PerkUtils.hideLoading();
				// A null response passes an empty message, which showErrorMessageToast replaces
				// with its generic network or fallback text.
				PerkUtils.showErrorMessageToast(errorType, response != null ? response.getMessage() : "");
			}
		});
	}

	/**
	 * The sign-up screen's date picker: no one younger than 13 can be picked. Reports the date as
	 * "yyyy-MM-dd" to the activity.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The date 13 years before today is both the initially shown date and the picker's
			// maximum, so no later birthday can be chosen.
			Calendar latest = Calendar.getInstance();
			latest.add(Calendar.YEAR, -13);
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, latest.get(Calendar.YEAR),
					latest.get(Calendar.MONTH), latest.get(Calendar.DAY_OF_MONTH));
			dpd.getDatePicker().setMaxDate(latest.getTimeInMillis());
			return dpd;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only a host activity that implements the listener is told. DatePicker months are
			// zero-based, hence the +1: monthOfYear 2 with dayOfMonth 5 gives "-03-05", and the
			// year is padded to four digits.
			if (getActivity() instanceof IDateChangedListener) {
				((IDateChangedListener) getActivity()).onDateChanged(
						String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}
	}
}
