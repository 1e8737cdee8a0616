/*
 * Makes a list answer both a Response and a java.util.List by forwarding every List method to one
 * private ArrayList. From Response it carries the error, paging and status. Parsers create an
 * empty instance, set the error and page info, then add items one by one. Callers can pass the
 * result anywhere a List is expected. Only the items take part in equality and hashing.
 */
package com.obvomex.ObvoMex.api.model.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list answer: the parsed items, with the paging and error of the call that returned them.
 */
public class ResponseList<T> extends Response implements List<T> {
    /**
     * Final and created with the object, so it is never null. A fresh instance is empty, which is
     * what the shown parsers return for a failed call.
     */
    private final ArrayList<T> items = new ArrayList<>();

    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    /**
     * Iterators come from the backing ArrayList, so they fail fast if the list is changed during
     * iteration other than through the iterator itself.
     */
    @Override public Iterator<T> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <E> E[] toArray(E[] a) { return items.toArray(a); }
    @Override public boolean add(T t) { return items.add(t); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return items.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return items.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return items.retainAll(c); }
    @Override public void clear() { items.clear(); }
    @Override public T get(int index) { return items.get(index); }
    @Override public T set(int index, T element) { return items.set(index, element); }
    @Override public void add(int index, T element) { items.add(index, element); }
    @Override public T remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return items.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return items.listIterator(index); }
    /**
     * Returns a view backed by items, so changes made through the sublist change this list.
     */
    @Override public List<T> subList(int fromIndex, int toIndex) { return items.subList(fromIndex, toIndex); }
    /**
     * Equality ignores the error, paging and status fields, so a failed empty list equals a
     * successful empty one.
     */
    @Override public boolean equals(Object o) { return o instanceof ResponseList && items.equals(((ResponseList<?>) o).items); }
    /**
     * Hashes only the items, which keeps it consistent with equals.
     */
    @Override public int hashCode() { return items.hashCode(); }
}
