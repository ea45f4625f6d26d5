package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
 * This interface can be used to wrap a Javascript value so it can be used within
 * the standard Java Object model.
 */
public interface ValueType extends Type, Call {

    /**
     * Return primitive type after removing all references
     */
    public ValueType getValue() throws Exception;

    /**
     * Translate value to its JavaScript representation
     * to be used within the JDK JavaScript package.
     */
    public Object translate();

    /**
     * These conversions return the primitive wrapper types and may throw when a value cannot be
     * converted.
     */
    public BooleanType toBooleanType() throws JavaScriptException;

    public NumberType toNumberType() throws JavaScriptException;

    public StringType toStringType() throws JavaScriptException;

} // ValueType
