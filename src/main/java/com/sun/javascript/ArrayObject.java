/*
 * Keeps the length of a script Array in step with writes to numeric indexes.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

class ArrayObject implements Init, Put {
    private static final boolean debug = false;
    private int numberOfElements;
    public ArrayObject () {
    }
    public void init(ObjectType self) {
        self._initialized_ = true;
	self._classname_ = "Array";
        self._put_ = this;
	try {
	    self.declare("length", new NumberType(0.0));
	}
	catch (JavaScriptException e) {
	    throw new RuntimeException("Internal error in ArrayObject.init()");
	}
    }
    public ValueType put(ObjectType self, String field, ValueType value)
		throws JavaScriptException {
    	try {
	    // A field that is not an integer throws NumberFormatException and is ignored. For an index
	    // at or past the current count, length becomes index+1. Writing "0" and then "4" gives
	    // length 1 and then 5. A later write to "2" leaves length at 5.
	    int ndx = Integer.parseInt(field);
            if (ndx >= numberOfElements) {
		ndx++;
                  self.put("length", new NumberType(ndx));
		  numberOfElements = ndx;
	    }
	} catch (NumberFormatException e) {
	}
	return value;
    }

    public void destroy(ObjectType self) {
    }
}
