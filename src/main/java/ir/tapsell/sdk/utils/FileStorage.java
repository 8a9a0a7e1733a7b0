package ir.tapsell.sdk.utils;

import ir.tapsell.sdk.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps objects as JSON files in folders under the files directory of the context AppPreferences
 * was set up with.
 */
public class FileStorage {

    private static final FileStorage instance = new FileStorage();

    public static FileStorage getInstance() {
        return instance;
    }

    private File getFile(String folder, String fileName) {
        File dir = new File(AppPreferences.getInstance().getContext().getFilesDir(), folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public synchronized void save(String folder, String fileName, Object data) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(folder, fileName)),
                StandardCharsets.UTF_8)) {
            GsonHelper.getCustomGson().toJson(data, writer);
        }
    }

    /**
     * Returns null when the file does not exist; otherwise a list that can be changed.
     */
    public synchronized <T> List<T> load(String folder, String fileName, Class<T[]> type) throws IOException {
        File file = getFile(folder, fileName);
        if (!file.exists()) return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            T[] items = GsonHelper.getCustomGson().fromJson(reader, type);
            return items == null ? null : new ArrayList<>(Arrays.asList(items));
        }
    }
}
