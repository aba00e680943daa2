/*
 * Feedback form with free text, one category chosen from radio buttons, a contact field and up to
 * three picked images. Submitting checks the text length and shows a modal progress dialog. It
 * then posts a sorted parameter map, a JSON string of device details and the image files through a
 * FeedbackRequest that has this activity as its listener. A non-null conversation passed to
 * onResult opens MessageActivity and closes the form; null shows a retry toast. Image picking goes
 * through a lazily created StorageHelper that receives onActivityResult, and any options item
 * opens the conversation list.
 */
package com.dorvirix.feedbacklib.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.ads2.HashCombiner;
import app.feedback.TypedDispatcher;
import app.storage.FeedbackRequest;
import app.storage.ResultCallback;
import app.storage.StorageHelper;

import com.dorvirix.feedbacklib.R;

import feedback.listener.FeedbackClickListener;
import feedback.listener.RadioCheckListener;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import config.AppInfo;
import model.CategoryItem;
import model.Conversation;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static final int defaultValue2 = 0;

    public final FeedbackClickListener eventListener = new FeedbackClickListener(this, 0);

    public EditText contentEditText;

    public LinearLayout picturesLayout;

    public RadioGroup categoryGroup;

    public EditText contactEditText;

    /**
     * Sent as the category at submit; it is 0 until assigned.
     */
    public int categoryId;

    public FeedbackRequest submitter;

    public AppCompatCheckBox logCheckBox;

    /**
     * Picked image paths as strings. Each becomes a File at submit, and the count caps picking at
     * three.
     */
    public ArrayList imagePaths;

    /**
     * Created on the first add-picture click and reused for later picks.
     */
    public StorageHelper imagePicker;

    public AppDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new FeedbackClickListener(this, 1));

        setTitle(R.string.app_name);

        contentEditText = findViewById(R.id.et_content);
        contactEditText = findViewById(R.id.et_contact);
        picturesLayout = findViewById(R.id.ll_pictures);
        categoryGroup = findViewById(R.id.rg_category);
        logCheckBox = findViewById(R.id.checkbox);

        findViewById(R.id.ic_add).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        submitter = new FeedbackRequest();
        submitter.listener = this;
        imagePaths = new ArrayList<>();
        String[] categoryArray = getResources().getStringArray(R.array.feedback_category);
        ArrayList<CategoryItem> categories = new ArrayList<>(categoryArray.length);
        // Category ids start at 1 and also become the radio buttons' view ids.
        for (int i = 0; i < categoryArray.length; ++i) {
            CategoryItem item = new CategoryItem();
            item.id = i + 1;
            item.label = categoryArray[i];
            categories.add(item);
        }

        final ArrayList<CategoryItem> categoryVOs = categories;
        int titleResId = getResources().getIdentifier("app_name", "string", getPackageName());
        if (titleResId != 0) {
            getString(titleResId);
        }

        // With an empty category array, the layout's own radio buttons are left in place.
        if (categoryVOs.size() > 0) {
            categoryGroup.removeAllViews();
            for (CategoryItem category : categoryVOs) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.layout_category_item, categoryGroup, false);
                radioButton.setText(category.label);
                // Ids 1, 2, 3 from the array replace the inflated ids, and check() below relies on
                // them.
                radioButton.setId(category.id);
                categoryGroup.addView(radioButton);
            }
            // The listener is set before check() so the initial selection of the first category
            // also reaches it.
            categoryGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
            categoryGroup.check(categoryVOs.get(0).id);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including those for the chooser's request code 2, are passed on only once a
        // picker exists.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, opens the conversation list.
        startActivity(new Intent(this, ConversationActivity.class));
        return true;
    }

    @Override
    public final void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        AppInfo.getInstance();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_submit == id) {
            String content = contentEditText.getText().toString();
            AppInfo.getInstance();
            int minContentLength = 5;

            // With a minimum of 5, the text "good" (4 characters) is rejected with the formatted
            // limit toast.
            if (content.length() < minContentLength) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_content_limit), minContentLength), Toast.LENGTH_LONG).show();
                return;
            }
            ArrayList files = null;
            if (imagePaths != null) {
                files = new ArrayList(imagePaths.size());
                for (Iterator iterator = imagePaths.iterator(); iterator.hasNext();) {
                    String path = (String) iterator.next();
                    files.add(new File(path));
                }

            }

            if (logCheckBox.isChecked()) {
                AppInfo.getInstance();
            }
            if (progressDialog == null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // 30 dp converted for the screen; at density 2.0 the padding is 60 pixels.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30F, dm);
                View view = new ProgressBar(this);
                view.setPadding(padding, padding, padding, padding);
                // Built once and reused. It is not cancelable, so only onResult or onDestroy
                // dismisses it.
                progressDialog = new ActivityDialogBuilder(this).setView(view).setCancelable(false).create();
            }
            progressDialog.show();
            FeedbackRequest feedbackRequest = submitter;
            int categoryId = this.categoryId;
            String contact = contactEditText.getText().toString();
            AppInfo appInfo = AppInfo.getInstance();
            // TreeMap keeps keys sorted, so the JSON lists brand, channel, model, then sdk_int
            // regardless of insertion order.
            TreeMap extraInfo = new TreeMap<>();
            extraInfo.put("channel", appInfo.channel);
            extraInfo.put("sdk_int", "" + Build.VERSION.SDK_INT);
            extraInfo.put("brand", Build.BRAND);
            extraInfo.put("model", Build.MODEL);
            feedbackRequest.content = content;
            feedbackRequest.category = categoryId;
            TreeMap params = new TreeMap<>();
            params.put("version_code", "" + appInfo.versionCode);
            params.put("version_name", appInfo.versionName);
            Locale locale = appInfo.locale;
            // A missing locale falls back to the language "en".
            params.put("language", locale == null ? "en" : locale.getLanguage());
            params.put("category", "" + categoryId);
            params.put("content", content);
            params.put("contact", contact);
            // device info is sent as a flat JSON object string
            Iterator entries = extraInfo.entrySet().iterator();
            String extraInfoJson;
            if (entries.hasNext()) {
                StringBuilder builder = new StringBuilder("{");
                // Writes each entry as a quoted key and value with a comma between entries and
                // closes the brace after the last one, giving for example
                // {"brand":"B","channel":"C","model":"M","sdk_int":"34"}.
                while (true) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    HashCombiner.append(builder, "\"", (String) entry.getKey(), "\":\"", (String) entry.getValue());
                    builder.append("\"");
                    if (!entries.hasNext()) {
                        extraInfoJson = builder.append('}').toString();
                        break;
                    }
                    builder.append(",");
                }
            } else {
                extraInfoJson = "{}";
            }
            params.put("extra_info", extraInfoJson);
            TreeMap fileParams = new TreeMap<>();
            // Images go under a single "image" key as a list of Files, separate from the text
            // params.
            if (files != null) {
                fileParams.put("image", files);
            }
            params.put("has_log", "0");
            feedbackRequest.post("/v1.0/feedback/create_feed/", params, fileParams);

        } else if (R.id.ic_add == id) {
            AppInfo.getInstance();
            int maxPictures = 3;

            // Three stored paths already reach the cap, so a fourth pick is refused with a toast.
            if (imagePaths.size() >= maxPictures) {
                Toast.makeText(getApplicationContext(), String.format(getString(R.string.feedback_picture_limit), maxPictures), Toast.LENGTH_LONG).show();
                return;
            }
            if (imagePicker == null) {
                // This is the same object that onActivityResult forwards to.
                imagePicker = new StorageHelper(this);
                imagePicker.listener = new TypedDispatcher(this, 3);
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            // The chooser is started through the picker's host with request code 2, and its result
            // returns via onActivityResult to the picker.
            Intent chooser = Intent.createChooser(intent, "Select Picture");
            ((BaseActivity) imagePicker.host).startActivityForResult(chooser, 2);
        }
    }

    @Override
    public final void onResult(Object result) {
        Conversation conversation = (Conversation) result;
        // The alive checks keep dismiss from touching the window of a finishing or destroyed
        // activity.
        if (progressDialog != null && !isFinishing() && !isDestroyed() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (conversation == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.fail_retry), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("conversation", conversation);
            startActivity(intent);
            // finish() removes the form, so Back from the conversation does not return to it.
            finish();
        }
    }

}
