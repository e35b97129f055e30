package com.altevo.navigator.whatsnew;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

/**
 * What's new in this version (once after an install or update): the text of the pro version for
 * subscription builds, else the text of this version; OK (or back) closes it.
 */
public class NavigatorWhatsNew extends MpfcActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(getThemeStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        String text = null;
        if (Flavors.getAppType(this) == Flavors.AppType.PAID_SUBSCRIPTION)
            text = getString(R.string.whats_new_pro_version_text);
        if (text == null || text.isEmpty())
            text = getString(R.string.whats_new_8_1_text);
        ((TextView) findViewById(R.id.whats_new_text)).setText(Html.fromHtml(text));

        findViewById(R.id.okButton).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        applyPaddingInsets(findViewById(R.id.my_container), true, true, null, getResources(), true);
    }
}
