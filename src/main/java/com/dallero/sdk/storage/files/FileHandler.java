/*
 * Keeps the SDK's files in one private app directory, which every method except getAssetsDir and
 * getFileDir gets through getBaseDirectory before building a path. A resource archive arrives
 * through writeZipResources. It replaces the stored zip with the stream's bytes and then unpacks
 * the entries beside it. areResourcesPresent then checks that the six named UI files exist. Other
 * methods write streams or text into that directory or a given one, look up stored files and
 * create subfolders. Errors are logged or reported rather than thrown, except the
 * SecurityException raised while unpacking.
 */
package com.dallero.sdk.storage.files;

import android.content.Context;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHandler {

    /**
     * Name of the archive kept in the base directory; writeZipResources recreates it on every call
     * and unzipResources reads it back.
     */
    private static String zipFileName = "Resources4.zip";
    private static String directoryName = "AWDATCH";
    private static String logTag = "FileHandler";

    public static String fontFile = "font.ttf";
    public static String connectionErrorIcon = "ic_connection_error.png";
    public static String downloadIcon = "ic_download.png";
    public static String volumeDisableIcon = "ic_volumn_disable2.png";
    public static String volumeEnableIcon = "ic_volum_enable2.png";
    public static String clearIcon = "ic_clear2.png";

    /**
     * The names are checked directly under the base directory, so the archive must carry these six
     * files at its root for areResourcesPresent to return true.
     */
    private static String[] requiredFiles = new String[]{
            clearIcon,
            volumeEnableIcon,
            volumeDisableIcon,
            downloadIcon,
            connectionErrorIcon,
            fontFile};


    /**
     * getDir with MODE_PRIVATE returns the same app-private directory for the same name, and the
     * existence check creates it if it is absent.
     */
    private static File getBaseDirectory(Context context) {
        File file = context.getDir(directoryName, Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Returns null when the file is absent, unlike getFile, so callers can use the result as a
     * presence test.
     */
    public static File findFile(Context context, String fileName) {
        Logger.debug("canGetStartPicFile: " + fileName, Log.VERBOSE);
        File dir = getBaseDirectory(context);
        File file = new File(dir, fileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Entries are written in archive order under their own names. An entry whose target file
     * already exists is skipped, so unpacking again never overwrites earlier files. An IOException
     * stops the loop and is reported, and files written before it stay on disk.
     */
    private static void unzipResources(Context context) {
        try {
            File dir = getBaseDirectory(context);
            File zipFile = new File(dir, zipFileName);
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            byte[] buff = new byte[1024];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                File file = new File(dir, name);
                Logger.debug("FileHandler: filePath=[" + file.getCanonicalPath()
                        + "], dirPath=[" + dir.getCanonicalPath() + "]");
                // Reject entries that resolve outside the base directory
                if (file.getCanonicalPath()
                        .startsWith(dir.getCanonicalPath() + File.separator)) {
                    if (!file.exists()) {
                        file.createNewFile();
                        int count;
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // of the whole archive, so this loop copies exactly one entry.
                        while ((count = zipInputStream.read(buff)) != -1) {
                            fileOutputStream.write(buff, 0, count);
                        }
                        fileOutputStream.close();
                        zipInputStream.closeEntry();
                    }
                } else {
                    // SecurityException is not an IOException, so the catch below does not handle
                    // it. It propagates out of writeZipResources to that method's caller.
                    throw new SecurityException(
                            "Zip Path Traversal Vulnerability problem!!!");
                }
            }
            zipInputStream.close();
        } catch (IOException e) {
            Logger.log("<<<------ Exception on Ad : Error 13104 ------>>>", Log.WARN);
            SdkUtils.logError(context, e, logTag, "unPackingZip");
        }
    }

    /**
     * Copies the stream into name under dir, or under the base directory when dir is null.
     * FileOutputStream truncates, so existing content is replaced. The input stream is closed in
     * every case. A read or write error deletes the partial file and returns null, so it is fetched
     * again; a file that cannot be opened is still returned.
     */
    public static File saveStream(Context context, File dir, String name, InputStream inputStream) {
        File outputFile = null;
        try {
            Logger.debug((dir != null ? dir.getAbsolutePath() : null) + "||||" + name, 1);
            if (dir == null)
                dir = getBaseDirectory(context);
            outputFile = new File(dir, name);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            OutputStream os = new FileOutputStream(outputFile);
            try {
                int read = 0;
                byte[] bytes = new byte[4096];
                // Copies in 4096-byte chunks until read reports end of stream with -1.
                while ((read = inputStream.read(bytes)) != -1) {
                    os.write(bytes, 0, read);
                }
                os.flush();
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            Logger.debug(e.getMessage(), Log.WARN);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug(e.getMessage(), Log.WARN);
            e.printStackTrace();
            outputFile.delete();
            outputFile = null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }

    /**
     * Builds the path only; unlike findFile, it neither checks nor creates the file.
     */
    public static File getFile(Context context, String fileName) {
        File dir = getBaseDirectory(context);
        return new File(dir, fileName);
    }

    /**
     * Expects the layout base/fileName/type/file/ with stored files inside. It returns null when
     * any level is missing or the last folder is empty, and otherwise returns the first entry from
     * listFiles, whose order File does not define.
     */
    public static File findAssetFile(Context context, String fileName, String type) {
        File dir = getBaseDirectory(context);
        File folder = new File(dir, fileName);
        File typeDir = new File(folder, type);
        if (typeDir.exists()) {
            File fileDir = new File(typeDir, "file");
            if (!fileDir.exists())
                return null;
            File[] files = fileDir.listFiles();
            if (files.length == 0) {
                return null;
            }
            return files[0];
        }
        return null;
    }

    /**
     * Writes the text with the platform default charset and replaces any existing file. Failures
     * are only printed, so callers get no signal.
     */
    public static void writeText(Context context, File dir, String name, String content) {
        OutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            if (dir == null)
                dir = getBaseDirectory(context);
            File file = new File(dir, name);
            outputStream = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(outputStreamWriter != null)
                    outputStreamWriter.close();
                if(outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    // Replaces the stored resource archive with the stream's content, then unpacks it
    public static void writeZipResources(Context context, InputStream inputStream) {
        // The archive is deleted first, so unzipResources reads only what this call writes.
        File dir = getBaseDirectory(context);
        File zipFile = new File(dir, zipFileName);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        try {
            OutputStream outputStream = new FileOutputStream(zipFile);
            try {
                try {
                    int read = 0;
                    byte[] bytes = new byte[8 * 1024];

                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger.log("<<<------ Exception on Ad : Error 15116 ------>>>", Log.WARN);
                SdkUtils.logError(context, e, logTag, "writeFile");
            }
        } catch (FileNotFoundException e) {
            Logger.log("<<<------ Exception on Ad : Error 17100 ------>>>", Log.WARN);
            SdkUtils.logError(context, e, logTag, "writeFile");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.log("<<<------ Exception on Ad : Error 13103 ------>>>", Log.WARN);
                SdkUtils.logError(context, e, logTag, "writeFile");
            }
        }

        // Runs even when the copy failed, so a partial or missing archive reaches unzipResources.
        // There a missing file raises FileNotFoundException, which is an IOException and so is
        // caught and reported.
        unzipResources(context);
    }

    /**
     * Returns false at the first missing name. It returns true only when all six files exist.
     */
    public static boolean areResourcesPresent(Context context) {
        File dir = getBaseDirectory(context);
        for (String fileName : requiredFiles) {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is an instance method, unlike the static ones. It creates a "cache" subfolder in the
     * base directory on demand, but not the file itself.
     */
    public File getCacheFile(Context context, String fileName) {
        File dir = getBaseDirectory(context);
        File file = new File(dir, "cache");
        if (!file.exists())
            file.mkdir();
        return new File(file, fileName);
    }

    /**
     * Creates "assets" under the given directory rather than the base directory.
     */
    public File getAssetsDir(File dir) {
        File file = new File(dir, "assets");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * The "file" subfolder name matches the one findAssetFile searches for under
     * base/fileName/type.
     */
    public File getFileDir(File dir) {
        File file = new File(dir, "file");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
}
