/*
 * Keeps key-value entries in an append-only doubly linked list that can be walked forward,
 * backward or with a live cursor. put links each new node after the tail and counts it; nothing
 * removes nodes, so the size only grows. Every iterator or cursor handed out is stored as a key in
 * a WeakHashMap, so the record drops it once nothing else holds it. Forward and reverse iterators
 * fix their end node when created and miss entries added later, while the cursor reads the head
 * and next links on each call and sees them.
 */
package util.iter;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** 
 * 可迭代的双向链表，并记录由它创建的迭代器
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class WeakIterableList<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Head and tail are both null while the list is empty and are both set by the first put.
     */
    private Node<K, V> mHead;
    private Node<K, V> mTail;
    // 以弱引用记录已创建的迭代器，迭代器不再被引用时会被map自动移除
    private WeakHashMap<ActiveIterator<K, V>, Boolean> mIterators =
            new WeakHashMap<>();
    /**
     * 该容器的大小
     */
    private int mSize = 0;

    public Iterator<Map.Entry<K, V>> reverseIterator() {
        // Runs from tail back to head, the reverse of iterator's order.
        ReverseIterator<K, V> ri = new ReverseIterator<>(mTail, mHead);
        mIterators.put(ri, false);
        return ri;
    }

    public Map.Entry<K, V> head() {
        return mHead;
    }

    public ForwardCursor cursor() {
        ForwardCursor c = new ForwardCursor();
        // The value stored with each recorded iterator carries no meaning; only the key is used.
        mIterators.put(c, false);
        return c;
    }

    public Map.Entry<K, V> tail() {
        return mTail;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakIterableList)) {
            return false;
        }
        WeakIterableList weakIterableList = (WeakIterableList) obj;
        // Sizes are compared first, so lists of different length fail without being walked.
        if (size() != weakIterableList.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = weakIterableList.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next = iterator1.next();
            Object next2 = iterator2.next();
            // Entries are compared in order with Node.equals, so lists match only when keys and
            // values agree position by position; [a=1, b=2] differs from [b=2, a=1].
            if ((next == null && next2 != null)
                    || (next != null && !next.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @NonNull
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        ForwardIterator<K, V> it = new ForwardIterator<>(mHead, mTail);
        mIterators.put(it, false);
        return it;
    }

    /**
     * Appends an entry at the tail and returns it.
     */
    public Map.Entry<K, V> put(@NonNull K key, @NonNull V value) {
        // Keys are not checked for duplicates, so putting the same key twice adds a second node;
        // the returned node is the stored one, so setValue on it changes the list.
        Node<K, V> node = new Node<>(key, value);
        mSize++;
        if (mTail == null) {
            mHead = node;
        } else {
            mTail.next = node;
            node.prev = mTail;
        }
        mTail = node;
        return node;
    }

    /**
     * Get the size of the list
     *
     * @return the number of entries in the list
     */
    public int size() {
        return mSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            // Builds the form [a=1, b=2], or [] for an empty list.
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 该容器中的一个实体。作为Key-Value键值对元素 
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        /**
         * 所属容器的下一个实体
         */
        Node<K, V> next;
        /**
         * 所属容器的上一个实体
         */
        Node<K, V> prev;
        final K key;
        V value;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        /** Entries are equal when their keys and values are, as Map.Entry defines it. */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
            return java.util.Objects.equals(key, other.getKey()) && java.util.Objects.equals(value, other.getValue());
        }

        @Override
        public int hashCode() {
            // The XOR of key and value hashes follows the Map.Entry rule, so equal entries hash
            // alike.
            return java.util.Objects.hashCode(key) ^ java.util.Objects.hashCode(value);
        }
    }

    /**
     * 由该容器创建并记录的迭代器的标记接口
     */
    interface ActiveIterator<K, V> {
    }

    /**
     * Walks from start toward end using step and stops after returning end; for a list a, b, c
     * walked from a to c, next gives a, b, c, and then start becomes null.
     */
    private abstract static class CursorBase<K, V> implements Iterator<Map.Entry<K, V>>, ActiveIterator<K, V> {
        Node<K, V> end, start;

        CursorBase(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.start = start;
        }

        private Node<K, V> nextNode() {
            // Once start reaches end, or there is no end, the walk is over; end is fixed at
            // creation, so nodes put afterwards are not reached.
            if ((start != end) && (end != null))
                return step(start);
            return null;
        }

        @Override
        public boolean hasNext() {
            return start != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            // Past the end this returns null rather than throwing.
            Node<K, V> temp = start;
            start = nextNode();
            return temp;
        }

        /**
         * Get the next node
         */
        abstract Node<K, V> step(Node<K, V> previous);
    }

    static class ForwardIterator<K, V> extends CursorBase<K, V> {
        ForwardIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> step(Node<K, V> previous) {
            return previous.next;
        }
    }

    /**
     * 可前进的游标
     */
    private class ForwardCursor implements Iterator<Map.Entry<K, V>>, ActiveIterator<K, V> {
        /** 表示是否第一个元素 */
        private boolean first = true;
        /** 当前游标位置 */
        private Node<K, V> current;

        @Override
        public boolean hasNext() {
            // Before the first call the answer depends on the current head, so a cursor made on an
            // empty list reports an entry once something is put.
            if (first) {
                return mHead == null ? false : true;
            } else {
                return current == null ? false : current.next == null ? false : true;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (first) {
                first = false;
                current = mHead;
            } else {
                // After the last entry current becomes null, and every later call returns null.
                current = current != null ? current.next : null;
            }
            return current;
        }
    }

    private static class ReverseIterator<K, V> extends CursorBase<K, V> {
        ReverseIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        Node<K, V> step(Node<K, V> previous) {
            return previous.prev;
        }
    }
}
