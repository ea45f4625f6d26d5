package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.util.Locale;

import sunw.hotjava.misc.Globals;

/** This is the root of all of the Navigator objects. It reflects the
  * static nature of the Navigator objects, attaches the static array
  * objects to a Get interface (which calculates the appropriate values
  * dynamically), calculates the codeName, appName, and version
  * attributes, and implements the methods used by these objects.
  */
public class NavigatorObject implements Init, Get {

    private static final boolean debug = false;

    private static boolean checkedCompatibility = false;
    private static String codeName;
    private static String appName;
    private static String version;
    private String language;
    private String platform;
    private ObjectType mimeTypes;
    private ObjectType plugins;

    public void init(ObjectType thisObject) {
	thisObject._initialized_ = true;
	thisObject._static_ = true;
	thisObject._init_ = this;
	thisObject._get_ = this;
	thisObject._classname_ = "Navigator";
	try {
	    // Register methods
	    thisObject.declareHostMethod("javaEnabled");
	    thisObject.declareHostMethod("preference");
	    thisObject.declareHostMethod("taintEnabled");
	    // Now set the properties which can be calculated here.
	    this.language = Locale.getDefault().toString();
	    thisObject.declare("language", new StringType(this.language), PropertyAttributes.ReadOnly);
	    thisObject.declare("mimeTypes", new ObjectType(), PropertyAttributes.ReadOnly);
	    this.platform = System.getProperty("os.arch");
	    thisObject.declare("platform", new StringType(this.platform), PropertyAttributes.ReadOnly);
	    thisObject.declare("plugins", new ObjectType(), PropertyAttributes.ReadOnly);
	} catch (JavaScriptException ex) {
	    throw new RuntimeException(ex.getMessage());
	}
    }

    /** Nothing to release. */
    public void destroy(ObjectType thisObject) {
    }

    /**
      * Implement the Get interface.
      * @param thisObject Unused.
      * @param name The property being accessed.
      */
    public ValueType get(ObjectType thisObject, String name) throws JavaScriptException {
	ValueType value = UndefinedType.undefinedReference;
	synchronized (NavigatorObject.class) {
	    if (!checkedCompatibility) {
		checkedCompatibility = true;
		if (Globals.isEmulatingNetscape()) {
		    codeName = "Mozilla";
		    appName = "Netscape";
		    version = "3.0 [" + Locale.getDefault().getLanguage() + "] (compatible; HotJava; " + platform + ")";
		} else {
		    codeName = appName = System.getProperty("browser");
		    version = System.getProperty("browser.version") + " [" + Locale.getDefault().getLanguage() + "] " + "(" + this.platform + ")";
		}
	    }
	}
	if (name.equals("appCodeName")) {
	    value = new StringType(codeName);
	} else if (name.equals("appName")) {
	    value = new StringType(appName);
	} else if (name.equals("appVersion")) {
	    value = new StringType(version);
	} else if (name.equals("mimeTypes")) {
	    value = getMimeTypes();
	} else if (name.equals("plugins")) {
	    value = getPlugins();
	} else if (name.equals("userAgent")) {
	    value = new StringType(codeName + "/" + version);
	}
	return value;
    }

    /**
      * Calculates and caches a mimeTypes array.
      * @return A <CODE>mimeTypes</CODE> object;
      */
    private ValueType getMimeTypes() throws JavaScriptException {
	if (this.mimeTypes == null) {
	    this.mimeTypes = new ObjectType(new MimeTypesArrayObject());
	}
	return this.mimeTypes;
    }

    private ValueType getPlugins() throws JavaScriptException {
	if (this.plugins == null) {
	    this.plugins = new ObjectType(new PluginArrayObject());
	}
	return this.plugins;
    }

    public ValueType javaEnabled(ScriptContext cx, ListType args) {
	return BooleanType.trueValue;
    }

    public ValueType preference(ScriptContext cx, ListType args) {
	return NullType.nullValue;
    }

    public ValueType taintEnabled(ScriptContext cx, ListType args) {
	return BooleanType.falseValue;
    }
}
