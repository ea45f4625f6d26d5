/*
 * Exposes one public method of a Java host object to script, as a function or, when the construct
 * flag is set, as a constructor. init installs this object as the script object's call or
 * construct hook. call finds the method by reflection once, then invokes it with the script
 * context and argument list.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This object represents a Java method of a host object
 * that can be called or constructed from script.
 *
 */

public final class HostMethodObject
    implements Init, Call, Construct {

    // Fields
    private static final boolean debug = false;
    private boolean construct = false;

    private String methodName;
    private Object hostObject;
    private Method method;
    /**
     * Reused on every call; call and construct are synchronized so concurrent invocations cannot
     * overwrite each other's slots.
     */
    private Object[] args = new Object[2];

    private static final Class argTypes[] = {
	ScriptContext.class,
	ListType.class
    };

    public HostMethodObject(Object obj, String methodName) {
        this.hostObject = obj;
	this.methodName = methodName;
    }

    public HostMethodObject(Object obj, String methodName, boolean construct) {
	this(obj, methodName);
	this.construct = construct;
    }

    public void init(ObjectType obj) {
	obj._initialized_ = true;
	if (construct) {
	    obj._construct_ = this;
	    obj._classname_ = "host constructor";
	} else {
	    obj._call_ = this;
	    obj._classname_ = "host method";
	}
    }

    public void destroy(ObjectType obj) {
    }

    public synchronized ValueType call(ScriptContext sc, ListType args)
	throws JavaScriptException {
	try{
	    if (method == null) {
		// Needs a public method of this name taking exactly (ScriptContext, ListType); otherwise
		// the NoSuchMethodException below becomes a RuntimeException.
		method = hostObject.getClass().getMethod(methodName, argTypes);
	    }
	    this.args[1] = args;
	    this.args[0] = sc;
	    return (ValueType) method.invoke(hostObject, this.args);
	} catch (InvocationTargetException e) {
	    // Unwraps the host method's exception so script and runtime errors propagate unchanged;
	    // checked ones are rewrapped by their text only.
	    Throwable targetException = e.getTargetException();
	    if (targetException instanceof JavaScriptException) {
		throw (JavaScriptException)targetException;
	    } else if (targetException instanceof RuntimeException) {
		throw (RuntimeException)targetException;
	    } else {
		throw new RuntimeException(targetException.toString());
	    }
	} catch (IllegalAccessException e) {
	    throw new RuntimeException(e.toString());
	} catch (IllegalArgumentException e) {
	    throw new RuntimeException(e.toString());
	} catch (NoSuchMethodException e) {
	    throw new RuntimeException("Host method " + methodName + " not found");
	}
    }

    public synchronized ObjectType construct(ScriptContext sc, ListType args)
	throws JavaScriptException {
	return (ObjectType)call(sc, args);
    }
}
