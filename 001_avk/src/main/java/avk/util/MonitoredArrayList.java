package avk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * <code>MonitoredArrayList</code> is an implementation of a List that implements the <code>List</code> interface by delegating functionality to an ArrayList.
 * + all methods are delegated as is except the ones that modify the list which are additionally notified in ListMonitor
 * if set.
 *
 */
public class MonitoredArrayList implements List {

    /**
     * Construct an empty MonitoredArrayList
     */
    public MonitoredArrayList(){
        impl = new ArrayList();

    }
    /**
     * Construct a MonitoredArrayList from a collection
     *
     * @param c the collection to construct the MonitoredArrayList from
     */
    public MonitoredArrayList(Collection c){
        impl = new ArrayList(c);
        // No monitor can be set yet at construction, so these notifications reach nobody.
        notifyAddCollection(c);
    }

    public void add(int index, Object element){
        impl.add(index, element);
        notifyAdd(element);
    }

    public boolean add(Object o){
        // Notification follows the change, so the monitor sees the list already updated.
        boolean result = impl.add(o);
        notifyAdd(o);
        return result;
    }

    public boolean addAll(Collection c){
        boolean result = impl.addAll(c);
        notifyAddCollection(c);
        return result;
    }

    public boolean addAll(int index, Collection c){
        boolean result = impl.addAll(index, c);
        notifyAddCollection(c);
        return result;
    }

    public void clear(){
        // Notifies before clearing so the monitor can still see the elements in the list.
        notifyRemoveCollection(impl);
        impl.clear();
    }

    public boolean contains(Object o){
        return impl.contains(o);
    }

    public boolean containsAll(Collection c){
        return impl.containsAll(c);
    }

    public Object get(int index){
        return impl.get(index);
    }

    public int indexOf(Object o){
        return impl.indexOf(o);
    }

    public boolean isEmpty(){
        return impl.isEmpty();
    }

    public Iterator iterator(){
        // Changes made through iterators and through subList below go straight to the backing list
        // and are not reported.
        return impl.iterator();
    }

    public int lastIndexOf(Object o){
        return impl.lastIndexOf(o);
    }

    public ListIterator listIterator(){
        return impl.listIterator();
    }

    public ListIterator listIterator(int index){
        return impl.listIterator(index);
    }

    public Object remove(int index){
        Object result = impl.remove(index);
        notifyRemove(result);
        return result;
    }

    public boolean remove(Object o){
        boolean result = impl.remove(o);
        // Notifies whether or not o was found.
        notifyRemove(o);
        return result;
    }

    public boolean removeAll(Collection c){
        boolean result = impl.removeAll(c);
        // Notifies once for each element of c, whether it was present or not, and regardless of
        // how many copies were removed.
        notifyRemoveCollection(c);
        return result;
    }

    public boolean retainAll(Collection c){
        // notify about all elements that are not contained in the argument collection
        for(int i = 0; i < impl.size(); i++){
            Object object = impl.get(i);
            if(!c.contains(object)){
                notifyRemove(object);
            }
        }
        return impl.retainAll(c);
    }

    public Object set(int index, Object element){
        Object current = get(index);
        // Compared by identity: setting the same reference reports neither a removal nor an add.
        // An invalid index throws from get before any notice.
        if(element != current){
            notifyRemove(current);
            notifyAdd(element);
        }
        return impl.set(index, element);
    }

    public int size(){
        return impl.size();
    }

    public List subList(int fromIndex, int toIndex){
        return impl.subList(fromIndex, toIndex);
    }

    public Object[] toArray(){
        return impl.toArray();
    }

    public Object[] toArray(Object[] a){
        return impl.toArray(a);
    }

    public ListMonitor getMonitor(){
        return monitor;
    }

    public void setMonitor(ListMonitor argMonitor){
        monitor = argMonitor;
    }

    private void notifyAddCollection(Collection argCollection){
        for(Iterator i = argCollection.iterator(); i.hasNext();){
            Object object = i.next();
            notifyAdd(object);
        }
    }

    private void notifyRemoveCollection(Collection argCollection){
        for(Iterator i = argCollection.iterator(); i.hasNext();){
            Object object = i.next();
            notifyRemove(object);
        }
    }

    private void notifyAdd(Object argObject){
        if(monitor != null){
            monitor.onListAdd(this, argObject);
        }
    }

    private void notifyRemove(Object argObject){
        if(monitor != null){
            monitor.onListRemove(this, argObject);
        }
    }

    private List impl;
    private ListMonitor monitor;
}
