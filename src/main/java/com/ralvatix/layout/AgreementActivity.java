/*
 * Shows the two terms pages fetched by getTermsUrls and records consent. Agreeing requires the
 * terms box to be checked; it then caches agreeterms as "1", clears RALVATIX.isShowAgreemnet,
 * closes the screen and tells the game whether night push was also accepted.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.support.GPSupport;

public class AgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((WebView) findViewById(R.id.term1)).loadUrl(GPSupport.termUrl1);
        ((WebView) findViewById(R.id.term2)).loadUrl(GPSupport.termUrl2);
    }

    public void onAgree(View button) {
        // If the terms box is unchecked, the tap does nothing and the screen stays open.
        if (((CheckBox) findViewById(R.id.agree_terms)).isChecked() == false) return;

        GPSupport.isAgreedNightPush = ((CheckBox) findViewById(R.id.agree_night_push)).isChecked();
        GPUtil.setCacheDataString("agreeterms", "1");
        RALVATIX.isShowAgreemnet = false;
        // The screen is finished before the callback, so the game hears of the choice while the
        // agreement screen is already closing.
        finish();
        if (GPSupport.isAgreedNightPush) RALVATIX.getMainListener().didAgreedTermsAndNightPush();
        else RALVATIX.getMainListener().didAgreedTerms();
    }
}
