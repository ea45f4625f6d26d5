/*
 * Holds the description, type, suffixes and plugin of one MIME type, and when its ObjectType is
 * initialized it declares them as read-only script properties under the given parent scope.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
  * <CODE>MimeTypeObject</CODE> represents an individual MIME type.
  */
public class MimeTypeObject implements Init {
    private static final boolean debug = false;
    private ObjectType parent;
    private StringType description;
    private StringType type;
    private StringType suffixes;
    /**
     * Typed as ValueType so that it can hold a null value when no plugin handles the type.
     */
    private ValueType plugin;

    public MimeTypeObject(ObjectType parent, StringType description, StringType type, StringType suffixes, ValueType plugin) {
	this.parent = parent;
	this.description = description;
	this.type = type;
	this.suffixes = suffixes;
	this.plugin = plugin;
    }

    public void init(ObjectType thisObject) {
	thisObject._initialized_ = true;
	thisObject.setParentScope(this.parent);
	thisObject._classname_ = "MimeType";
	try {
	    // Read-only, so script cannot change the entry; a failed declare is rethrown unchecked.
	    thisObject.declare("description", this.description, PropertyAttributes.ReadOnly);
	    thisObject.declare("type", this.type, PropertyAttributes.ReadOnly);
	    thisObject.declare("suffixes", this.suffixes, PropertyAttributes.ReadOnly);
	    thisObject.declare("enabledPlugin", this.plugin, PropertyAttributes.ReadOnly);
	} catch (JavaScriptException ex) {
	    throw new RuntimeException(ex.toString());
	}
    }

    /**
     * There is nothing to release; the values stay in the fields.
     */
    public void destroy(ObjectType thisObject) {
    }
}
