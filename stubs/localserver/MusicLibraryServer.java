/*
 * STAND-IN for the online music library's server ({baseUrl}/v1.0/music/...), which can't be had
 * here (the app's base URL is a placeholder host). Point the app at it with the system property
 * "app.api.host" = baseUrl() (see NetworkClient.resolve). It serves a folder of real audio files:
 *   <folder>/<label>/<category>/<song>.<ext>   (an optional <folder>/<label>/cover.png or .jpg)
 * Labels are the top folders (ids 1.. in name order), categories the folder names found under
 * them (key = folder name), songs the files under a label's category folder (ids 1.. over the
 * whole library in path order; duration read by ffprobe). Answers, as the repositories parse them
 * ({"status":0,"data":...}):
 *   labels/{appId}/{lang}      [{"id","name","cover_img"}]
 *   categories/{appId}/{lang}  [{"key","name","sort"}]
 *   songs/{appId}/{lang}       label (id, -1 all labels), category (key), page (0..), size:
 *                              {"total", "list":[{"id","name","url","duration","size"}]}
 * and the files themselves under /files/ (with byte ranges), so covers, previews and downloads
 * come from the folder.
 * Standalone: java -cp target/classes localserver.MusicLibraryServer [port] [folder]
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class MusicLibraryServer extends LocalServer {
	private final File folder;

	public MusicLibraryServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		MusicLibraryServer server = new MusicLibraryServer(new File(args.length > 1 ? args[1] : "music-library"));
		String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("music library at " + url + " (-Dapp.api.host=" + url + ")");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith("/files/")) {
			serveFile(exchange, URLDecoder.decode(path.substring(7), "UTF-8"));
		} else {
			super.handle(exchange);
		}
	}

	@Override
	protected String answer(String path, Map<String, String> fields, Map<String, List<Part>> files) throws IOException {
		if (path.startsWith("/v1.0/music/labels/")) {
			StringBuilder out = new StringBuilder();
			File[] labels = labels();
			for (int i = 0; i < labels.length; i++) {
				File cover = cover(labels[i]);
				append(out, "{\"id\":" + (i + 1) + ",\"name\":" + quote(labels[i].getName()) + ",\"cover_img\":"
						+ quote(cover == null ? "" : fileUrl(cover)) + "}");
			}
			return ok("[" + out + "]");
		}
		if (path.startsWith("/v1.0/music/categories/")) {
			TreeSet<String> keys = new TreeSet<String>();
			for (File label : labels()) {
				for (File category : dirs(label)) keys.add(category.getName());
			}
			StringBuilder out = new StringBuilder();
			int sort = 0;
			for (String key : keys) {
				append(out, "{\"key\":" + quote(key) + ",\"name\":" + quote(key.replace('_', ' ')) + ",\"sort\":" + (sort++) + "}");
			}
			return ok("[" + out + "]");
		}
		if (path.startsWith("/v1.0/music/songs/")) {
			int label = parse(fields.get("label"), -1), page = parse(fields.get("page"), 0), size = parse(fields.get("size"), 20);
			String category = fields.get("category");
			List<File> all = songs();
			List<Integer> picked = new ArrayList<Integer>();
			File[] labels = labels();
			for (int i = 0; i < all.size(); i++) {
				File song = all.get(i), dir = song.getParentFile(), owner = dir.getParentFile();
				if ((label == -1 || (label >= 1 && label <= labels.length && labels[label - 1].equals(owner)))
						&& (category == null || category.isEmpty() || dir.getName().equals(category))) {
					picked.add(i);
				}
			}
			StringBuilder out = new StringBuilder();
			for (int n = page * size; n < Math.min(picked.size(), (page + 1) * size) && n >= 0; n++) {
				File song = all.get(picked.get(n));
				String name = song.getName().contains(".") ? song.getName().substring(0, song.getName().lastIndexOf('.')) : song.getName();
				append(out, "{\"id\":" + (picked.get(n) + 1) + ",\"name\":" + quote(name) + ",\"url\":" + quote(fileUrl(song))
						+ ",\"duration\":" + durationMs(song) + ",\"size\":" + song.length() + "}");
			}
			return ok("{\"total\":" + picked.size() + ",\"list\":[" + out + "]}");
		}
		return "{\"status\":404,\"msg\":\"unknown path " + path + "\"}";
	}

	private static String ok(String data) {
		return "{\"status\":0,\"msg\":\"ok\",\"data\":" + data + "}";
	}

	private static void append(StringBuilder out, String item) {
		if (out.length() > 0) out.append(',');
		out.append(item);
	}

	private static int parse(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return fallback;
		}
	}

	private File[] labels() {
		return dirs(folder);
	}

	private static File[] dirs(File dir) {
		File[] found = dir.listFiles(File::isDirectory);
		if (found == null) return new File[0];
		Arrays.sort(found);
		return found;
	}

	private static File cover(File label) {
		for (String name : new String[] {"cover.png", "cover.jpg"}) {
			File f = new File(label, name);
			if (f.isFile()) return f;
		}
		return null;
	}

	/** Every song of the library, in path order (their ids are their places here, from 1). */
	private List<File> songs() {
		List<File> all = new ArrayList<File>();
		for (File label : labels()) {
			for (File category : dirs(label)) {
				File[] files = category.listFiles(File::isFile);
				if (files == null) continue;
				Arrays.sort(files);
				all.addAll(Arrays.asList(files));
			}
		}
		return all;
	}

	private String fileUrl(File f) throws IOException {
		String rel = folder.getCanonicalFile().toURI().relativize(f.getCanonicalFile().toURI()).getPath();
		StringBuilder path = new StringBuilder();
		for (String part : rel.split("/")) {
			if (path.length() > 0) path.append('/');
			path.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		}
		return baseUrl() + "/files/" + path;
	}

	private static final Map<String, Integer> durations = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/** The length of a file in ms as ffprobe reads it (0 when it can't), read once per file version. */
	private static int durationMs(File f) {
		String key = f.getPath() + "@" + f.lastModified() + "/" + f.length();
		Integer known = durations.get(key);
		if (known == null) durations.put(key, known = probeMs(f));
		return known;
	}

	private static int probeMs(File f) {
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
					f.getPath()).redirectErrorStream(true).start();
			String line;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				line = r.readLine();
			}
			p.waitFor();
			return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	private void serveFile(HttpExchange exchange, String rel) throws IOException {
		File f = new File(folder, rel);
		boolean inside = f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		if (!inside || !f.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = f.length(), from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = parse(range.substring(6, range.length() - 1), 0);
		}
		if (from >= length && length > 0) {
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return;
		}
		String name = f.getName().toLowerCase();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
		if (from > 0) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		}
	}
}
