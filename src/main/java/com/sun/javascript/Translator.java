/*
 * Converts Rhino runtime values into this package's ValueType wrappers. The general translate
 * checks in a fixed order: Rhino's undefined value, NOT_FOUND, null, an existing ObjectType, a
 * Function, String, Number and Boolean, and finally any other Scriptable or Java object. Java
 * objects that are not Scriptable are wrapped with NativeJavaObject.wrap in the target scope. The
 * String and Boolean overloads map null to NullType, while the Scriptable overload returns Java
 * null.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * Class that translates back and forth between various classes.
 * It returns various JavaScript Types instead of null pointers.
 */

public final class Translator
{
  private static final boolean debug = false;

  public static ValueType translate(Object value, Scriptable target) {
      // Undefined and NOT_FOUND map to different values, undefinedValue and undefinedReference;
      // SelectObject.get tests for undefinedReference to decide whether to try an option index.
      if (value == Context.getUndefinedValue())
           return UndefinedType.undefinedValue;
      else if (value == Scriptable.NOT_FOUND)
           return UndefinedType.undefinedReference;
      else if (value == null)
           return NullType.nullValue;
      else if (value instanceof ObjectType)
           return (ObjectType) value;
      else if (value instanceof Function)
           return new ObjectType((Function)value);
      else if (value instanceof String)
           return new StringType((String)value);
      else if (value instanceof Number)
           return new NumberType(((Number)value).doubleValue());
      else if (value instanceof Boolean)
           return new BooleanType(((Boolean)value));
      else {
           Scriptable s;
           if (value instanceof Scriptable)
               s = (Scriptable)value;
           else {
               // A wrap result that is not Scriptable cannot become an ObjectType, so it raises a
               // RuntimeException naming the value.
               Object ob = NativeJavaObject.wrap(target, value, null);
               if (!(ob instanceof Scriptable))
                   throw new RuntimeException("Unable to convert: "+value);
               s = (Scriptable) ob;
           }
           return new ObjectType(s);
      }
  }

  public static ObjectType translate(Scriptable type)
    {
      // Unlike the other overloads, null here comes back as Java null rather than NullType.
      if (type == null)
	return null;
      else if (type instanceof ObjectType)
	return ((ObjectType) type);
      else
	return new ObjectType(type);
    }

  /**
   * Return a PrimitiveType based on the String value.
   */

  public static ValueType translate(String value)
    {
      if (value == null)
	return NullType.nullValue;
      else
	return new StringType(value);
    }

  /**
   * Return a PrimitiveType based on the Boolean value.
   */

  public static ValueType translate(Boolean value)
    {
      if (value == null)
	return NullType.nullValue;
      else
	return new BooleanType(value);
    }
}
