package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
 * A primitive type.
 */
public class NullType extends PrimitiveType {

    /**
     * An instance to represent the primitive null type.
     */
    public static final NullType nullValue = new NullType();

    /** Return a String representation of the data. */
    public String toString() {
	return "null";
    }

    /** Convert the type to an Object type. */
    public Object translate() {
	return null;
    }

    /** Convert to a boolean primitive type. */
    public BooleanType toBooleanType() throws JavaScriptException {
	return BooleanType.falseValue;
    }

    /** Convert to a number primitive type. */
    public NumberType toNumberType() throws JavaScriptException {
	return NumberType.positiveZero;
    }

    /** Convert to a String primitive type. */
    public StringType toStringType() throws JavaScriptException {
	return new StringType("null");
    }
}
