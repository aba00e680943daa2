/*
 * Runs when the consent form is dismissed; it reads the shared consent information from
 * ConsentState and takes no action on the form error.
 */
package app.firebase;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {

    @Override
    public void onConsentFormDismissed(FormError formError) {
        ConsentInformation consentInformation = ConsentState.consentInfo;
    }
}
