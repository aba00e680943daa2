/*
 * Links MessageActivity's message list to image handling. onProgress opens the picture preview for
 * the message at a position, and onSource posts a picked image file through the store's session
 * and adds it as a new message.
 */
package feedback.listener;

import android.content.Intent;

import app.callback.ProgressListener;
import app.storage.FeedSession;
import app.storage.MessageStore;

import com.dorvirix.feedbacklib.activity.MessageActivity;
import com.dorvirix.feedbacklib.activity.PreviewPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import media.listeners.SourceListener;

import model.FeedbackMessage;

public final class MessageImageListener implements ProgressListener, SourceListener {
	public final MessageActivity activity;

	public MessageImageListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(int pos) {
		MessageActivity activity = this.activity;
		// A null entry at this position opens nothing.
		FeedbackMessage mr = (FeedbackMessage) activity.messageStore.messages.get(pos);
		if (mr != null) {
			ArrayList<String> imagePaths = new ArrayList<>();
			// The message content is used as the image path and shown as a one-picture list
			// starting at index 0.
			imagePaths.add(mr.content);

			Intent intent = new Intent(activity, PreviewPictureActivity.class);
			intent.putExtra("image_path", imagePaths);
			intent.putExtra("image_index", 0);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onSource(String imagePath) {
		MessageStore storage = this.activity.messageStore;
		File imageFile = new File(imagePath);

		storage.prepareSend();

		FeedbackMessage mr = null;
		FeedSession feedData = storage.session;

		// Only an existing file is posted; otherwise mr stays null and addMessage still receives
		// that null.
		if (imageFile.exists()) {
			TreeMap<String, String> postData = new TreeMap<>();
			postData.put("feed_id", feedData.feedId);

			TreeMap<String, List<File>> postFiles = new TreeMap<>();
			String uri = imageFile.getAbsolutePath();
			mr = new FeedbackMessage(1, System.currentTimeMillis(), 32, uri);

			List<File> imageFiles = new ArrayList<>(1);
			imageFiles.add(imageFile);
			postFiles.put("image", imageFiles);

			feedData.post("/v1.0/feedback/append_feed/", postData, postFiles);
			// requestId is read after post returns, so the pending message is stored under
			// whatever id the session holds at that point.
			feedData.pendingMessages.put(feedData.requestId, mr);
		}

		storage.addMessage(mr);
	}
}
