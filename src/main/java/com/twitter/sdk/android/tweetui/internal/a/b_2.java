package com.twitter.sdk.android.tweetui.internal.a;

/* Simpler version of Hashtable
   Stores ints together with Objects for values.
   This way no boxing of int keys is required.
 */
public class b_2 {

    /**
     * The load factor for the hashtable.
     */
    private float d;

    /**
     * The total number of entries in the hash table.
     */
    private int b;

    /**
     * The table is rehashed when its size reaches this threshold.  (The
     * value of this field is (int)(capacity * loadFactor).)
     *
     */
    private int c;

    /**
     * The hash table data.
     */
    private a_2 a[];

    public Object a(int key, Object value) {

        // Makes sure the key is not already in the hashtable.

        a_2[] tab = a;
        int hash = key & 0x7fffffff;
        int index = hash % tab.length;
        a_2 e;
        for (e = tab[index]; e != null; e = e.c) {
            if (e.a == key) {
                Object old = e.b;
                e.b = value;
                return old;
            }
        }

        if (b >= c) {
            // Rehash the table if the threshold is reached
            a_2[] oldTable = a;
            int oldCapacity = oldTable.length;
            int newCapacity = oldCapacity * 2 + 1;
            a_2[] newTable = new a_2[newCapacity];
            c = (int) (newCapacity * d);
            a = newTable;

            for (int i = oldCapacity; i-- > 0; ) {
                for (a_2 old = oldTable[i]; old != null; ) {
                    a_2 l = old, next = old.c;
                    int index2 = (l.a & 0x7fffffff) % newCapacity;
                    old = next;
                    l.c = newTable[index2];
                    newTable[index2] = l;
                }
            }

            tab = a;
            index = hash % tab.length;
        }

        // Creates a new entry.
        tab[index] = new a_2(key, key, value, tab[index]);
        b++;
        return null;
    }

    private static class a_2 {
        /**
         * The key of this entry, also used as its hash.
         */
        public final int a;

        /**
         * The value of this entry.
         */
        public Object b;

        /**
         * The next entry
         */
        public a_2 c;

        /**
         * Creates new entry.
         */
        protected a_2(int hash, int key, Object value, a_2 next) {
            this.a = hash;
            this.b = value;
            this.c = next;
        }
    }

    {
        d = 0.75f;
        a = new a_2[20];
        c = (int) (20 * d);
    }
}
