package app.config;

import android.content.Context;

import dev.jxsoft.jptunnel.R;

import util.ResourceStrings;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileIO {
    /**
     * Passes size 0, so assets are read with no length limit.
     */
    public static String readAsset(Context context, String fileName) throws IOException {
        return readStream(context.getResources().getAssets().open(fileName), 0, fileName);
    }

    public static String readFile(Context context, String fileName) throws IOException {
        return readStream(context.openFileInput(fileName), 0, fileName);
    }

    /**
     * Reads the whole stream with the platform default charset. The stream is always closed, on
     * error too. size limits characters, not bytes.
     */
    public static String readStream(InputStream stream, long size, String fileName) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            while (true) {
                int length = reader.read(buffer, 0, 4096);
                // read returns -1 at the end of the stream. It cannot return 0 here, because 4096
                // characters are always requested.
                if (length <= 0) {
                    return builder.toString();
                }

                builder.append(buffer, 0, length);
                // A size of zero or less means no limit
                if (size > 0 && builder.length() > size) {
                    throw new FileTooLargeException(fileName, size);
                }
            }
        } finally {
            stream.close();
        }
    }

    public static void writeFile(Context context, String fileName, String content) throws IOException {
        // MODE_PRIVATE replaces any earlier content. getBytes uses the platform default charset,
        // the same one readStream decodes with.
        FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            stream.write(content.getBytes());
        } finally {
            stream.close();
        }
    }

    public static class FileTooLargeException extends IOException {
        public FileTooLargeException(String fileName, long limitSizeInBytes) {
            // The format string takes the file name first and the limit second.
            super(String.format(ResourceStrings.getString(R.string.file_too_large), fileName, limitSizeInBytes));
        }
    }
}
