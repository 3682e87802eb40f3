/*
 * Holds a growable int list used to collect line starts. Each push after the first copies the
 * array into one that is one slot longer. The backing array's length therefore always equals count
 * once something has been pushed, which lets toArray return it directly.
 */
package com.melrabex.j2me.font;

final class IntList {

    public IntList() {
        values = new int[1];
        count = 0;
    }

    public final void push(int value) {
        count++;
        if (count == 1) {
            values[0] = value;
            return;
        }
        int grown[] = new int[values.length + 1];
        int index;
        for (index = 0; index < values.length; index++) {
            grown[index] = values[index];
        }

        grown[index] = value;
        values = grown;
    }

    public final int peek() {
        if (count > 0) {
            // The last array slot is the most recent push; an empty list reports -1.
            return values[values.length - 1];
        } else {
            return -1;
        }
    }

    public final int[] toArray() {
        return values;
    }

    public final boolean isEmpty() {
        if (count > 0) {
            return false;
        } else {
            return true;
        }
    }

    public final int size() {
        return count;
    }
    int values[];
    int count;
}
