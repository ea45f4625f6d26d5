/*
 * Checks the engine's value types one conversion at a time: how numbers print, how strings read as
 * numbers, which values count as false, and how Translator maps Rhino's undefined, NOT_FOUND, Java
 * null and boxed Java values onto the engine's own values and back.
 */
package com.sun.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class TypesTest {
    @Test
    public void numbersPrintWholeValuesInIntRangeWithoutFraction() {
        assertEquals("42", new NumberType(42.0).toString());
        // Integer.MIN_VALUE is the low end of the int range, so it still prints as a whole number
        // without a fraction.
        assertEquals("-2147483648", new NumberType(Integer.MIN_VALUE).toString());
        assertEquals("3.0E9", new NumberType(3e9).toString()); // beyond int: Java's double form
        assertEquals("1.5", new NumberType(1.5).toString());
        assertEquals("NaN", new NumberType(Double.NaN).toString());
        assertEquals("-Infinity", new NumberType(Double.NEGATIVE_INFINITY).toString());
        assertEquals("NaN", NumberType.NaN.toString());
        assertEquals("0", NumberType.positiveZero.toString());
    }

    @Test
    public void stringsReadAsDecimalThenHexElseNaN() throws Exception {
        // " 1e3 " reads as decimal despite the surrounding spaces, giving 1000; "ff" is not
        // decimal, so the hex reading gives 255; "12px" fits neither and gives NaN.
        assertEquals(1000.0, new StringType(" 1e3 ").toNumberType().doubleValue(), 0);
        assertEquals(255.0, new StringType("ff").toNumberType().doubleValue(), 0);
        assertTrue(new StringType("12px").toNumberType().isNaN());
        assertTrue(new StringType("").toNumberType().isNaN());
    }

    @Test
    public void booleanConversions() throws Exception {
        assertFalse(new NumberType(0).toBooleanType().booleanValue());
        assertFalse(new NumberType(Double.NaN).toBooleanType().booleanValue());
        assertFalse(NumberType.NaN.toBooleanType().booleanValue());
        assertTrue(new NumberType(-0.5).toBooleanType().booleanValue());
        assertTrue(NumberType.negativeInfinity.toBooleanType().booleanValue());
        assertFalse(new StringType("").toBooleanType().booleanValue());
        // The non-empty string "0" is true, unlike the number 0 above.
        assertTrue(new StringType("0").toBooleanType().booleanValue());
        assertFalse(NullType.nullValue.toBooleanType().booleanValue());
        assertFalse(UndefinedType.undefinedValue.toBooleanType().booleanValue());
        assertEquals(1.0, new BooleanType(true).toNumberType().doubleValue(), 0);
    }

    @Test
    public void translatorKeepsUndefinedNotFoundAndNullApart() {
        // Rhino's undefined value and NOT_FOUND map to two different singletons, and each
        // translates back to its own source, so a missing property stays distinct from one holding
        // undefined.
        assertSame(UndefinedType.undefinedValue, Translator.translate(Context.getUndefinedValue(), null));
        assertSame(UndefinedType.undefinedReference, Translator.translate(Scriptable.NOT_FOUND, null));
        assertSame(Context.getUndefinedValue(), UndefinedType.undefinedValue.translate());
        assertSame(Scriptable.NOT_FOUND, UndefinedType.undefinedReference.translate());
        // A fresh UndefinedType(false) translates back like undefinedValue, to Rhino's undefined.
        assertSame(Context.getUndefinedValue(), new UndefinedType(false).translate());
        // Java null becomes NullType.nullValue, not one of the undefined values.
        assertSame(NullType.nullValue, Translator.translate((Object) null, null));
        // Boxed Java values become engine values that print as script values.
        assertEquals("7", Translator.translate(Integer.valueOf(7), null).toString());
        assertEquals("false", Translator.translate(Boolean.FALSE, null).toString());
    }
}
