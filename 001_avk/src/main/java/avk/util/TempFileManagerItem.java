/*
 * Keeps a file's key and name together with its maxIdleTime and the time it was last touched. The
 * constructor calls touch, so a new item starts with its creation time, and each later touch moves
 * that time forward. Two items are equal when their key and name match, whatever their timestamps
 * or idle times.
 */
package avk.util;

class TempFileManagerItem  {
    private String name;
    private String key;
    private long lastRequestedTimestamp;
    private long maxIdleTime;

    public TempFileManagerItem(String argKey, String argName, long argMaxIdleTime) {
        name = argName;
        key  = argKey;
        maxIdleTime = argMaxIdleTime;
        touch();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String argKey) {
        key = argKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String argName) {
        name = argName;
    }

    public boolean equals(Object obj) {
        TempFileManagerItem i = (TempFileManagerItem)obj;
        return i.key.equals(key) && i.name.equals(name);
    }

    public long getLastRequestedTimestamp() {
        return lastRequestedTimestamp;
    }

    public void touch() {
        this.lastRequestedTimestamp = System.currentTimeMillis();
    }

    public long getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(long maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }
}
