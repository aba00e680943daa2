/*
 * Shows a titled page in a WebView, with a loading view and an error view that is inflated only
 * when needed. start() launches it with title and path extras; onCreate also accepts "url" and
 * "name" extras when those are empty, configures the WebView and loads the page. The withThird
 * flag changes two behaviours: back skips web history, and showErrorState does nothing.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.ui.listener.WebDownloadListener;
import app.ui.listener.WebClickListener;
import app.ui.listener.WebClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.dorvirix.common.BaseRootActivity;

import app.firebase.PrivacySettingsBridge;
import app.firebase.ConsentState;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class WebActivity extends BaseRootActivity {

    public static final int DEFAULT_BACKGROUND_COLOR = 0;

    public WebView webView;
    public View loadingView;
    public View errorView;

    /**
     * Read from the "withThird" extra in onCreate; start() always passes false.
     */
    public boolean thirdPartyEnabled;

    @Override
    public final void onBackPressed() {
        // Back walks web history only when there is history and withThird is off.
        if (webView.canGoBack() && !thirdPartyEnabled) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Context context, String str, String str2) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("k_title", str);
        intent.putExtra("k_path", str2);
        intent.putExtra("backgroundColor", 0);
        intent.putExtra("withThird", false);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("k_title"));
        toolbar.setNavigationOnClickListener(new WebClickListener(this, 0));
        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(false);
        // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so pages are not served from the cache.
        settings.setCacheMode(2);
        settings.setDomStorageEnabled(false);
        settings.setDatabaseEnabled(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("k_path");
        String stringExtra2 = intent.getStringExtra("k_title");
        // Falls back to the "url" and "name" extras when "k_path" or "k_title" is missing, for
        // intents not built by start().
        if (TextUtils.isEmpty(stringExtra)) {
            stringExtra = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(stringExtra2)) {
            stringExtra2 = getIntent().getStringExtra("name");
        }
        thirdPartyEnabled = intent.getBooleanExtra("withThird", false);
        // The title is set a second time so that the "name" fallback takes effect.
        setTitle(stringExtra2);
        // errorView stays null until showErrorState has inflated it.
        View view = errorView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.VISIBLE);
        // The privacy options page gets the bridge only when the consent SDK requires privacy options.
        ConsentInformation.PrivacyOptionsRequirementStatus status = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        // Consent information is fetched once and then cached in ConsentState.
        if (ConsentState.consentInfo == null) {
            ConsentState.consentInfo = UserMessagingPlatform.getConsentInformation(getApplicationContext());
        }
        if (status == ConsentState.consentInfo.getPrivacyOptionsRequirementStatus()
                && stringExtra != null && stringExtra.contains("privacy/gp_index.html")) {
            webView.addJavascriptInterface(new PrivacySettingsBridge(this), "PrivacyFormBridge");
        }
        webView.loadUrl(stringExtra);
        // start() always sends 0, the default, so pages opened through it keep the WebView's own
        // background.
        int intExtra = getIntent().getIntExtra("backgroundColor", DEFAULT_BACKGROUND_COLOR);
        if (DEFAULT_BACKGROUND_COLOR != intExtra) {
            webView.setBackgroundColor(intExtra);
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }

    public static void showErrorState(WebActivity activity) {
        if (activity.thirdPartyEnabled) {
            return;
        }

        // The stub is inflated only on the first error, and later calls reuse that view; clicks on
        // it go to a WebClickListener in mode 1.
        if (activity.errorView == null) {
            ViewStub stub = activity.findViewById(R.id.error_stub);
            activity.errorView = stub.inflate();

            activity.errorView.setOnClickListener(new WebClickListener(activity, 1));
        }

        // The error view replaces the loading view.
        activity.errorView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
    }

}
