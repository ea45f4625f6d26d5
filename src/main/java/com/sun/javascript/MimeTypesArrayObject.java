package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.util.Enumeration;

import sun.net.www.MimeEntry;
import sun.net.www.MimeTable;

/**
  * <CODE>MimeTypesArrayObject</CODE> is a <CODE>Navigator</CODE>'s mimeTypes 
  * array. That is, for each entry it creates an instance of a MimeType.
  * <H3>Note</H3>
  * <P>It depends on the implementation of sun.net.www.MimeEntry,
  * sun.net.www.MimeTable, and com.sun.javascript.MimeTypeObject.</P>
  */
class MimeTypesArrayObject implements Init {

    private static boolean debug = false;

    public MimeTypesArrayObject() {
    }

    /** No access to this array is prohibited, so we don't check for domains. */
    public void init(ObjectType thisObject) {
	thisObject._initialized_ = true;
	thisObject._static_ = true;
	thisObject._init_ = this;
	thisObject._classname_ = "MimeTypeArray";
	try {
	    Enumeration entries = MimeTable.getDefaultTable().elements();
	    int index = 0;
	    while (entries.hasMoreElements()) {
		MimeEntry mimeType = (MimeEntry)entries.nextElement();
		StringType description = new StringType(mimeType.getDescription());
		StringType type = new StringType(mimeType.getType());
		StringType suffixes = new StringType(mimeType.getExtensionsAsList());
		NullType plugin = NullType.nullValue;
		ObjectType mime = new ObjectType(new MimeTypeObject(thisObject, description, type, suffixes, plugin));
		if (debug) {
		    Debugger.trace("NavigatorObjects.getMimeTypes(): adding entry [" + index + "] type=" + type + " description=" + description + " suffixes=" + suffixes);
		}
		thisObject.define(type.toString(), mime);
		thisObject.put(index++, thisObject, mime);
	    }

	    // Set the length
	    thisObject.declare("length", new NumberType(index), PropertyAttributes.ReadOnly);
	} catch (JavaScriptException ex) {
	    throw new RuntimeException(ex.getMessage());
	}
    }

    public void destroy(ObjectType thisObject) {
    }
}
