/*
 * A non-cancelable dialog offering a switch to the commercial version, with a sale countdown shown
 * when discount months are available. Each button gets a TaAdButtonListener tagged with a mode
 * number. The positive button uses 0. The negative button uses 1, with the continue-as-free label,
 * when no data set is chosen or it is earth_osm, and 2 otherwise.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator_pro_truck.R;

import unnamed.TaAdButtonListener;

public class TaAdDlg extends AlertDialog
{
	public static final int defaultFlag = 0;

	public TaAdDlg(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_ta_ad, null, true);
		setView(layout);

		this.setCancelable(false);
		int coupon_month_count = Discounts.getDiscountMonths ();

		// The sale group stays in its layout default state unless at least one discount month is
		// available.
		if(coupon_month_count > 0) {
			View view = layout.findViewById(R.id.groupSale);
			TextView numMonthsView = (TextView) layout.findViewById(R.id.textCountDown);
			// If formatting the count into the string throws, the unformatted text is shown
			// instead.
			try {
				numMonthsView.setText(getContext().getString(R.string.shop_x_days_left, Integer.toString(coupon_month_count)));
			} catch (Exception x) {
				numMonthsView.setText(getContext().getString(R.string.shop_x_days_left));
			}

			view.setVisibility(View.VISIBLE);
		}

		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.switch_to_commercial), new TaAdButtonListener(TaAdDlg.this, 0));

		if (NavigatorApplication.instance.isDataSetUnset() || NavigatorApplication.instance.getDataSet().equals("earth_osm")) {
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.continue_as_free), new TaAdButtonListener(TaAdDlg.this, 1));
		} else {
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.first_run_guide_continue), new TaAdButtonListener(TaAdDlg.this, 2));
		}

		// Runs after setView and setButton so the dialog is built with them.
		super.onCreate(savedInstanceState);
	}
}
