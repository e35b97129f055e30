/*
 * Builds the same donate dialog as DonateDialogFragment, but as an AlertDialog subclass owned by a
 * MapActivity. The constructor attaches a DonateShowListener before anything else runs. onCreate
 * then inflates the donate layout, adds one radio button per purchasable item, preselects the
 * third, or hides the group and shows the no-internet text when the list is empty. The positive
 * button gets a DialogActionListener with this dialog, the list and the billing helper. The view
 * and the button are set before super.onCreate, because AlertDialog builds its content from them
 * in its own onCreate.
 */
package com.altevo.navigator.billing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;

import java.util.ArrayList;

import unnamed.DialogActionListener;
import unnamed.DonateShowListener;

/**
 * Simple dialog informing user that,
 * please donate to support us and ...
 */

public class DonateDlg extends AlertDialog
{
  public RadioGroup radioGroup;
  /**
   * Set once in the constructor and passed to the show listener there.
   */
  final public MapActivity mapActivity;

  public DonateDlg(@NonNull MapActivity mapActivity)
  {
    // The second argument is the theme resource id; 0 makes AlertDialog fall back to the context's
    // default alert dialog theme.
    super(mapActivity, defaultFlag);

    this.mapActivity = mapActivity;

    // Attached in the constructor, so it is in place before the first show.
    this.setOnShowListener(new DonateShowListener(mapActivity, 1));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    LayoutInflater inflater = this.getLayoutInflater();
    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_donate, null, true);
    this.setView(view);

    this.setCancelable(true);

    //dialog composition
    final LinearLayout llDonateBefore = view.findViewById(R.id.llDonateBefore);

    radioGroup = view.findViewById(R.id.ll_donate_radios);

    BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
    final ArrayList<PurchasableItem> list = billingHelper.getPurchasableItems();

    //list of wanted purchases in items
    for(int i = 0; i < list.size(); i++)
    {
      RadioButton rdbtn = new RadioButton(this.getContext());
      rdbtn.setText(list.get(i).title);
      // The id and the tag equal the item index, so the checked id picks the matching entry of
      // list.
      rdbtn.setId(i);
      rdbtn.setTag(i);
      radioGroup.addView(rdbtn);

      //set default checked item
      if (i == 2){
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

    // The listener gets 1, this dialog, the item list and the billing helper.
    this.setButton(AlertDialog.BUTTON_POSITIVE, this.getContext().getResources().getString(R.string.donate), new DialogActionListener(1, this, list, billingHelper));

    // Called last so that AlertDialog's setup sees the view, the cancelable flag and the positive
    // button set above.
    super.onCreate(savedInstanceState);
  }

  /**
   * Static, so the constructor can pass it to super before any instance field is set.
   */
  public static final int defaultFlag = 0;

  }
