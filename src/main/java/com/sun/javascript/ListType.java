package com.sun.javascript;

import java.util.Vector;

// Utility class to hide manipulation of argument lists.

public final class ListType extends Vector {

    public ListType() {
        super();
    }

    /**
     * Each Java value is converted to a script value through Translator, with scope as the
     * context.
     */
    public ListType(Object[] values, ObjectType scope) {
        super();
        for (int i = 0; i < values.length; i++) {
            push(Translator.translate(values[i], scope));
        }
    }

    // Convert list of JavaScript values to an Object[].
    public Object[] translate() {
        int len = size();
        Object[] values = new Object[len];
        for (int i = 0; i < len; i++) {
            // Every element must be a ValueType, or the cast throws ClassCastException.
            values[i] = ((ValueType) elementAt(i)).translate();
        }
        return values;
    }

    public ListType push(Object x) {
        addElement(x);
        return this;
    }

    // Get last element on list
    public ValueType getValue() {
        int len = size();
        if (len > 0) {
            return (ValueType) elementAt(len-1);
        }
        else {
            // An empty list gives undefined rather than throwing.
            return UndefinedType.undefinedValue;
        }
    }

    // Get the ith element.
    public ValueType getValue(int i) {
        int len = size();
        if (i >= 0 && i < len) {
            return (ValueType) elementAt(i);
        }
        else {
            // Accessing non-existent arg gives undefined.
            return UndefinedType.undefinedValue;
        }
    }

    /**
     * Popping an empty list does nothing, and the removed element is not returned.
     */
    public void pop() {
        int len = size();
        if (len > 0) {
            // Drop the last element
            setSize(len-1);
        }
    }

}  // ListType
