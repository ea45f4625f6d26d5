package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.lang.ref.SoftReference;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentPanel;

/**
 * Used to delegate operations to the currently installed window.
 * Objects of this class are used within the top-level namespace
 * for code running in document panels.
 */
public class WindowProxyObject implements Init, Get, Put {

    /**
     * Reference to the browser bean containing the code.
     */
    private HotJavaBrowserBeanRef beanRef;

    /**
     * The bean is held only through a Ref, so every lookup must allow for get() returning null.
     */
    public WindowProxyObject(HotJavaBrowserBean bean) {
	beanRef = new HotJavaBrowserBeanRef(bean);
    }

    /**
     * Initialize this objects private variables and set the
     * function pointers in the ObjectType parameter.
     */
    public void init(ObjectType obj) {
	// Installing this object as the init, get and put hooks routes every property access on obj to
	// whichever window is current.
	obj._init_ = this;
	obj._get_ = this;
	obj._put_ = this;
	obj._classname_ = "Window";
	obj._initialized_ = true;
    }

    /**
     * Dereference private variables.
     */
    public void destroy(ObjectType obj) {
	// After this call beanRef is null, so get and put must not be called again.
	beanRef = null;
	obj._init_ = null;
	obj._get_ = null;
	obj._put_ = null;
    }

    private ObjectType getCurrentWindowObject() {
	DocumentPanel panel = (HotJavaBrowserBean) beanRef.get();
	if (panel == null) {
	    return null;
	}
	DocumentFormatter df = panel.getFormatter();
	if (df == null) {
	    return null;
	}
	return WindowObject.lookupWindowObject(df);
    }

    /**
     * Get the property from the current window. Without a window,
     * "closed" is true and everything else is an undefined reference.
     */
    public ValueType get(ObjectType obj, String key) throws JavaScriptException {
	// This defaults to an undefined reference, so a missing window reads like an unset variable.
	ValueType v = UndefinedType.undefinedReference;
	ObjectType window = getCurrentWindowObject();
	if (window == null) {
	    if ("closed".equals(key)) {
		v = BooleanType.trueValue;
	    }
	} else {
	    v = window.get(key);
	}
	return v;
    }

    /**
     * Set the property on the current window, if there is one.
     */
    public ValueType put(ObjectType obj, String key, ValueType value) throws JavaScriptException {
	ObjectType window = getCurrentWindowObject();
	if (window != null) {
	    window.put(key, value);
	}
	// A write made without a current window is silently dropped, and null is always returned.
	return null;
    }

    static class HotJavaBrowserBeanRef extends SoftReference {
	public HotJavaBrowserBeanRef(HotJavaBrowserBean frame) {
	    super(frame);
	}
	/**
	 * A flushed bean cannot be rebuilt, so the proxy then behaves as a closed window.
	 */
	public Object reconstitute() {
	    return null;
	}
    };

} // WindowProxyObject
