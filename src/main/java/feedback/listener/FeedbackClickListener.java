/*
 * A single listener class serves two FeedbackActivity clicks chosen by mode. Mode 0 opens
 * PreviewPictureActivity at the clicked image, and any other mode finishes the activity.
 */
package feedback.listener;

import android.content.Intent;
import android.view.View;

import com.dorvirix.feedbacklib.activity.FeedbackActivity;
import com.dorvirix.feedbacklib.activity.PreviewPictureActivity;

import java.util.ArrayList;

public final class FeedbackClickListener implements View.OnClickListener {
	public final int mode;
	public final FeedbackActivity activity;

	public FeedbackClickListener(final FeedbackActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final FeedbackActivity activity = this.activity;

		switch (mode) {
			case 0 -> {
				// The clicked view's tag is its image path. Its index in the full path list picks
				// the starting picture, and indexOf gives -1 when the path is absent.
				String uri = (String) v.getTag();
				int pos = activity.imagePaths.indexOf(uri);
				ArrayList imagePaths = activity.imagePaths;
				Intent intent = new Intent(activity, PreviewPictureActivity.class);
				intent.putExtra("image_path", imagePaths);
				intent.putExtra("image_index", pos);
				activity.startActivity(intent);
			}
			default -> activity.finish();
		}
	}
}
