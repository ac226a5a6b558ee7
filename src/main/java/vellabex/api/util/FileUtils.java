package vellabex.api.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Reads a text file. max > 0 reads at most max bytes and appends ellipsis (when not null) if
     * the file is longer; max <= 0 reads the whole file. A missing file throws IOException.
     */
    public static String readTextFile(File f, int max, String ellipsis) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        String text = bytes.toString("UTF-8");
        if (max > 0 && bytes.size() > max) {
            text = new String(bytes.toByteArray(), 0, max, "UTF-8");
            if (ellipsis != null) {
                text += ellipsis;
            }
        }
        return text;
    }

    public static void stringToFile(String filename, String value) throws IOException {
        try (OutputStream out = new FileOutputStream(filename)) {
            out.write(value.getBytes("UTF-8"));
        }
    }
}
