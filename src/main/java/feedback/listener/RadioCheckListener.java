/*
 * Copies the checked radio button's view id into FeedbackActivity.categoryId; a cleared group
 * reports -1, which is stored as well.
 */
package feedback.listener;

import android.widget.RadioGroup;

import com.dorvirix.feedbacklib.activity.FeedbackActivity;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
	public final FeedbackActivity activity;

	public RadioCheckListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		activity.categoryId = checkedId;
	}
}
