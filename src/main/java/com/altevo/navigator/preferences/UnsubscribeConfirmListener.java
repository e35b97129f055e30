/*
 * On yes, sends the unsubscribe request for the given address on a background thread and reads
 * only the HTTP status code. It posts that code to the UI thread through
 * UnsubscribeResultRunnable; no does nothing.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;

import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.utils.CommonDlgs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Answer to "unsubscribe this e-mail?": yes sends the request to the subscription server on a
 * worker thread and shows its answer (HTTP code; -1 when the server cannot be reached).
 */
class UnsubscribeConfirmListener implements CommonDlgs.onQuestionButton {

    public final AdvancedPreferenceFragment fragment;
    public final String email;

    public UnsubscribeConfirmListener(AdvancedPreferenceFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public final void onPositive() {
        final Activity activity = fragment.getActivity();
        // Without an activity there is no context for the server address or for posting the
        // answer, so nothing is sent.
        if (activity == null)
            return;
        new Thread(() -> {
            int code;
            try {
                // The address is URL-encoded as UTF-8 so characters such as + or @ survive in the
                // query; the connection opens whatever DcfReader.serverUrl returns.
                String url = DcfReader.serverUrl(activity, "https://subscriptions.example/unsubscribe?email=" + URLEncoder.encode(email, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Both timeouts are 15 seconds, so an unreachable server ends in an exception
                    // instead of holding the thread indefinitely.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Only the status code is used; the response body is never read.
                    code = connection.getResponseCode();
                } finally {
                    // Runs even when getResponseCode throws, releasing the connection before the
                    // catch sets the code.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including encoding, connection or timeout errors, is reported as
                // -1.
                code = -1;
            }
            // Posted after a failure too, so the -1 case also produces a result message.
            activity.runOnUiThread(new UnsubscribeResultRunnable(this, code, email));
        }, "MF AdvancedPreferenceFragment unsubscribe").start();
    }

    @Override
    public final void onNegative() {
    }
}
