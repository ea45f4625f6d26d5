package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Every value of this type converts to NaN for all numeric conversions, to false as a boolean and
 * to "undefined" as a string.
 */
public class UndefinedType extends PrimitiveType {
    public String typeName() {
        return "undefined";
    }

    /**
     * Undefined value (the variable exists, its value is undefined)
     */
    static final public UndefinedType undefinedValue = new UndefinedType(false);

    /**
     * Value of an undefined variable
     */
    static final public UndefinedType undefinedReference = new UndefinedType(true);

    /**
     * Undefined reference (otherwise this is an undefined value)
     */
    private boolean notFound;

    public UndefinedType(boolean notFound) {
	this.notFound = notFound;
    }

    /**
     * A value that is neither marker leaves notFound false.
     */
    public UndefinedType(Object value) {
	if (value == Context.getUndefinedValue()) {
	    notFound = false;
	} else if (value == Scriptable.NOT_FOUND) {
	    notFound = true;
	}
    }

    /**
     * Translate undefined value to its JavaScript representation
     * in order to use it within the JDK Javascript package.
     */
    public Object translate() {
	// An undefined value maps to the host undefined value; a reference becomes NOT_FOUND.
	if (!notFound) {
	    return Context.getUndefinedValue();
	} else {
	    return Scriptable.NOT_FOUND;
	}
    }

    public BooleanType toBooleanType() throws JavaScriptException {
	return BooleanType.falseValue;
    }

    public NumberType toNumberType() throws JavaScriptException {
	return NumberType.NaN;
    }

    public NumberType toIntegerNumberType() throws Exception {
	return NumberType.NaN;
    }

    public NumberType toInt32NumberType() throws Exception {
	return NumberType.NaN;
    }

    public NumberType toUint32NumberType() throws Exception {
	return NumberType.NaN;
    }

    public NumberType toUint16NumberType() throws Exception {
	return NumberType.NaN;
    }

    public StringType toStringType() throws JavaScriptException {
	return new StringType("undefined");
    }

    /**
     * No conversion possible
     */
    public ObjectType toObjectType() throws Exception  {
        // This always throws, because undefined has no object form.
        throw new Exception("runtime error: undefined values cannot be converted to Object values.");
    }

    public String toString() {
	return "undefined";
    }

    /**
     * Undefined compares equal to both undefined and null.
     */
    public BooleanType equals(UndefinedType v) throws Exception {
	return BooleanType.trueValue;
    }

    public BooleanType equals(NullType v) throws Exception {
	return BooleanType.trueValue;
    }

} // UndefinedType
