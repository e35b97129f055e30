/*
 * Runs the key insert dialog: the user types or pastes an activation key into five five-character
 * fields and presses activate. onCreateView wires the fields, prefills a valid key from the
 * clipboard or the installation, and checks whether the installation is already paired. The
 * activate handler then either reconciles the stored activation codes locally or validates the
 * joined key and passes it to app.requestMasterKey with callbacks; the runnables in this package
 * report back through showStatus and re-enable activateButton on failure. The confirm button,
 * shown after success, records the entry, dismisses the dialog and notifies waiters and the
 * listener.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 * Simple fragment in which the user can paste-in activation key code and activate the app.
 */
public class KeyInsertDialogFragment extends DialogFragment implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Listener notified when the activation process has finished.
     */
    public interface ActivationFinishedListener {
        /**
         * Activation process has finished.
         * @param result True if master key activated successfully.
         */
        void onActivationFinished(boolean result);
    }

    /**
     * Chooses the result text colour in showStatus: success is dark green, error dark red, and
     * info grey.
     */
    public enum MessageType {
        MESSAGE_TYPE_INFO,
        MESSAGE_TYPE_SUCCESS,
        MESSAGE_TYPE_ERROR
    };

    public View    masterKeyLayout;
    public Button  activateButton;
    public Button  confirmButton;
    public Button  cancelButton;
    public ProgressBar progressBar;
    public TextView    resultText;
    public TextView    descriptionText;
    public TextView    secondDescriptionText;
    /**
     * True when the installation is already paired; the activate button then skips the server
     * request and only reconciles the stored codes. Reset to false each time the view is built.
     */
    public boolean     activationDone;

    /**
     * The five key groups in order; the full key is their concatenation, and prefill splits a key
     * back at offsets 0, 5, 10, 15 and 20.
     */
    public EditText    keyParts[];
    /**
     * Set by onFocusChange on both gain and loss of focus, and to the first field when nothing is
     * prefilled; afterTextChanged uses it to find which field was just filled.
     */
    public View        focusedView;
    public ScrollView  scrollView;
    /**
     * When true, confirming calls app.wakeWaiters() after the dialog is dismissed.
     */
    public boolean restartOnActivation = true;
    public ActivationFinishedListener  activationListener = null;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // empty
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only a field reaching exactly five characters moves focus. Example: the fifth character
        // typed in part 3 (index 2) focuses part 4; in part 5, next becomes null and focus goes to
        // the activate button. If focusedView matches no field, next stays part 1.
        if (s.length() == 5) {
            // five characters entered, focus next edit field (the first one if no field is focused)
            EditText next = keyParts[0];
            for (int i = 0; i < keyParts.length; i++)
                if (keyParts[i] == focusedView) {
                    if (i < keyParts.length - 1)
                        next = keyParts[i + 1];
                    else
                        next = null;
                    break;
                }

            if (next != null) {
                next.requestFocus();
            }
            else {
                // we are in the last field, focus activate button
                activateButton.requestFocus();
                // scroll to buttons
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        }
    }


    /**
     * Registered only on the key fields, so focusedView always refers to one of them.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // remember the currently focused edit field
        focusedView = view;
    }

    /**
     * The success flag switches between the entry layout (key fields, activate and cancel) and the
     * finished layout (confirm only); the progress bar is controlled separately. A null message
     * makes the result text invisible but keeps its space and its old text. The description texts
     * are hidden on success and never shown again here.
     */
    public final void showStatus(boolean showProgress, String message, MessageType messageType, boolean success) {
        confirmButton.setVisibility(success ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(success ? View.GONE : View.VISIBLE);
        activateButton.setVisibility(success ? View.GONE : View.VISIBLE);
        masterKeyLayout.setVisibility(success ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        resultText.setVisibility(message != null ? View.VISIBLE : View.INVISIBLE);
        if (message != null)
            resultText.setText(message);
        switch (messageType) {
            case MESSAGE_TYPE_SUCCESS:
                resultText.setTextColor(Color.rgb(0, 128, 0));
                break;
            case MESSAGE_TYPE_ERROR:
                resultText.setTextColor(Color.rgb(128, 0, 0));
                break;
            default:
                resultText.setTextColor(Color.GRAY);
        }
        if (success) {
            descriptionText.setVisibility(View.GONE);
            secondDescriptionText.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final NavigatorApplication app = NavigatorApplication.instance;
        activationDone = false;

        scrollView = (ScrollView)inflater.inflate(R.layout.dialog_key_insert, container, true);
        masterKeyLayout = scrollView.findViewById(R.id.ll_master_key);

        keyParts = new EditText[5];
        keyParts[0] = scrollView.findViewById(R.id.editTextMasterKeyPart1);
        keyParts[1] = scrollView.findViewById(R.id.editTextMasterKeyPart2);
        keyParts[2] = scrollView.findViewById(R.id.editTextMasterKeyPart3);
        keyParts[3] = scrollView.findViewById(R.id.editTextMasterKeyPart4);
        keyParts[4] = scrollView.findViewById(R.id.editTextMasterKeyPart5);
        for (int i = 0; i < keyParts.length; i++) {
            keyParts[i].addTextChangedListener(this);
            keyParts[i].setOnFocusChangeListener(this);
        }
        progressBar = scrollView.findViewById(R.id.progressBarIK);
        resultText = scrollView.findViewById(R.id.textViewIKResult);
        descriptionText = scrollView.findViewById(R.id.textViewIKDescription);
        secondDescriptionText = scrollView.findViewById(R.id.textViewIKDescription2);

        activateButton = scrollView.findViewById(R.id.buttonIKActivate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable button not to allow multiple requests
                activateButton.setEnabled(false);

                // The button stays disabled until a failure path re-enables it; the paired branch
                // below leaves it disabled because the success layout hides it.
                showStatus(true, getString(R.string.insertkey_status) + " " + getString(R.string.insertkey_processing), MessageType.MESSAGE_TYPE_INFO, false);

                final KeyInsertDialogFragment finalThis = KeyInsertDialogFragment.this;
                if (activationDone) {
                    final String[] masterKeyCodes = app.getInstallation().getActivationCodes();
                    SharedPreferences appPreferences = app.preferences;
                    // The wanted key and jkey default to the installation's current codes, so
                    // missing preferences leave them unchanged; getActivationCodes is indexed at 0
                    // and 1, so it needs at least two entries.
                    String wantedActivationKey = appPreferences.getString(getString(R.string.cfg_app_master_key_activation_key), masterKeyCodes[0]);
                    String wantedActivationJKey = appPreferences.getString(getString(R.string.cfg_app_master_key_activation_jkey), masterKeyCodes[1]);
                    // Codes are rewritten only when either one differs; no server request is made
                    // in this branch.
                    if (!wantedActivationKey.equals(masterKeyCodes[0]) ||
                            !wantedActivationJKey.equals(masterKeyCodes[1])) {
                        app.getInstallation().setActivationCodes(new String[] {wantedActivationKey, wantedActivationJKey});
                    }
                    showStatus(false, getString(R.string.insertkey_status) + " " + getString(R.string.insertkey_activation_succesfull), MessageType.MESSAGE_TYPE_SUCCESS, true);
                    LogCore.instance.info("Activation completed successfully");
                    return;
                }
                // Joins the five fields in order, with no separators, into the key that is
                // validated and sent.
                StringBuilder retrievedMasterKey = new StringBuilder();
                for (EditText key : keyParts)
                    retrievedMasterKey.append(key.getText().toString());

                final String                finalRetrievedMasterKey = retrievedMasterKey.toString();
                // An invalid key never reaches the server; the error status is shown and the
                // button is re-enabled at once so the user can correct the fields.
                if (!NavigatorApplication.isValidMasterKey(finalRetrievedMasterKey)) {
                    // show Wrong code message.
                    Activity activity = getActivity();
                    // With no attached activity the status is not updated, but the button is still
                    // re-enabled.
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalThis.showStatus(false, getString(R.string.insertkey_status) + " " + getString(R.string.insertkey_wrong_code_message), MessageType.MESSAGE_TYPE_ERROR, false);
                            }
                        });
                    activateButton.setEnabled(true);
                    return;
                }

                // The outcome arrives later through these callbacks, which hold this fragment so
                // their runnables can update its views.
                app.requestMasterKey(finalRetrievedMasterKey,
                        new MasterKeyResponseCallback(finalThis, app),
                        new MasterKeyErrorCallback(finalThis));
            }
        });
        confirmButton = scrollView.findViewById(R.id.buttonIKOK);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final KeyInsertDialogFragment   finalThis = KeyInsertDialogFragment.this;

                // remember activation in shared preferences as well
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Records in the default shared preferences that a product key was entered;
                // apply() writes asynchronously.
                String key = getString(R.string.cfg_app_product_key_entered);
                sp.edit().putBoolean(key, true).apply();

                // terminate the dialog
                finalThis.dismiss();

                if (restartOnActivation)
                    // wake waiting threads
                    app.wakeWaiters();

                // This button always reports true to the listener.
                if (activationListener != null)
                    activationListener.onActivationFinished(true);
            }
        });

        cancelButton = scrollView.findViewById(R.id.buttonIKCancel);
        cancelButton.setOnClickListener(new KeyInsertCancelListener(this, app));

        // master key included with the installation
        Installation installation = app.getInstallation();
        // The key bundled with the installation, or null if none was stored; it is validated only
        // at the prefill check below.
        final String appMasterKey = installation.preferences.getString(getActivity().getString(R.string.cfg_app_master_key_included), null);
        app.getInstallation().update(getActivity());

        // retrieve master key from clipboard
        String clipboardText = null;
        ClipboardManager clipboard = (ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only a plain-text primary clip is considered, and only its first item; text that fails
        // isValidMasterKey is dropped so it cannot override the included key.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
            if (clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clipData = clipboard.getPrimaryClip();
                ClipData.Item item = clipData != null ? clipData.getItemAt(0) : null;
                if (item != null && item.getText() != null) {
                    clipboardText = item.getText().toString();
                    // use clipboard content only if it is a valid master key
                    if (!NavigatorApplication.isValidMasterKey(clipboardText))
                        clipboardText = null;
                }
            }
        }

        // A valid clipboard key wins over the included key. Example: if both exist, the clipboard
        // key is filled in.
        final String   masterKey = clipboardText != null ? clipboardText : appMasterKey;

        // The included key has not been validated yet, hence the check here. A valid key is cut
        // into five 5-character groups, so it must have at least 25 characters for the substrings.
        if (masterKey != null && !masterKey.isEmpty() && NavigatorApplication.isValidMasterKey(masterKey)) {
            // fill in master key
            for (int i = 0; i < keyParts.length; i++)
                keyParts[i].setText(masterKey.substring(i * 5, (i + 1) * 5));

            // setText above also fires afterTextChanged for each field, moving focus; this request
            // sets the final focus on the activate button.
            activateButton.requestFocus();
            // scroll to buttons
            scrollView.scrollTo(0, scrollView.getBottom());
        }
        else
            focusedView = keyParts[0];

        // masked activation key the installation is already paired with
        String activationKey = app.getInstallation().preferences.getString(getActivity().getString(R.string.cfg_app_master_key_activation_key), "");
        String installedActivationCodes = "";
        // The stored activation key needs at least 10 characters; only its first two groups are
        // shown and the last three are masked. Example: a key starting "ABCDEFGHIJ" shows "ABCDE",
        // the insertkey_dash text, then "FGHIJ-xxxxx-xxxxx-xxxxx".
        if (activationKey != null && !activationKey.isEmpty())
            installedActivationCodes = activationKey.substring(0, 5) + getActivity().getString(R.string.insertkey_dash)
                    + activationKey.substring(5, 10) + "-xxxxx-xxxxx-xxxxx";

        // A paired installation shows the masked key as info and sets activationDone, so the next
        // activate press only reconciles the stored codes; otherwise a null message clears the
        // status.
        if (!installedActivationCodes.isEmpty()) {
            showStatus(false,
                    app.getString(R.string.insertkey_activation_paired_key) + "\n" + installedActivationCodes, MessageType.MESSAGE_TYPE_INFO, false);
            LogCore.instance.error("Activation failed: already paired with " + installedActivationCodes);
            activationDone = true;
        } else
            showStatus(false, null, MessageType.MESSAGE_TYPE_INFO, false);

        return scrollView;
    }
}
