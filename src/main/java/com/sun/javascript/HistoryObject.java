/*
 * Exposes a document stack as a history object. back, forward and go are host methods that pass
 * straight to the stack. The declared read-only properties start as null, and get computes length
 * as the stack size plus one while every other key gives undefinedReference. destroy drops the
 * stack, after which these calls have no stack to use.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.doc.DocumentStack;

public class HistoryObject implements Init, Get {
  private static final boolean debug = false;

  private ObjectType  parent;
  private DocumentStack stack;

  public HistoryObject(DocumentStack stack, ObjectType parent){
    this.parent = parent;
    this.stack = stack;
    }

  public void init(ObjectType object){
    object._initialized_ = true;
    object.setParentScope(parent);
    object._init_ = this;
    object._get_ = this;
    object._classname_ = "History";
    try {
      object.declareHostMethod("back");
      object.declareHostMethod("forward");
      object.declareHostMethod("go");
      object.declare("current", NullType.nullValue, PropertyAttributes.ReadOnly);
      object.declare("length", NullType.nullValue, PropertyAttributes.ReadOnly);
      object.declare("next", NullType.nullValue, PropertyAttributes.ReadOnly);
      object.declare("previous", NullType.nullValue, PropertyAttributes.ReadOnly);
      }
    catch(JavaScriptException jse){ throw new RuntimeException("error in init: " + jse.getMessage()); }
    }

  public void destroy(ObjectType object){
    stack = null;
    }

  public ValueType get(ObjectType object, String key){
    ValueType result = UndefinedType.undefinedReference;
    if(key.equals("length"))
      { result = new NumberType(stack.getSize() + 1); }
    return result;
    }

  public ValueType back(ScriptContext c, ListType a){
      stack.back();
      return UndefinedType.undefinedValue;
      }
  public ValueType forward(ScriptContext c, ListType a){
      stack.forward();
      return UndefinedType.undefinedValue;
      }
  /**
   * With no argument it calls go(0). A NumberType argument is truncated toward zero, so -1.7
   * becomes -1. Any other value, including the string "2", is converted to a string and passed as
   * a URL.
   */
  public ValueType go(ScriptContext c, ListType a) throws JavaScriptException {
    if((a != null) && (a.size() > 0)){
      ValueType value = a.getValue(0);
      if(value instanceof NumberType){
        double steps = ((Number)value.toNumberType().translate()).doubleValue();
        stack.go((int)steps);
        }
      else {
        String url = value.toStringType().toString();
        stack.go(url);
        }
      }
    else stack.go(0);
    return UndefinedType.undefinedValue;
    }
  }
