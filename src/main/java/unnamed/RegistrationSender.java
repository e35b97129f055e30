/*
 * Sends a URL-encoded form POST to a support registration endpoint on whichever thread runs it,
 * and logs the outcome. Both paths send the same fields and count HTTP 200, or 500 when the
 * product code is 8, as success. The registration path also reports back to the contact screen
 * through ContactInfoUiTask, posted to its UI thread. On success it stores the email and a
 * first-start date in default shared preferences and switches the app to demo mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.api.client.util.Charsets;
import com.altevo.navigator.NavigatorAcquireContactInfo;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The mode field picks the job. Mode 0 posts a purchase report, and any other mode posts a
 * first-run registration.
 */
public final class RegistrationSender implements Runnable {
    public final int mode;
    /**
     * Sent as a decimal string; the value 8 also turns a 500 reply into success.
     */
    public final int product;
    /**
     * A serial String in mode 0, otherwise the contact activity.
     */
    public final Object contact;
    public final Object email;

    /**
     * The arguments are ordered email, product, mode, contact.
     */
    public RegistrationSender(Object obj, int i, int i2, Object obj2) {
        this.mode = i2;
        this.email = obj;
        this.product = i;
        this.contact = obj2;
    }

    /**
     * mode is fixed to 2, so run takes the registration path.
     */
    public RegistrationSender(NavigatorAcquireContactInfo navigatorAcquireContactInfo, String str, int i) {
        this.mode = 2;
        this.contact = navigatorAcquireContactInfo;
        this.email = str;
        this.product = i;
    }

    @Override
    public final void run() {
        int i2;
        int i3 = this.mode;
        int i4 = this.product;
        Object obj = this.email;
        Object obj2 = this.contact;
        switch (i3) {
            case 0:
                String str2 = (String) obj2;
                String str3 = (String) obj;
                try {
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(DcfReader.serverUrl(NavigatorApplication.instance, "https://www.navsoft.example/en/support/register/")).openConnection();
                    httpURLConnection2.setRequestMethod("POST");
                    // Both timeouts are 15,000 ms. A timeout surfaces as an IOException, which the
                    // catch below logs.
                    httpURLConnection2.setReadTimeout(15000);
                    httpURLConnection2.setConnectTimeout(15000);
                    httpURLConnection2.setDoInput(true);
                    httpURLConnection2.setDoOutput(true);
                    OutputStream outputStream2 = httpURLConnection2.getOutputStream();
                    String currentLanguage2 = NavigatorApplication.instance.getCurrentLanguage();
                    BufferedWriter bufferedWriter2 = new BufferedWriter(new OutputStreamWriter(outputStream2, StandardCharsets.UTF_8));
                    Locale.getDefault();
                    Charset charset2 = Charsets.UTF_8;
                    // Each value is URL-encoded as UTF-8 so that & or = inside it cannot split the
                    // form. For example, "a+b" is sent as "a%2Bb".
                    bufferedWriter2.write("name=SuccessfulPurchase&company=" + URLEncoder.encode(NavigatorApplication.instance.getAppDeviceId(), charset2.name()) + "&mail=" + URLEncoder.encode(str3, charset2.name()) + "&product=" + URLEncoder.encode(String.valueOf(i4), charset2.name()) + "&serial=" + URLEncoder.encode(str2, charset2.name()) + "&lang=" + URLEncoder.encode(currentLanguage2, charset2.name()));
                    bufferedWriter2.flush();
                    // The body is finished before getResponseCode, which completes the request and
                    // waits for the reply.
                    bufferedWriter2.close();
                    outputStream2.close();
                    int responseCode2 = httpURLConnection2.getResponseCode();
                    // Product 8 with a 500 reply logs success; product 3 with 500 logs an error.
                    if (responseCode2 == 200 || (responseCode2 == 500 && i4 == 8)) {
                        LogCore.instance.info("Sending purchase info succeeded");
                        return;
                    } else {
                        LogCore.instance.error("Sending purchase info failed with code " + responseCode2);
                        return;
                    }
                } catch (IOException e2) {
                    LogCore.instance.logException(e2);
                    return;
                }
            default:
                // In this mode, contact holds the activity and email the address.
                final NavigatorAcquireContactInfo navigatorAcquireContactInfo = (NavigatorAcquireContactInfo) obj2;
                final String str = (String) obj;
                i2 = NavigatorAcquireContactInfo.DEFAULT_VALUE;
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(DcfReader.serverUrl(NavigatorApplication.instance, "https://www.navsoft.example/en/support/register/")).openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    String currentLanguage = NavigatorApplication.instance.getCurrentLanguage();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    Locale.getDefault();
                    Charset charset = Charsets.UTF_8;
                    // Uses the same form as a purchase, except serial is the fixed text
                    // "REGISTRATION".
                    bufferedWriter.write("name=AppFirstRunRegistration&company=" + URLEncoder.encode(NavigatorApplication.instance.getAppDeviceId(), charset.name()) + "&mail=" + URLEncoder.encode(str, charset.name()) + "&product=" + URLEncoder.encode(String.valueOf(i4), charset.name()) + "&serial=" + URLEncoder.encode("REGISTRATION", charset.name()) + "&lang=" + URLEncoder.encode(currentLanguage, charset.name()));
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode != 200 && (responseCode != 500 || i4 != 8)) {
                        LogCore.instance.error("Sending contact info failed with code " + responseCode);
                        // Failure posts task kind 1 to the screen.
                        navigatorAcquireContactInfo.runOnUiThread(new ContactInfoUiTask(navigatorAcquireContactInfo, 1));
                    } else {
                        LogCore.instance.info("Sending contact info succeeded");
                        Context baseContext = navigatorAcquireContactInfo.getBaseContext();
                        PreferenceManager.getDefaultSharedPreferences(baseContext).edit().putString(baseContext.getString(R.string.cfg_subscribed_email), str).apply();
                        SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(baseContext);
                        // The first-start date is written only once, so later registrations keep
                        // the earlier value. Its format is the year, month and day joined by
                        // underscores.
                        if (!defaultSharedPreferences.contains(baseContext.getString(R.string.extra_demo_first_start))) {
                            String format = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
                            defaultSharedPreferences.edit().putString(baseContext.getString(R.string.extra_demo_first_start), format).apply();
                        }
                        NavigatorApplication.instance.setDemoMode(NavigatorApplication.DemoMode.DEMO);
                        navigatorAcquireContactInfo.runOnUiThread(new ContactInfoUiTask(navigatorAcquireContactInfo, 0));
                    }
                } catch (IOException e) {
                    // A network error posts kind 2 before logging.
                    navigatorAcquireContactInfo.runOnUiThread(new ContactInfoUiTask(navigatorAcquireContactInfo, 2));
                    LogCore.instance.logException(e);
                }
                // Posted on every path that ends here, after whichever of kinds 0, 1 or 2 was
                // posted. runOnUiThread runs tasks in posting order, so this one runs last.
                navigatorAcquireContactInfo.runOnUiThread(new ContactInfoUiTask(navigatorAcquireContactInfo, 3));
                return;
        }
    }
}
