/*
 * A hidden form input built on InputObject with kind HIDDEN. It reports type "hidden", keeps its
 * value only in the tag's value attribute, and turns focus, blur and event registration into
 * no-ops.
 */
package com.sun.javascript;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;

public class HiddenObject   extends InputObject {
  private static final boolean debug = false;

  public HiddenObject(DocumentFormatter formatter, Formatter formatterForINPUT, DocItem tag, ObjectType parent){
    super(formatter, formatterForINPUT, tag, parent, FormComponentProxy.HIDDEN);
    }

  public void init(ObjectType  object){
    super.init(object);
    // The class name is set only when the superclass init has marked the object initialized.
    if(!object._initialized_) return;
    object._classname_ = "Hidden";
  }

  protected void proxyInit() { }

  protected ValueType   getType(){        return new StringType("hidden");        }
  /**
   * Without an attribute set, null is passed to Translator.translate.
   */
  protected ValueType   getValue(){       return Translator.translate((atts != null) ?
                                                atts.get("value") : null);        }
  /**
   * Stores v.toString() directly and returns null.
   */
  protected ValueType   putValue(ValueType v){
    if(atts != null) atts.put("value", v.toString());
    return null;
  }

  public ValueType blur(ScriptContext c, ListType a){     return UndefinedType.undefinedValue;                    }
  public ValueType focus(ScriptContext c, ListType a){    return UndefinedType.undefinedValue;                    }

  protected void registerFocus() { }
  protected void registerMouse() { }
  protected void registerKey() { }
}
