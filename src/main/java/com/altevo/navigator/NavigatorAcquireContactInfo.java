/*
 * Asks the user for an e-mail address as contact information, checking the text as it is typed,
 * and hands OK and skip clicks to ContactInfoClickListener. onCreate reads the IS_CONTACT_REQUIRED
 * extra, wires the views, and hides the skip button when contact is required.
 */
package com.altevo.navigator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.util.regex.Matcher;

import unnamed.ContactInfoClickListener;

public class NavigatorAcquireContactInfo extends MpfcActivity {
    public EditText contactInfoEditText;
    public ProgressBar loadingProgressBar;

    public Button okButton;

    public TextView errorTextView;
    public boolean isValid = false;
    public boolean isContactRequired = false;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because MpfcActivity.onCreate then overlays the day/night
        // style on this theme with force enabled, so attributes both styles define take the
        // day/night value.
        setTheme(R.style.EditTextStyleCustom);

        super.onCreate(savedInstanceState);
        isContactRequired = getIntent().getBooleanExtra("IS_CONTACT_REQUIRED",false);
        setContentView(R.layout.activity_acquire_contact_info);

        loadingProgressBar = findViewById(R.id.loadingCircle);
        okButton = findViewById(R.id.okButton);
        errorTextView = findViewById(R.id.error_textview);
        okButton.setOnClickListener(new ContactInfoClickListener(this, 0));

        contactInfoEditText = findViewById(R.id.contact_info_edittext);
        contactInfoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // an empty input or a valid e-mail address shows no error
                String inputTrimed = s.toString().trim();
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(inputTrimed);

                isValid = false;
                if (inputTrimed.length() != 0) {
                    if (!matcher.matches()) {
                        errorTextView.setVisibility(View.VISIBLE);
                    } else {
                        errorTextView.setVisibility(View.GONE);
                        isValid = true;
                    }
                } else {
                    errorTextView.setVisibility(View.GONE);
                }
            }
        });

        Button skipButton = findViewById(R.id.skipButton);
        if (isContactRequired)
            skipButton.setVisibility(View.GONE);
        // Attached even when the button is hidden; the two listeners differ only by their second
        // argument, 0 for OK and 1 for skip.
        skipButton.setOnClickListener(new ContactInfoClickListener(this, 1));
        applyPaddingInsets(findViewById(R.id.my_container), true, true, null, getResources(), true);
    }
}
