/*
 * readText copies the stream into memory in 8 KB chunks and decodes all the bytes at once, so a
 * UTF-8 character split across two chunks stays whole.
 */
package io;

import android.content.ContentResolver;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the whole content behind a content or file Uri as UTF-8 text. */
public final class UriReader {
    private UriReader() {
    }

    public static String readText(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream can return null, and that case becomes an IOException for the
            // caller.
            if (in == null) throw new IOException("cannot open " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
