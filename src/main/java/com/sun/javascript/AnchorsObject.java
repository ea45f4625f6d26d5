/*
 * Maintains the script Anchors collection for a document. init declares length as 0. Each
 * addAnchor call for a named anchor tag wraps it in an AnchorObject. That object is stored on this
 * collection under the anchor's name and under the next integer index, and length is redeclared to
 * the new count. put returns null for "length" and passes every other value through unchanged.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.tags.A;

public class AnchorsObject implements Init, Put {
    private DocumentFormatter formatter; 	// the document formatter
    private ObjectType parent;
	
    private ObjectType thisObject;
    private int numberOfAnchors;
    public AnchorsObject(DocumentFormatter formatter, ObjectType parent) {
	this.formatter = formatter;
	this.parent = parent;
    }

    public void init(ObjectType self) {
        self._initialized_ = true;
        self._classname_ = "Anchors";
        self._put_ = this;
        this.thisObject = self;
	try {
	    self.declare("length",new NumberType(0.0));
	}
	catch (JavaScriptException e) {
	    // init has no checked exceptions in its signature, so a failed declare is rethrown as an
	    // unchecked exception.
	    throw new RuntimeException("[[[ AnchorsObject(): " +
		"unable to set length attribute: " + e + " ]]]");
	}
    }

    public void addAnchor(A anchor) {
        // Runs init again only when an earlier init has already bound thisObject and the object
        // has since been marked uninitialized.
        if (thisObject != null && !thisObject._initialized_) {
            init(thisObject);
        }
        try {
        String name = null;
        if (anchor.getAttributes() != null) {
            name = anchor.getAttributes().get("name");
        }
        // Anchors without a name attribute are skipped entirely, so they take no index and do not
        // raise length.
        if (name == null) {
            return;
        }

		// The anchor's own formatter is looked up from its item index shifted left 12 bits, in the
		// same way AppletArrayObject finds an applet's formatter.
		Formatter anchorFormatter = formatter.getCorrectFormatter(
								anchor.getIndex() << 12);
        
        ObjectType anchorObject = new ObjectType(
				new AnchorObject(anchorFormatter, anchor, parent));
        thisObject.put(name, anchorObject);
        // The index used is the count before the increment. For named anchors "a" and "b", the
        // indexes are 0 and 1 and length ends at 2.
        thisObject.put(numberOfAnchors, thisObject, anchorObject);
        numberOfAnchors++;
	    thisObject.declare("length",new NumberType(numberOfAnchors));
        }
        catch (JavaScriptException e) {
            throw new RuntimeException(e.toString());
        }
    }
    public ValueType put(ObjectType self, String field, ValueType value) {
        if (field.equals("length")) 
            return null;
        else
            return value;
    }

    public void destroy(ObjectType self) {
    }
}
