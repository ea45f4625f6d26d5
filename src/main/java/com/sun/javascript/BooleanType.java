/*
 * Script boolean primitive, whose value is fixed at construction because the private field has no
 * setter. It converts to the shared NumberType constants one and zero and to the strings "true"
 * and "false". translate returns a java.lang.Boolean. trueValue and falseValue are shared
 * instances, and toBooleanType returns a new copy rather than this.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

public class BooleanType extends PrimitiveType {
    static final boolean debug = false;
    static final BooleanType trueValue = new BooleanType(true);
    static final BooleanType falseValue = new BooleanType(false);
    private boolean value;
    private BooleanType() {
	this(false);
    }
    public BooleanType(boolean value) {
	this.value = value;
    }
    public String toString() {
	return String.valueOf(value);
    }
    public Object translate() {
	return new Boolean(value);
    }
    public boolean booleanValue() {
	return value;
    }
    public String typeName() {
	return "boolean";
    }
    public BooleanType toBooleanType() throws JavaScriptException
    {
	return new BooleanType(value);
    }
    public NumberType toNumberType() throws JavaScriptException
    {
	if (value) {
	    return NumberType.positiveOne;
	}
	return NumberType.positiveZero;
    }
    public StringType toStringType() throws JavaScriptException
    {
	if (value) {
	    return new StringType("true");
	}
	return new StringType("false");
    }
}
