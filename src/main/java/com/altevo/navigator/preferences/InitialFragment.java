/*
 * Hosts the initial setup screen: the constructor supplies the layout, the settings container is
 * filled with an InitialSetupFragment through the parent fragment manager, the continue button
 * gets a click listener and the toolbar is laid out. The setup fragment is placed on first
 * creation and replaced with a new instance, using an open transition, on every resume.
 */
package com.altevo.navigator.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

import unnamed.FabClickListener;

public class InitialFragment extends Fragment {

  public InitialFragment()
  {
    super(R.layout.fragment_initial);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) { // Fragment method
    super.onCreate(savedInstanceState);

    // initialize InitialSetupFragment fragment
    if (savedInstanceState == null) {
      FragmentTransaction ft = getParentFragmentManager().beginTransaction();
      ft.replace(R.id.settings, new InitialSetupFragment(), null);
      ft.commit();
    }

  }

  @Override
  public void onResume() { // Fragment method
    super.onResume();

    // Runs on every resume, including the first one after onCreate.
    FragmentTransaction ft = getParentFragmentManager().beginTransaction();

    ft.replace(R.id.settings, new InitialSetupFragment(), null);
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    ft.commit();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) { // Fragment method
    View button = view.findViewById(R.id.buttonContinue);
    // The listener gets this fragment and the index 4.
    button.setOnClickListener(new FabClickListener(this, 4));

    // Set up the toolbar for this fragment.
    Toolbar toolbar = view.findViewById(R.id.my_toolbar);
    View container = view.findViewById(R.id.container);
    MpfcActivity.applyToolbarLayout(toolbar, container, true, null, getResources());
  }

}
