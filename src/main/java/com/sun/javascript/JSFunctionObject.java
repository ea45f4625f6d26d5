/*
 * Lets a Rhino Function serve as a callable and constructible script object. init points the
 * object's call and construct hooks at this instance. Each call or construct borrows a Context
 * from the ScriptContext and translates the argument list into Java objects. It then runs the
 * function with the context's object as scope, and as this for calls, and translates the result
 * back.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Wraps a org.mozilla.javascript Function so it can be called and
 * constructed as an ObjectType.
 */
public class JSFunctionObject implements Init, Call, Construct {


    private static final boolean debug = false;

    private final Function imp;

    public JSFunctionObject(Function function) {
        this.imp = function;
    }

    public void init(ObjectType thisObject) {

	thisObject._initialized_ = true;
	
        thisObject._call_  = this;
        thisObject._construct_  = this;
	
    }

    public void destroy(ObjectType target) {
    }

    public synchronized ValueType call(ScriptContext scx, ListType args) 
	throws JavaScriptException
    {
	// The Context is released in finally only if it was obtained; with a null function, nothing
	// runs and the call returns undefined.
	Context c = null;
	ValueType result = UndefinedType.undefinedValue;

	if (imp != null) {
	    try {
		c = scx.getContext();
		Scriptable obj = scx.getObject();

		// A null argument list reaches Rhino as null, not as an empty array.
		Object[] a =  args == null ? null : args.translate();
		result = Translator.translate(imp.call(c, obj, obj, a), imp);
	    } finally {
		if (c != null)
		    scx.releaseContext();
	    }
        } 
	return result;
	
    }

    public ObjectType construct(ScriptContext scx, ListType args) 
	throws JavaScriptException
    {
	Context c = null;
	// Unlike call, a null function here is an error, raised as a JavaScriptException.
	if (imp != null) {
	    try {
		c = scx.getContext();
		Scriptable obj = scx.getObject();

		Object[] a =  args == null ? null : args.translate();
		return Translator.translate(imp.construct(c, obj, a));
		
	    } finally {
		if (c != null)
		    scx.releaseContext();
	    }
        } else {
	    throw new JavaScriptException("error compiling function");
	}
    }

}
