/*
 * Exposes a Rhino Scriptable as a script object. get and put forward each key to the Scriptable
 * with itself as the start object, translating values each way, and toString asks it for its
 * string default value. init must run before toString, which builds its ScriptContext from the
 * stored object; destroy clears both references.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public 
class JSScriptableObject implements Init, Get, Put {

    private static final boolean debug = false;

    private Scriptable imp;

    private ObjectType thisObject;

    public JSScriptableObject(Scriptable object) {
        this.imp = object;
    }

    public void init(ObjectType thisObject) {
	thisObject._init_ = this;
	thisObject._get_ = this;
	thisObject._put_ = this;
	thisObject._string_ = this;
	this.thisObject = thisObject;
    }

    public void destroy(ObjectType target) {
	imp = null;
	thisObject = null;
    }

    public ValueType get(ObjectType target, String key) 
	throws JavaScriptException
    {
	return Translator.translate(imp.get(key, imp), imp);
    }
    
    public ValueType put(ObjectType target, String key, ValueType val) 
	throws JavaScriptException
    {
	imp.put(key, imp, val.translate());
	// put returns null rather than the stored value.
	return null;
    }

    /**
     * A ScriptContext is entered only around getDefaultValue and released in finally.
     */
    public String toString() {
        ScriptContext scx = null;
	Context cx = null;

	try {
            scx = new ScriptContext(thisObject,
                                    thisObject.getSecuritySupport());
	    cx = scx.getContext();

	    return imp.getDefaultValue(String.class)
                    .toString();
	} finally {
	    if (cx != null)
		scx.releaseContext();
	}
    }

}
