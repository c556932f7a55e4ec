/*
 * Hands out unique temporary file names inside one directory and records each under a caller key.
 * createFile only builds a name and records it without touching the disk; getFileFullPath finds a
 * name by key after first deleting the file of every item whose idle time has reached its limit.
 * At construction and on finalization, plain files whose names start with the shared prefix are
 * deleted from the directory, which is created if missing. getInstance returns null until
 * setInstance registers an instance.
 */
package avk.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class TempFileManager {

    private static TempFileManager tempFileManager = null;
    private Random random = new Random(System.currentTimeMillis()+3);

    private static final String TEMP_FILE_PREFIX = "tempfile";
    private String tempFileDirectoryPath;
    private int nextFileIndex = 1;
    private List items = new ArrayList();
    private static final Logger logger = Logger.getLogger(TempFileManager.class);

    public TempFileManager(String argTempFileDirectory) {
        tempFileDirectoryPath = argTempFileDirectory;
        logger.info("Starting temp file manager for "+argTempFileDirectory);
        cleanup();
    }

    public String createFile(String argKey, String argExtension) {
        // -1 means no idle limit, so such items are never expired.
        return createFile(argKey, argExtension, -1);
    }

    public String createFile(String argKey, String argExtension, long argMaxIdleTime) {
        String fullName = generateNextFileName(argExtension);
        TempFileManagerItem item = new TempFileManagerItem(argKey, fullName, argMaxIdleTime);
        synchronized (items) {
            items.add(item);
        }
        return fullName;
    }

    public String getFileFullPath(String argKey, String argName) {
        expireIdleItems();
        TempFileManagerItem item = findItem(argKey, argName);
        // Null when this key and name were not handed out together, or the item has already
        // expired.
        if (item == null) return null;
        item.touch();
        return makeFullPath(item);
    }

    private String makeFullPath(TempFileManagerItem argItem) {
        return tempFileDirectoryPath + "/" + argItem.getName();
    }

    private TempFileManagerItem findItem(String argKey, String argName) {
        synchronized (items) {
            for (int i= 0; i < items.size(); i++) {
                TempFileManagerItem item = (TempFileManagerItem)items.get(i);
                if (item.getKey().equals(argKey) && item.getName().equals(argName)) {
                    return item;
                }
            }
            return null;
        }
    }

    synchronized String generateNextFileName(String argExtension) {
        // Synchronized on the manager, so each call takes a distinct index: index 7 with extension
        // "txt" gives "tempfile_00007_", then an upper-case base-36 random number, then ".txt".
        return TEMP_FILE_PREFIX + "_"+padd(nextFileIndex++, 5)+"_"+generateRandomString()+"."+argExtension;
    }

    private static String padd(int argValue, int argSize) {
        String value = ""+argValue;
        int sizeDiff = argSize - value.length();
        // padd(42, 5) gives "00042"; a value longer than the size, such as 123456, is returned
        // unchanged.
        if (sizeDiff <= 0) return value;

        StringBuffer prefix = new StringBuffer(sizeDiff);
        for (int i= 0; i < sizeDiff; i++) {
            prefix.append('0');
        }
        return prefix.toString()+value;
    }

    String generateRandomString() {
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return Integer.toString(value, 36).toUpperCase();
    }

    public static TempFileManager getInstance() {
        return tempFileManager;
    }

    public static void setInstance(TempFileManager argInstance) {
        tempFileManager = argInstance;
    }

    public void cleanup() {
        File dir = new File(tempFileDirectoryPath);
        if (!dir.isDirectory()) {
            logger.info("Creating temporary directory at "+tempFileDirectoryPath);
            dir.mkdirs();
        }
        logger.info("Cleaning up temp directory ("+tempFileDirectoryPath+")_contents...");
        File[] contents = dir.listFiles();
        for (int i= 0; i < contents.length; i++) {
            File file = contents[i];
            String name = file.getName();
            // Subdirectories and files without the prefix are kept.
            if (!file.isFile()) continue;
            if (!name.startsWith(TEMP_FILE_PREFIX)) continue;
            logger.info("Deleting old temp file "+name);
            file.delete();
        }
    }

    protected void finalize() throws Throwable {
        logger.info("Finalizing temp file manager");
        cleanup();
        super.finalize();
    }

    private void expireIdleItems() {
        long currentTime = System.currentTimeMillis();
        synchronized(items) {
            for (int i= 0; i < items.size(); i++) {
                TempFileManagerItem item = (TempFileManagerItem)items.get(i);

                long maxIdleTime = item.getMaxIdleTime();
                // A zero or negative limit turns off expiry for that item.
                if (maxIdleTime <= 0) continue;
                long idleTime = currentTime - item.getLastRequestedTimestamp();
                if (idleTime >= maxIdleTime) {
                    logger.info("Deleting expired temp file " + item.getName());
                    String path = makeFullPath(item);
                    new File(path).delete();
                    // The index is decremented after removal so the element that moves into this
                    // slot is checked next.
                    items.remove(i--);
                }

            }
        }
    }

}
