/*
 * Static file helpers: recursive delete, copy with optional removal of the source, free space on
 * the data partition, extension and base-name parsing, and an MD5 hex digest. copyFile calls
 * delete to remove the source. Copy and hashing failures come back as false or null with a printed
 * stack trace, rather than as exceptions.
 */
package app.download2;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileUtils {
    public static boolean delete(String path) {
        File file = new File(path);
        return delete(file);
    }

    // Deletes a file, or a directory together with its contents
    public static boolean delete(File file) {
        // A file that does not exist counts as success, so result stays true.
        boolean result = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be read. In that case the
                // directory is left in place and true is returned.
                if (files != null) {
                    for (File subFile : files) {
                        // The children's results are ignored. Only the final delete of the
                        // directory decides the return value, and that delete fails if any child
                        // remains.
                        delete(subFile);
                    }
                    result = file.delete();
                }
            } else {
                result = file.delete();
            }
        }
        return result;
    }

    // Copies original to target; the source is removed afterwards when need2Del is set
    public static boolean copyFile(String original, String target, boolean need2Del) {
        File source = new File(original);
        // A missing source fails before the target is opened.
        if (!source.exists()) {
            return false;
        }
        File dst = new File(target);
        if (dst.exists() && source.isFile()) {
            dst.isFile();
        }

        try {
            try (FileInputStream fis = new FileInputStream(original);
                 FileOutputStream fos = new FileOutputStream(target)) {
                try {
                    // The buffer is 512000 bytes. Each write uses only the n bytes just read,
                    // since the last chunk is usually shorter.
                    byte[] buf = new byte[512000];
                    while (true) {
                        int n = fis.read(buf);
                        if (n == -1) {
                            break;
                        }
                        fos.write(buf, 0, n);
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                    return false;
                }
                // The source is deleted only after every byte has been copied.
                if (need2Del) {
                    delete(source);
                }

                return true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            if (need2Del) {
                delete(source);
            }
            return false;
        }
    }

    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free space is available blocks times block size. For example, 1000 blocks of 4096 bytes
        // gives 4,096,000 bytes, computed as a long.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Returns the lowercased extension with its dot, so "/a/B.JPG" gives ".jpg". A null path or a
     * path with no dot gives "".
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return path.substring(dot).toLowerCase();
    }

    /**
     * Strips the directory first, then cuts at the last dot, so "/x/a.tar.gz" gives "a.tar". A
     * name without a dot comes back whole.
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = new File(path).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex >= 0) ? fileName.substring(0, dotIndex) : fileName;
    }

    /**
     * Like getExtension but without the dot, so "B.JPG" gives "jpg".
     */
    public static String getExtensionAfterDot(String path) {
        if (path == null) {
            return "";
        }
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < 0) {
            return "";
        }
        return path.substring(dotIndex + 1).toLowerCase();
    }

    /**
     * Streams the file through MD5 in 8192-byte chunks and returns 32 lowercase hex digits. A
     * missing file or a read error yields null.
     */
    public static String getFileMd5(File file) {
        String fileMD5 = null;
        if (file.exists()) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                try (InputStream is = new FileInputStream(file)) {
                    byte[] b = new byte[8192];
                    while (true) {
                        int read = is.read(b, 0, 8192);
                        int readed = read;
                        if (read == -1) {
                            break;
                        }
                        md.update(b, 0, readed);
                    }
                }
                byte[] md5Bytes = md.digest();
                StringBuilder hexValue = new StringBuilder();
                for (byte md5Byte : md5Bytes) {
                    // Masking maps a negative byte to 0-255. Values below 16 get a leading zero so
                    // every byte is two digits, so 0x0A becomes "0a".
                    int val = md5Byte & 0xFF;
                    if (val < 16) {
                        hexValue.append("0");
                    }
                    hexValue.append(Integer.toHexString(val));
                }
                fileMD5 = hexValue.toString();
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }
        }
        return fileMD5;
    }
}
