/*
 * Collects an e-mail address and an order id in a non-cancelable dialog and submits them through
 * the map activity's report service. A text watcher enables the OK button only while the address
 * matches the platform e-mail pattern, and it tints the field green or red to match. On OK, the
 * handler stored in okListener supplies the activity. If that activity's report service is not
 * ready, another dialog is shown instead of sending.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

/**
 * Asks the user for an e-mail address and an order id.
 */
public class ReportDetailDlg extends AlertDialog
{
	/**
	 * Background tints for the e-mail field: the first for an address the pattern accepts, the
	 * second for one it rejects.
	 */
	public static final int validColor = Color.parseColor("#D8F6CE"), invalidColor = Color.parseColor("#F8E0E0");
	public OnOkListener okListener;
	public EditText emailField;
	public EditText orderIdField;

	public interface OnOkListener
	{
	}

	public ReportDetailDlg(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_reportdetails, null, true);
		setView(layout);

		emailField = layout.findViewById (R.id.email);
		final EditText finalEmailField = emailField;
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				String email = s.toString();
				// Checked after each edit, so removing one character can disable OK again; an
				// empty string fails the pattern.
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
				{
					getButton(BUTTON_POSITIVE).setEnabled(true);
					finalEmailField.setBackgroundColor(validColor);
				}
				else
				{
					getButton(BUTTON_POSITIVE).setEnabled(false);
					finalEmailField.setBackgroundColor(invalidColor);
				}
			}
		});
		orderIdField = layout.findViewById ( R.id.orderid );

		// Back presses and outside touches do not dismiss the dialog, so it closes only through
		// its button.
		this.setCancelable ( false );

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				String email = emailField.getText().toString();
				String orderId = orderIdField.getText().toString();
				// okListener must hold a MapActivity.ReportDetailOkListener, or the cast throws;
				// its activity field is what provides the report service.
				MapActivity.ReportDetailOkListener okHandler = (MapActivity.ReportDetailOkListener) okListener;
				MapActivity activity = okHandler.activity;
				// When the service is not ready, nothing is sent and dialog 33 is shown in place
				// of the report.
				if (!activity.getReportService().isReady()) {
					activity.showDialogById(33);
					return;
				}
				activity.getReportService().sendReport(new MapActivity.ReportDetailOkListener.ReportResultCallback(okHandler), true, email, orderId);
			}
		};
		setButton(DialogInterface.BUTTON_POSITIVE, getContext ().getResources ().getString ( android.R.string.ok ), listener);

		// setView and setButton must run before this call, which builds the dialog from them;
		// getButton in the watcher has no button to return until this call completes.
		super.onCreate ( savedInstanceState );

		// an empty address is invalid, so the OK button starts disabled
		emailField.setText("");
	}
}
