// Stand-in for the hybrid framework's Base64Utils (com.wellebex.gmubase, not available): file
// contents to and from Base64 with android.util.Base64.
package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class Base64Utils {

    private Base64Utils() {
    }

    /** Writes the decoded bytes of base64 to filePath, creating its folder. */
    public static void decodeToFile(String base64, String filePath) throws IOException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The file's bytes as one line of Base64. */
    public static String encodeFile(String filePath) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP);
    }
}
