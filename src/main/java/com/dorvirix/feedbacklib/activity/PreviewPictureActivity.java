package com.dorvirix.feedbacklib.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Full-screen view of a feedback picture. Extras: image_path (the pictures' paths) and
 * image_index (the one to show). A tap closes it.
 */
public class PreviewPictureActivity extends BaseActivity {
    public ArrayList<String> imagePaths;
    public int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePaths = getIntent().getStringArrayListExtra("image_path");
        index = getIntent().getIntExtra("image_index", 0);
        if (imagePaths == null || index < 0 || index >= imagePaths.size()) {
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(index));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // A tap closes the preview (TypedDispatcher's picture role).
        final app.feedback.TypedDispatcher closer = new app.feedback.TypedDispatcher(this, 1);
        imageView.setOnClickListener(v -> closer.onItemClick(index));
        setContentView(imageView);
    }
}
