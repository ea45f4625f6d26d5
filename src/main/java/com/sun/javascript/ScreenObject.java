package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Dimension;
import java.awt.Toolkit;

public class ScreenObject implements Init {
  private static final boolean debug = false;

  public ScreenObject() { }

  public void init(ObjectType thisObject) {
    // A static object. Every property is read-only and read once at init, so later screen or color
    // changes are not reflected.
    thisObject._initialized_ = true;
    thisObject._static_ = true;
    thisObject._classname_ = "Screen";
    thisObject._init_ = this;

    try {
      int type;

      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screen = toolkit.getScreenSize();


      // available height; the full screen height is reported
      type = PropertyAttributes.ReadOnly;
      thisObject.declare("availHeight", new NumberType(screen.height), type);

      // available width; the full screen width is reported
      type = PropertyAttributes.ReadOnly;
      thisObject.declare("availWidth", new NumberType(screen.width), type);

      // number of bits per pixel used for colors on the
      // destination canvas
      type = PropertyAttributes.ReadOnly;
      // colorDepth and pixelDepth both come from the default color model's pixel size, so they are
      // always equal.
      thisObject.declare("colorDepth", new NumberType(toolkit.getColorModel().getPixelSize()), type);

      // height of the entire screen
      type = PropertyAttributes.ReadOnly;
      thisObject.declare("height", new NumberType(screen.height), type);

      // number of bits per pixel used for colors on the
      // destination canvas
      type = PropertyAttributes.ReadOnly;
      thisObject.declare("pixelDepth", new NumberType(toolkit.getColorModel().getPixelSize()), type);


      // width of the entire screen
      type = PropertyAttributes.ReadOnly;
      thisObject.declare("width", new NumberType(screen.width), type);

    } catch (JavaScriptException ex) {

      // init cannot throw checked exceptions, so a failed declaration becomes unchecked.
      throw new RuntimeException(ex.toString());

    }
  }

  public void destroy(ObjectType thisObject) { }
}
