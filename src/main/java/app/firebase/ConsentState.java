package app.firebase;

import androidx.lifecycle.w_2;

import com.google.android.ump.ConsentInformation;

/**
 * Static consent holder; consentInfo stays null until assigned.
 */
public abstract class ConsentState {

    public static ConsentInformation consentInfo;

    public static final w_2 consentLiveData = new w_2();
}
