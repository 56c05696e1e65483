/*
 * Small file helpers. A lazily created singleton appends text lines to a file. Static methods read
 * a whole text file into one string, or open the encrypted winner_config raw resource through
 * HsEncrypt. readFile joins lines with '\n' and returns whatever it read before an error, logging
 * the error through HsLog instead of throwing.
 */
package com.wellebex.common.utils;

import android.content.Context;

import com.wellebex.common.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件服务类<br>
 * 提供文件的追加写入和读取功能
 */
public class FileUtils {

    private static FileUtils instance = null;

    /**
     * The constructor is private, so this is the only way to get an instance, and the first call
     * creates it.
     */
    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public void appendLine(String path, String str) {
        BufferedWriter writer = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens the file in append mode, so existing content is kept and calls
            // add lines in the order they are made.
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            // Each line ends with \r\n and is written in the platform default charset. The flush
            // pushes it out before close.
            writer.write(str + "\r\n");
            writer.flush();
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private FileUtils() {

    }

    /**
     * Delegates to HsEncrypt to decrypt the winner_config raw resource, and returns its stream
     * unchanged.
     */
    public static InputStream openConfigStream(Context context) {
        return HsEncrypt.decryptRawResource(context, R.raw.winner_config);
    }

    public static String readFile(String path) {
        File file = new File(path);
        return readFile(file);
    }

    public static String readFile(File file) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader br = null;
        InputStreamReader in = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            in = new InputStreamReader(is);
            br = new BufferedReader(in);
            String content = "";
            // The first flag suppresses the separator before the first line. For a file holding
            // "a\r\nb\n", readLine yields "a" and then "b", so the result is "a\nb": line ends
            // become '\n' and a trailing newline is dropped.
            boolean first = true;
            while ((content = br.readLine()) != null) {
                if (!first) {
                    buffer.append('\n');
                }
                buffer.append(content);
                first = false;
            }
        } catch (IOException e) {
            // A missing file or a read error is logged, and the text read so far is returned,
            // which is empty if the file never opened. Callers cannot tell that case from an empty
            // file.
            HsLog.error(e);
        } finally {
            try {

                // Closing br also closes the reader and stream it wraps, and closing them again
                // does nothing.
                if (br != null) {
                    br.close();
                }
                if (in != null) {
                    in.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                HsLog.error(e);
            }
        }
        return buffer.toString();
    }

}
