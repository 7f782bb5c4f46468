package app.kit;

import android.content.Context;
import android.net.Uri;

import com.ixvoro.android.kit.view.BestProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * File helpers working in the app's storage directory.
 */
public class FileStore extends KitBase {

    /**
     * Retrieves a storage file with a random UUID name
     *
     * @return Random storage file
     */
    public File getDefaultFile() {
        return getFile(null);
    }

    /**
     * Retrieves a storage file identified by name
     * Parent directories are created if needed
     *
     * @param name The file name or "null" for default
     *
     * @return The file matching identifier
     */
    public File getFile(String name) {
        File file = null;

        if (isEmpty(name)) {
            // An empty name gives a new random file name each call, so repeated calls never share
            // a file.
            file = new File(getStorageDir("BestStore"), UUID.randomUUID().toString());
        } else {
            file = new File(getStorageDir("BestStore"), name);
        }

        // Only parent directories are made; the file itself is not created here.
        ensureFile(file);

        return file;
    }

    // --------------<For file operations>---------------------------------------
    /**
     * Recursively deletes files and directories
     *
     * @param f Root directory or file to delete
     */
    public boolean deleteRecursively(File f) {
        if (!fileExists(f)) {
            return false;
        }

        if (f.isDirectory()) {
            final File[] files = f.listFiles();
            if (files != null) {
                for (final File child : files) {
                    // Children are deleted first because File.delete() fails on a non-empty
                    // directory; failures of children are not reported.
                    deleteRecursively(child);
                }
            }
        }

        return f.delete();
    }

    /**
     * Tries deletes a file path
     *
     * @param memoryPath Root directory to delete
     *
     * @return True if the path matched a file and it was deleted successfully
     */
    public boolean deletePath(String memoryPath) {
        return isNotEmpty(memoryPath) && deleteRecursively(new File(memoryPath));
    }

    /**
     * Checks file existence
     *
     * @param file Target file to check
     *
     * @return True if file exists
     */
    public boolean fileExists(File file) {
        return isNotNull(file) && file.exists();
    }

    /**
     * Checks file existence at path
     *
     * @param memoryPath Absolute path to file
     *
     * @return True if file exists
     */
    public boolean pathExists(String memoryPath) {
        return isNotEmpty(memoryPath) && fileExists(new File(memoryPath));
    }

    /**
     * Gets or creates directory in app storage
     *
     * @param dirName Subdirectory name
     *
     * @return File object for directory or null if it cannot be created
     */
    public File getStorageDir(String dirName) {
        // External app storage is preferred; internal storage is the fallback when external
        // storage is unavailable.
        File dir = getAppContext().getExternalFilesDir("");
        if (dir == null) {
            dir = getAppContext().getFilesDir();
        }
        dir = new File(dir, dirName);
        // Returns null if the directory cannot be made, and new File(null, name) then resolves the
        // name relative to the working directory.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    /**
     * Creates file's parent directories, or the directory itself if the path ends with a separator
     *
     * @param file Target file to ensure existence
     *
     * @return True if the file exists or the directories were created or already exist
     */
    public boolean ensureFile(File file) {
        boolean result = false;
        if (isNotNull(file)) {
            result = file.exists();
            if (!result) {
                if (file.getPath().endsWith(File.separator)) {
                    result = file.mkdirs();
                } else if (!file.getParentFile().exists()) {
                    result = file.getParentFile().mkdirs();
                } else {
                    // The parent already exists and the file can be created on write, so this
                    // counts as success.
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Reads bytes from file
     *
     * @param memoryPath Absolute path to file
     *
     * @return Byte data array or null
     */
    public byte[] readBytes(String memoryPath) {
        if (isNotEmpty(memoryPath)) {
            File fileRef = new File(memoryPath);
            if (!fileRef.exists()) {
                return null;
            }

            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = new FileInputStream(fileRef);
                bos = new ByteArrayOutputStream();

                getIoKit().copy(fis, bos);
                bos.flush();
                return bos.toByteArray();
            } catch (Throwable e) {
                logMessage(memoryPath, e);
                return null;
            } finally {
                // Both streams are closed whether the read succeeds or fails.
                getIoKit().closeAll(fis, bos);
            }
        }
        return null;
    }

    /**
     * Reads string content from file using default UTF-8 encoding
     *
     * @param memoryPath Absolute path to file
     *
     * @return File content as string or null
     */
    public String readString(String memoryPath) {
        return readStringWithCharset(memoryPath, "UTF-8");
    }

    /**
     * Reads string content from file with specified encoding
     *
     * @param memoryPath Absolute path to file
     * @param charset Character encoding name
     *
     * @return File content as string or null
     */
    public String readStringWithCharset(String memoryPath, String charset) {
        if (isNotEmpty(memoryPath) && isNotEmpty(charset)) {
            try {
                byte[] bytes = readBytes(memoryPath);
                // An empty file gives null, just like a missing one.
                return bytes != null && bytes.length > 0 ? new String(bytes, charset) : null;
            } catch (Throwable e) {
                logMessage(memoryPath, e);
            }
        }
        return null;
    }

    /**
     * Writes input stream to file, overwriting existing content
     *
     * @param memoryPath Target file path
     * @param inputStream Source stream to write
     *
     * @return True if write was successful
     */
    public boolean writeStream(String memoryPath, InputStream inputStream) {
        return writeStreamAppend(memoryPath, inputStream, false);
    }

    /**
     * Writes input stream to file with append option
     *
     * @param memoryPath Target file path
     * @param inputStream Source stream to write
     * @param append Whether to append to existing file
     *
     * @return True if write was successful
     */
    public boolean writeStreamAppend(String memoryPath, InputStream inputStream, boolean append) {
        if (isNull(memoryPath) || isNull(inputStream)) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(memoryPath, append);
            getIoKit().copy(inputStream, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            // The caller's input stream is closed here too, so it cannot be reused after the
            // write.
            getIoKit().closeAll(inputStream, fos);
        }
    }

    /**
     * Writes byte array to file
     *
     * @param memoryPath Target file path
     * @param data Byte data to write
     *
     * @return True if write was successful
     */
    public boolean writeBytes(String memoryPath, byte[] data) {
        // Empty data writes nothing and returns false; an existing file is not truncated.
        return data != null && data.length > 0 && writeStream(memoryPath, getIoKit().toStream(data));
    }

    /**
     * Converts file to FileProvider URI
     *
     * @param file Source file
     *
     * @return FileProvider URI for file
     */
    public Uri toUri(final File file) {
        return buildUri(getAppContext(), file);
    }

    /**
     * Builds FileProvider URI for file
     *
     * @param context Application context
     * @param file Target file
     *
     * @return FileProvider URI for file
     */
    public Uri buildUri(Context context, File file) {
        return BestProvider.getUriForFile(context, file);
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public boolean isOn(String memoryPath) {
        return pathExists(memoryPath);
    }

    public boolean exists(File file) {
        return fileExists(file);
    }

    public Uri getUriForFile(File file) {
        return toUri(file);
    }

    public boolean deleteFile(String memoryPath) {
        return deletePath(memoryPath);
    }

    // added for ImagePickFragment
    public boolean deleteFile(File file) {
        return deleteRecursively(file);
    }
}
