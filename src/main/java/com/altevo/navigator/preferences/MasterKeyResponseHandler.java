/*
 * Turns the key server's JSON answer into a UI result. An ok answer carrying both key and json
 * stores the two strings as the installation's activation codes and in its preferences, then
 * selects ActivationSuccessRunnable. Any other answer, including null, selects
 * ActivationFailureRunnable with the server's error text and code. The chosen runnable runs on the
 * fragment activity's UI thread.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;
import android.content.SharedPreferences;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import org.json.JSONObject;

/**
 * Reads the key server's answer ({"version":"1","result":"ok","key":..,"json":{..}} or
 * {"result":"error","error-code":N,"error":"message"}). An accepted key's activation codes are
 * stored in the installation and its preferences; the dialog then shows success or the failure
 * with the server's code.
 */
class MasterKeyResponseHandler {

    public final MasterKeyResponseCallback callback;

    public MasterKeyResponseHandler(MasterKeyResponseCallback callback) {
        this.callback = callback;
    }

    public final void handle(JSONObject response) {
        Runnable result;
        if (response != null && "ok".equals(response.optString("result"))
                && response.has("key") && response.has("json")) {
            String key = response.optString("key");
            String jkey = response.opt("json").toString();
            NavigatorApplication app = callback.app;
            app.getInstallation().setActivationCodes(new String[] {key, jkey});
            SharedPreferences prefs = app.getInstallation().preferences;
            prefs.edit()
                    .putString(app.getString(R.string.cfg_app_master_key_activation_key), key)
                    .putString(app.getString(R.string.cfg_app_master_key_activation_jkey), jkey)
                    .apply();
            result = new ActivationSuccessRunnable(this);
        } else {
            String message = response != null ? response.optString("error", null) : null;
            // A missing error-code gives -1, as does a null response; for example
            // {"result":"error"} gives message null and code -1.
            int code = response != null ? response.optInt("error-code", -1) : -1;
            result = new ActivationFailureRunnable(this, message, code);
        }
        Activity activity = callback.fragment.getActivity();
        // A detached fragment has no activity, so nothing is shown, although an accepted key has
        // already been stored.
        if (activity != null)
            activity.runOnUiThread(result);
    }
}
