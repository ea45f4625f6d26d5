package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

/**
 * A StringType is a primitive type that can only represent
 * character values.
 */

public final class StringType extends PrimitiveType {
  private String value;
  
  /**
   * Return the string value.
   */
  
  public String stringValue()
    {
      return value;
    }
  
  /**
   * Create an empty StringType.
   */
  
  public StringType()
    {
      value = "";
    }
  
  /**
   * Create a StringType.
   *
   * @see StringType#value
   */
  
  public StringType(String value)
    {
      this.value = value;
    }
  
  /**
   * Create a StringType.
   *
   * @see StringType#value
   */
  
  public StringType(StringBuffer value)
    {
      this.value = new String(value);
    }
  
  /**
   * Translate back to Java based on the StringType. Unlike most
   * <b>Types</b> and <b>ValueTypes</b> the Translation of the
   * StringType will always be <b>java.lang.String</b>.
   */
  
  public Object translate()
    {
      return value;
    }
  
  //
  // Type conversion.
  //
  
  public BooleanType toBooleanType() throws JavaScriptException
    {
      // Only the empty string is false; "0" and " " convert to true.
      if (value.length() == 0) return BooleanType.falseValue;
      return BooleanType.trueValue;
    }
  
  public NumberType toNumberType() throws JavaScriptException
    {
      // Numeric parsing is left to the NumberType string constructor.
      return new NumberType(value);
    }
  
  //
  // StringType
  //
  
  public StringType toStringType() throws JavaScriptException
    {
      // Returns a new wrapper around the same String rather than this.
      return new StringType(value);
    }
  
  //
  // Other functions
  //
  
  public static final StringType emptyValue = new StringType("");
  
  public ValueType call(ScriptContext ctxt, ListType args) throws JavaScriptException
    {
      // Calling a string value yields the undefined value rather than an error.
      return UndefinedType.undefinedValue;
    }
  
  public String toString()
    {
      return value;
    }
}
