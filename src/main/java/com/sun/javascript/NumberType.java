package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/** NumberType represents all of the IEEE 64-bit floating-point
    values and is also used for values which are constrained to be
    integers.

    Note: the semantic state of a number consists of its single
    Java value and its tag. The actual value of value is arbitrary
    except when the tag marks a finite number. */

public class NumberType extends PrimitiveType
{
    private final static boolean debug = false;

    public   double value;

    public int intValue() { return (int) this.value; }

    public double doubleValue() { return this.value; }

    /** tag marks the kind of number: finite, signed zero, signed
	infinity or NaN. */

    protected byte tag;

    private final static byte finite_number_tag = 0x0;

    private final static byte positive_zero_tag = 0x1;

    private final static byte negative_zero_tag = 0x2;

    private final static byte positive_infinity_tag = 0x3;

    private final static byte negative_infinity_tag = 0x4;

    private final static byte nan_tag = 0x5;


    public final static NumberType positiveZero =
	new NumberType(positive_zero_tag);

    public final static NumberType negativeZero =
	new NumberType(negative_zero_tag);

    public final static NumberType positiveInfinity =
	new NumberType(positive_infinity_tag);

    public final static NumberType negativeInfinity =
	new NumberType(negative_infinity_tag);

    public final static NumberType NaN =
	new NumberType(nan_tag);

    public final static NumberType positiveOne =
	new NumberType( 1.0 );

    public final static NumberType negativeOne =
	new NumberType( -1.0 );


    public NumberType()
    {
	tag = finite_number_tag;
	value = 0;
    }

    /** building special NumberTypes */

    public NumberType(byte t)
    {
	tag = t;
	value = 0;
    }


    public NumberType(double d)
    {
	tag = finite_number_tag;
	value = d;
    }


    /** Parses a decimal number, falling back to hexadecimal and
	finally to NaN. */

    public NumberType(String s)
    {
	try {
	    value = (Double.valueOf(s)).doubleValue();
	    tag = Double.isNaN(value) ? nan_tag : finite_number_tag;
	}
	catch (NumberFormatException e1) {
	    try {
		// Only reached when the decimal parse fails. Digits are read as base 16 with no prefix, so
		// "ff" gives 255, while "10" has already parsed as decimal 10.
		value = Long.parseLong(s, 0x10);
		tag = finite_number_tag;
	    }
	    catch (NumberFormatException e2) {
		value = 0;
		tag = nan_tag;
	    }
	}
    }


    public Object translate()
    {
	switch(tag) {
	case
	    positive_infinity_tag:
	    return new Double(Double.POSITIVE_INFINITY);

	case
	    negative_infinity_tag:
	    return new Double(Double.NEGATIVE_INFINITY);

	case
	    nan_tag:
	    return new Double(Double.NaN);

	// Finite numbers and both zero tags land here. Zero tags always hold value 0, so they
	// translate to 0.0.
	default:
	    return new Double(value);
	}
    }


    public BooleanType toBooleanType()
	throws JavaScriptException
    {
	// The value as translate gives it, since the special tags hold 0.
	double d = ((Double) translate()).doubleValue();
	return
	    (d == 0 || Double.isNaN(d)) ? BooleanType.falseValue : BooleanType.trueValue;
    }


    public NumberType toNumberType()
	throws JavaScriptException
    {
	return this;
    }


    public NumberType toIntegerNumberType()
	throws Exception
    {
	throw new Error("unable to perform integer conversion on this "+
			"value.");
    }


    public NumberType toInt32NumberType()
	throws Exception
    {
	// The double-to-int conversion truncates toward zero and clamps to the int range: 3.9 gives 3,
	// -3.9 gives -3, 1e10 gives 2147483647, and a NaN value gives 0.
	return new NumberType(
		   (int) this.value);
    }


    public NumberType toUint32NumberType()
	throws Exception
    {
	throw new Error("unable to perform uint32 conversion on this "+
			"value.");
    }


    public NumberType toUint16NumberType()
	throws Exception
    {
	throw new Error("unable to perform uint16 conversion on this "+
			"value.");
    }


    public StringType toStringType()
	throws JavaScriptException
    {
	return new StringType(this.toString());
    }


    public ObjectType toObjectType()
	throws Exception
    {
	throw new Error("unable to perform object conversion on this "+
			"value.");
    }


    public String toString()
    {
	String s;

	switch(tag) {

	case finite_number_tag:
	    // coerce whole numbers such as 0.0 to 0, so the string
	    // doesn't carry a trailing fraction

	    if (this.value % 1 == 0
		&& this.value >= Integer.MIN_VALUE
		&& this.value <= Integer.MAX_VALUE)
		s = Integer.toString((int) value);
	    else
		s = Double.toString(value);
		break;

	case positive_zero_tag:
	    s = "0";
	    break;

	case negative_zero_tag:
	    s = "-0";
	    break;

	case positive_infinity_tag:
	    s = "Infinity";
	    break;

	case negative_infinity_tag:
	    s = "-Infinity";
	    break;

	case nan_tag:
	    s = "NaN";
	    break;

	// Any tag outside the six known ones prints as NaN.
	default:
	    s = "NaN";
	}

	return s;
    }



    /** JSType functions
     */

    public String typeName()
    {
	return "number";
    }


    public boolean isNaN()
    {
	return tag == nan_tag;
    }


    public NumberType increment()
    {
	// Mutates this object and leaves the tag unchanged. Calling it on a shared constant such as
	// positiveOne changes that constant for every holder.
	this.value += 1;
	return this;
    }
}
