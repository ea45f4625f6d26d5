package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.tags.IMG;
import sunw.html.Attributes;

/**
 * This object represents the "images" sub-object of
 * the "document" object.
 *
 */

public class ImagesObject
    implements Init, Put {

    // Fields

    private DocumentFormatter formatter;
    private ObjectType parent;
    private ObjectType thisObject;
    private int numberOfImages;

    public ImagesObject(DocumentFormatter formatter, ObjectType parent) {
        this.formatter = formatter;
	this.parent = parent;
    }

    /**
     * Initializer.  Sets up the object and declares its "length"
     * attribute.
     *
     * @param obj ObjectType being initialized.
     */

    public void init(ObjectType obj) {
        obj._initialized_ = true;
	thisObject = obj;
	obj._classname_ = "images";
	obj._init_ = this;
	obj._put_ = this;
	try {
	    thisObject.declare("length", new NumberType(0.0));
	} catch (JavaScriptException e) {
	    throw new RuntimeException("[[[ ImagesObject(): unable to set length attribute: " + e + " ]]]");
        
        }
	return;
    }
    
    /**
     * add image to document.images, if necessary.
     *
     * @param img IMG tag
     */
    
    void addImage(IMG img) {
	// addImage can run before init has set the object up, so init is run here first.
	if ((thisObject != null) &&
	    !thisObject._initialized_) {
	    init(thisObject);
	}
	
	Attributes atts = img.getAttributes();
	ObjectType obj = new ObjectType(new ImageObject(formatter,
							img,
							parent));

	try {
	    // Each image is reachable by its index, both as a string key and through numeric put, and
	    // by its name on this object and on the parent. Example: the third image gets index "2",
	    // and length becomes 3.
	    thisObject.define(Integer.toString(numberOfImages), obj);
	    thisObject.put(numberOfImages, thisObject, obj);
	    if (atts != null) {
		String name = atts.get("name");
		
		if (name != null) {
		    thisObject.define(name, obj);
		    parent.define(name, obj);
		}
	    }
	    numberOfImages++;
	    // length is refreshed with declare, because put refuses script writes to it.
	    thisObject.declare("length", new NumberType(numberOfImages));
	    
	} catch (JavaScriptException e) {
	    throw new RuntimeException(e.toString());
        }
    }

    /**
     * This is a read-only object.  Therefore, you can't change
     * the "length" attribute.
     *
     * @param obj ObjectType
     * @param name Attribute name
     * @param newValue New attribute value
     * @return new attribute value
     */

    public ValueType put(ObjectType obj,
			 String name,
			 ValueType newValue) {

	// Returning null is how this object keeps length read-only; other names pass the value
	// through.
	if (name.equals("length")) {
	    return null;
	} else {
	    return newValue;
	}
    }

    /**
     * Destructor.  Nothing to clean up.
     *
     * @param obj ObjectType being destroyed.
     */

    public void destroy(ObjectType obj) {
    }
}
