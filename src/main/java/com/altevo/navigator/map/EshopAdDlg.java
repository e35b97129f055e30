/*
 * Builds a promotional dialog that cannot be cancelled. When a discount is active and its end date
 * is still ahead, it fills a discount section with a description and a days-left countdown and
 * makes that section visible. Its two buttons are wired to EshopAdButtonListener with actions 0
 * and 1. The content view is set before super.onCreate, so the AlertDialog is built with it.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.billing.Discounts;
import com.altevo.navigator_pro_truck.R;

import java.util.Calendar;

import unnamed.EshopAdButtonListener;

public class EshopAdDlg extends AlertDialog {

	public static final int NO_DISCOUNT = 0;

	public EshopAdDlg(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		View view = getLayoutInflater().inflate(R.layout.dialog_eshop_ad, null, true);
		setView(view);	// dialog content

		setCancelable(false);

		int daysLeft;
		if (Discounts.isActive()) {
			long now = Calendar.getInstance().getTimeInMillis();
			Calendar endDate = Discounts.promoEndDate;
			// The fallback end date is stored in Discounts.promoEndDate, so later dialogs reuse it. It
			// keeps the current time of day.
			if (endDate == null) {
				// the discount ends on 28 February 2025
				endDate = Calendar.getInstance();
				endDate.set(Calendar.YEAR, 2025);
				endDate.set(Calendar.MONTH, Calendar.FEBRUARY);
				endDate.set(Calendar.DAY_OF_MONTH, 28);
				Discounts.promoEndDate = endDate;
			}
			// The count comes from Discounts.daysBetween on the two millisecond times. A zero or
			// negative result is treated the same as an inactive discount: the discount section is
			// not made visible.
			daysLeft = (int) Discounts.daysBetween(now, endDate.getTimeInMillis());
		} else {
			daysLeft = 0;
		}

		if (daysLeft > 0) {
			View discountSection = view.findViewById(R.id.groupSale);
			TextView timeLeftInfo = (TextView) view.findViewById(R.id.textCountDown);
			TextView description = (TextView) view.findViewById(R.id.textDescription);
			description.setText(getContext().getString(R.string.eshop_discount_description,
					"15 %", "SW15FEB", "10 %", "HW10FEB"));
			// If formatting the string with the day count throws, the resource is read without
			// arguments, so the countdown view still gets text.
			try {
				timeLeftInfo.setText(getContext().getString(R.string.shop_x_days_left, Integer.toString(daysLeft)));
			} catch (Exception e) {
				timeLeftInfo.setText(getContext().getString(R.string.shop_x_days_left));
			}
			discountSection.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.continueButton).setOnClickListener(new EshopAdButtonListener(this, 0));
		view.findViewById(R.id.visitButton).setOnClickListener(new EshopAdButtonListener(this, 1));
		super.onCreate(savedInstanceState);
	}
}
