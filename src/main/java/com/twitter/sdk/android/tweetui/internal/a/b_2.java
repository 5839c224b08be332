package com.twitter.sdk.android.tweetui.internal.a;

/* Simpler version of Hashtable
   Stores ints together with Objects for values.
   This way no boxing of int keys is required.
 */
public class b_2 {

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * The total number of entries in the hash table.
     */
    private int count;

    /**
     * The table is rehashed when its size reaches this threshold.  (The
     * value of this field is (int)(capacity * loadFactor).)
     *
     */
    private int threshold;

    /**
     * The hash table data.
     */
    private Entry table[];

    public Object put(int key, Object value) {

        // Makes sure the key is not already in the hashtable.

        Entry[] tab = table;
        int hash = key & 0x7fffffff;
        int index = hash % tab.length;
        Entry e;
        for (e = tab[index]; e != null; e = e.next) {
            if (e.hash == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        if (count >= threshold) {
            // Rehash the table if the threshold is reached
            Entry[] oldTable = table;
            int oldCapacity = oldTable.length;
            int newCapacity = oldCapacity * 2 + 1;
            Entry[] newTable = new Entry[newCapacity];
            threshold = (int) (newCapacity * loadFactor);
            table = newTable;

            for (int i = oldCapacity; i-- > 0; ) {
                for (Entry old = oldTable[i]; old != null; ) {
                    Entry l = old, next = old.next;
                    int index2 = (l.hash & 0x7fffffff) % newCapacity;
                    old = next;
                    l.next = newTable[index2];
                    newTable[index2] = l;
                }
            }

            tab = table;
            index = hash % tab.length;
        }

        // Creates a new entry.
        tab[index] = new Entry(key, key, value, tab[index]);
        count++;
        return null;
    }

    private static class Entry {
        /**
         * The key of this entry, also used as its hash.
         */
        public final int hash;

        /**
         * The value of this entry.
         */
        public Object value;

        /**
         * The next entry
         */
        public Entry next;

        /**
         * Creates new entry.
         */
        protected Entry(int hash, int key, Object value, Entry next) {
            this.hash = hash;
            this.value = value;
            this.next = next;
        }
    }

    {
        loadFactor = 0.75f;
        table = new Entry[20];
        threshold = (int) (20 * loadFactor);
    }
}
