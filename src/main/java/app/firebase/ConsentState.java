package app.firebase;

import androidx.lifecycle.MutableLiveData;

import com.google.android.ump.ConsentInformation;

/**
 * Static consent holder; consentInfo stays null until assigned.
 */
public abstract class ConsentState {

    public static ConsentInformation consentInfo;

    public static final MutableLiveData consentLiveData = new MutableLiveData();

    /** The same LiveData, under the name HomeActivity observes. */
    public static final MutableLiveData status = consentLiveData;
}
