package avk.util;

/**
 * <code>ListMonitor</code> is an interface used by <code>MonitoredArrayList</code> 
 * to notify about modifications of the list. Implementations of this interface
 * are notified when objects are added or removed to a list.
 */
public interface ListMonitor {
    /**
     * Called when argAddedObject is added to list(due to either calling add() or 
     * addAll() method on the argList.
     */
    void onListAdd(MonitoredArrayList argList, Object argAddedObject);

    /**
     * Called when argRemovedObject is removed from a list (due to either calling 
     * remove() or retainAll() method on the argList.
     */
    void onListRemove(MonitoredArrayList argList, Object argRemovedObject);
}
