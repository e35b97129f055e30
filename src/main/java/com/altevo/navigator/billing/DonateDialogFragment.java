/*
 * Builds the donate dialog as a DialogFragment. onCreateDialog inflates the donate layout, adds
 * one radio button for each purchasable item from the billing helper, and preselects the third.
 * When there are no items, it hides the radio group and shows the no-internet text instead. The
 * positive button gets a DonateClickListener with this fragment and the same item list, and the
 * built dialog gets a DonateShowListener. radioGroup is reassigned on every onCreateDialog call.
 */
package com.altevo.navigator.billing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.preferences.HeaderFragment;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import java.util.ArrayList;

import unnamed.DonateClickListener;
import unnamed.DonateShowListener;

/**
 * Simple dialog informing user that,
 * please donate to support us
 */

public class DonateDialogFragment extends DialogFragment
{
  /**
   * Filled in onCreateDialog with one button per item; each button's id and tag equal the item's
   * index in the list.
   */
  public RadioGroup radioGroup;
  public HeaderFragment headerFragment;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    LayoutInflater inflater = this.getLayoutInflater();
    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_donate, null, true);

    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
    builder.setView(view);
    builder.setCancelable(true);

    //dialog composition
    final LinearLayout llDonateBefore = view.findViewById(R.id.llDonateBefore);

    radioGroup = view.findViewById(R.id.ll_donate_radios);

    BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
    // The buttons are built from this list, and the same list is later handed to the click
    // listener, so button ids index straight into it.
    final ArrayList<PurchasableItem> list = billingHelper.getPurchasableItems();

    //list of wanted purchases in items
    for(int i = 0; i < list.size(); i++)
    {
      RadioButton rdbtn = new RadioButton(this.getContext());
      rdbtn.setText(list.get(i).title);
      // The id and the tag are both index i, so a checked id such as 2 maps back to list.get(2).
      rdbtn.setId(i);
      rdbtn.setTag(i);
      radioGroup.addView(rdbtn);

      //set default checked item
      if (i == 2){
        // Reached only when the list has at least three items.
        radioGroup.check(rdbtn.getId());
      }
    }

    TextView textViewDonationMessage = llDonateBefore.findViewById(R.id.textViewDonationMessage);

    if (!list.isEmpty())
    {
      radioGroup.setVisibility(View.VISIBLE);
      textViewDonationMessage.setText(R.string.donate_info);
      radioGroup.check(2);

    } else {
      radioGroup.setVisibility(View.GONE);
      textViewDonationMessage.setText(R.string.no_internet);
    }

    // The listener receives 3, this fragment and the list that built the buttons.
    builder.setPositiveButton(this.getContext().getResources().getString(R.string.donate), new DonateClickListener(3, this, list));

    final AlertDialog dialog = builder.create();
    // The show listener gets this fragment and 0, while DonateDlg passes its activity and 1.
    dialog.setOnShowListener(new DonateShowListener(this, 0));
    return dialog;
  }

  public interface DonateDialogFragmentListener
  {
  }
}
