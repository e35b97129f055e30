package com.altevo.navigator.preferences;

import com.altevo.navigator.NavigatorApplication;

import org.json.JSONObject;

/**
 * Receives the key server's answer to a master-key activation request (on the request thread).
 */
class MasterKeyResponseCallback implements NavigatorApplication.HandleMasterKeyListener {

    public final KeyInsertDialogFragment fragment;
    public final NavigatorApplication app;

    public MasterKeyResponseCallback(KeyInsertDialogFragment fragment, NavigatorApplication app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onKeyReceived(JSONObject accounting) {
        new MasterKeyResponseHandler(this).handle(accounting);
    }
}
