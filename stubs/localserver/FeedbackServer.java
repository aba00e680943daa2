/*
 * STAND-IN for the feedback server ({baseUrl}/v1.0/feedback/...), which can't be had here (the app's
 * base URL is a placeholder host). Point the app at it with the system property
 * "feedback.baseUrl" = baseUrl(). It keeps every thread on this machine, in real files under its
 * folder: feeds/<feed_id>/feed.properties (the posted fields), one numbered file per message
 * (msg-N.txt for text, msg-N-<name> for a picture). create_feed starts a thread and answers its
 * feed_id; append_feed adds to an existing thread (an unknown feed_id is refused).
 * Standalone: java -cp target/classes localserver.FeedbackServer [port] [folder]
 */
package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class FeedbackServer extends LocalServer {
	private final File feeds;

	public FeedbackServer(File folder) {
		this.feeds = new File(folder, "feeds");
	}

	@Override
	protected synchronized String answer(String path, Map<String, String> fields, Map<String, List<Part>> files) throws IOException {
		if (path.endsWith("/v1.0/feedback/create_feed/")) {
			if (isEmpty(fields.get("content"))) return "{\"status\":1,\"msg\":\"content is required\"}";
			feeds.mkdirs();
			String[] existing = feeds.list();
			String id = String.valueOf((existing == null ? 0 : existing.length) + 1);
			File thread = new File(feeds, id);
			thread.mkdirs();
			Properties props = new Properties();
			for (Map.Entry<String, String> e : fields.entrySet()) props.setProperty(e.getKey(), e.getValue());
			try (OutputStream out = new FileOutputStream(new File(thread, "feed.properties"))) {
				props.store(out, "feedback thread " + id);
			}
			saveMessage(thread, fields.get("content"), files);
			return "{\"status\":0,\"msg\":\"ok\",\"data\":{\"feed_id\":" + quote(id) + "}}";
		}
		if (path.endsWith("/v1.0/feedback/append_feed/")) {
			String id = fields.get("feed_id");
			File thread = id == null || id.contains("/") || id.contains("..") ? null : new File(feeds, id);
			if (thread == null || !new File(thread, "feed.properties").isFile()) {
				return "{\"status\":1,\"msg\":\"unknown feed_id\"}";
			}
			saveMessage(thread, fields.get("content"), files);
			return "{\"status\":0,\"msg\":\"ok\",\"data\":{\"feed_id\":" + quote(id) + "}}";
		}
		return "{\"status\":404,\"msg\":\"unknown path\"}";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static void saveMessage(File thread, String text, Map<String, List<Part>> files) throws IOException {
		if (!isEmpty(text)) {
			write(new File(thread, "msg-" + nextIndex(thread) + ".txt"), text.getBytes(StandardCharsets.UTF_8));
		}
		for (List<Part> parts : files.values()) {
			for (Part part : parts) {
				String name = new File(part.fileName).getName();
				write(new File(thread, "msg-" + nextIndex(thread) + "-" + name), part.data);
			}
		}
	}

	private static int nextIndex(File thread) {
		String[] names = thread.list();
		int n = 0;
		if (names != null) for (String name : names) if (name.startsWith("msg-")) n++;
		return n + 1;
	}

	private static void write(File file, byte[] data) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** The thread ids kept so far. */
	public synchronized List<String> threads() {
		String[] names = feeds.list();
		List<String> list = new ArrayList<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
		java.util.Collections.sort(list);
		return list;
	}

	/** A thread's posted fields. */
	public synchronized Properties thread(String id) throws IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(new File(feeds, id), "feed.properties"))) {
			props.load(in);
		}
		return props;
	}

	/** A thread's message files, in order. */
	public synchronized List<File> messages(String id) {
		File[] files = new File(feeds, id).listFiles((dir, name) -> name.startsWith("msg-"));
		List<File> list = new ArrayList<File>(files == null ? Arrays.<File>asList() : Arrays.asList(files));
		list.sort((a, b) -> Integer.compare(index(a), index(b)));
		return list;
	}

	private static int index(File f) {
		String n = f.getName().substring(4);
		int end = 0;
		while (end < n.length() && Character.isDigit(n.charAt(end))) end++;
		return Integer.parseInt(n.substring(0, end));
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 1 ? args[1] : "target/feedback-server");
		String url = new FeedbackServer(folder).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("feedback server at " + url + " (-Dfeedback.baseUrl=" + url + "), threads in " + folder);
	}
}
