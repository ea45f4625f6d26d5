/*
 * Exposes the visible property of a browser bar to scripts, with get and put sending "visible" to
 * getVisible and putVisible. For SCROLLBARS, visibility is read from the ScrollPane that is the
 * grandparent of the formatter's parent, and writes are ignored. For other bars, visibility is
 * read and set through the nearest BrowserContainer ancestor. The initialized flag is set only if
 * declaring "visible" succeeds, and putVisible does nothing until then.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.ScrollPane;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.doc.Formatter;

public class BarObject implements Init, Get, Put {
    public static final int SCROLLBARS = 5;
    private static final boolean debug = false;
    private ObjectType parent;
    private ObjectType thisObject;
    private int bar; 			// SCROLLBARS
    private Formatter formatter;	// runtime state
    private boolean initialized = false;
    public BarObject(Formatter formatter, int bar, ObjectType parent) {
	this.formatter = formatter;
        this.bar = bar;
	this.parent = parent;
    }
    public void init(ObjectType self) {
        self._initialized_ = true;
        self.setParentScope(parent);
        this.thisObject = self;
        self._get_ = this;
        self._put_ = this;
	 self._classname_ = "Bar";
        
        try {
        // visible is declared as a null placeholder. Reads go through get, which computes the live
        // value.
        self.declare("visible", NullType.nullValue);
        initialized = true;
        }catch (Exception e)	{ e.printStackTrace(); };
    }
    public void destroy(ObjectType self) {
	formatter = null;
    }
    public ValueType get(ObjectType self, String field) 
		throws JavaScriptException {
	ValueType result = UndefinedType.undefinedReference;
        if (field.equals("visible")) {
	    result = getVisible();
	}
	return result;
    }
    private ValueType getVisible() {
	if (bar == SCROLLBARS) {
	    ScrollPane sp = (ScrollPane)formatter.getParent().getParent();
	    // Only the SCROLLBARS_NEVER policy counts as hidden, so an as-needed policy reads as
	    // visible.
	    boolean visible = sp.getScrollbarDisplayPolicy() != sp.SCROLLBARS_NEVER;
	    return new BooleanType(visible);
	} else {
	    BrowserContainer bc = getBrowserContainer();
	    if (bc != null) {
		return new BooleanType(bc.isBarVisible(bar));
	    }
	}
	// When no BrowserContainer is found among the ancestors, the bar reads as visible.
	return BooleanType.trueValue;
    }
    public ValueType put(ObjectType self, String field, ValueType value) 
		throws JavaScriptException {
	if (field.equals("visible")) {
	    value = putVisible(value);
	}
	return value;
    }
    private ValueType putVisible(ValueType value) throws JavaScriptException {
	if (!initialized) {
	    return NullType.nullValue;
	}
	boolean visible;
	// Any script value is converted through toBooleanType before its Java Boolean is unwrapped.
	visible = ((Boolean)value.toBooleanType().translate()).booleanValue();

	if (bar == SCROLLBARS) {
	    return NullType.nullValue;
	} else {
	    BrowserContainer bc = getBrowserContainer();
	    if (bc != null) {
		bc.setBarVisible(bar, visible);
	    }
	}
	return NullType.nullValue;
    }
    /**
     * Walks up from the formatter's parent and returns the first BrowserContainer it meets, or
     * null once the chain ends.
     */
    private BrowserContainer getBrowserContainer() {
	Component current = formatter.getParent();
	while (current != null) {
	    if (current instanceof BrowserContainer) {
		return (BrowserContainer)current;
	    }
	    current = current.getParent();
	}
	return null;
    }
}
