package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import sunw.hotjava.bean.HotJavaBrowserBean;

/**
 * Representation of an Event for the Netscape JavaScript API.
 */
public class EventObject  implements Init {

  private final static boolean debug = false;

  // the object the event was sent to and the kind of event
  public ValueType target;
  /**
   * Stays null for event IDs that no constructor maps to a name.
   */
  public String type;

  // the mouse button (1, 2 or 3) or the typed key character
  public int which;
  public String [] data;

  public int layerX;
  public int layerY;
  public int pageX;
  public int pageY;
  public int screenX;
  public int screenY;

  // modifiers is a bitfield that codes which modifier keys were pressed
  public int modifiers;

  // size of the window or frame for load and resize events
  public int width;
  public int height;

  private ValueType returnValue;

  public EventObject (ValueType target, String type) {
    this.target = target;
    this.type = type;
  }

  public EventObject (ValueType target, String type, int layerX, int layerY, int pageX, int pageY, int screenX, int screenY, int which, int modifiers) {
    this.target = target;
    this.type = type;
    this.layerX = layerX;
    this.layerY = layerY;
    this.pageX = pageX;
    this.pageY = pageY;
    this.screenX = screenX;
    this.screenY = screenY;
    this.which = which;
    this.modifiers = modifiers;
  }

  public EventObject (ValueType target, String type, String[] data, int modifiers, int screenX, int screenY) {
    this.target = target;
    this.type = type;
    this.data = data;
    this.modifiers = modifiers;
    this.screenX = screenX;
    this.screenY = screenY;
  }

  /**
   * For load and resize, x and y are the width and height. For move they are screen coordinates.
   * Any other kind throws.
   */
  public EventObject(ValueType target, String kindString, int x, int y) throws Exception {
    this(target, kindString);
    if (kindString.equals("load") || kindString.equals("resize")) {
      width = x;
      height = y;
    } else if (kindString.equals("move")) {
      screenX = x;
      screenY = y;
    } else {
      throw new Exception("Inconsistent parameters in event object constructor");
    }
  }

  public EventObject(ValueType target, String type, int layerX, int layerY, int pageX, int pageY, int screenX, int screenY) {
    this.target = target;
    this.type = type;
    this.layerX = layerX;
    this.layerY = layerY;
    this.pageX = pageX;
    this.pageY = pageY;
    this.screenX = screenX;
    this.screenY = screenY;
  }

  public EventObject(MouseEvent me, ValueType target) {
    this.target = target;

    switch (me.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        this.type = "mousedown";
        break;
      case MouseEvent.MOUSE_RELEASED:
        this.type = "mouseup";
        break;
      case MouseEvent.MOUSE_ENTERED:
        this.type = "mouseover";
        break;
      case MouseEvent.MOUSE_EXITED:
        this.type = "mouseout";
        break;
      default: // other mouse events get no type
        break;
    }

    modifiers = me.getModifiers();
    // Buttons are checked in the order 1, 2, 3 and the first match wins. which stays 0 when no
    // button mask is set.
    if ((modifiers & InputEvent.BUTTON1_MASK) > 0) {
      which = 1;
    } else if ((modifiers & InputEvent.BUTTON2_MASK) > 0) {
      which = 2;
    } else if ((modifiers & InputEvent.BUTTON3_MASK) > 0) {
      which = 3;
    }

    // Leave the positions unset if they can't be computed.
    try {
      // The cast, and getLocationOnScreen on a component that is not showing, can throw. Both are
      // runtime exceptions, caught below.
      Component comp = (Component)me.getSource();
      Point onScreen = comp.getLocationOnScreen(); // relative to screen

      // Screen position is the component's screen origin plus the event offset. A component at
      // (100,50) clicked at (5,7) gives (105,57).
      screenX = onScreen.x + me.getX();
      screenY = onScreen.y + me.getY();

      Point pageOffset = getPageOffset(comp);
      layerX = pageOffset.x + me.getX();
      // Layer and page coordinates always get the same value here.
      pageX = layerX;
      layerY = pageOffset.y + me.getY();
      pageY = layerY;
    } catch (RuntimeException e) {
      // ignore in this event
    }

  }

  /**
   * modifiers stays 0 for key events.
   */
  public EventObject(KeyEvent evt, ValueType target) {
    this.target = target;
    switch (evt.getID()) {
      case KeyEvent.KEY_TYPED:
        this.type = "keypress";
        break;
      case KeyEvent.KEY_PRESSED:
        this.type = "keydown";
        break;
      case KeyEvent.KEY_RELEASED:
        this.type = "keyup";
        break;
      default:
        break;
    }

    // TODO: figure out what to do with modifiers
    evt.getModifiers();
    // Use which to store the unicode character
    which =  evt.getKeyChar();
  }

  /**
   * Declares the event's properties on the given object.
   * @param thisObject the object to load with the event's properties
   */

  public void init (ObjectType thisObject) {

    // Every property is declared from the fields as captured at construction. Fields the
    // constructor did not set are declared as 0; data only when there are URLs.
    thisObject._initialized_ = true;
    thisObject._classname_ = "Event";
    try {
      thisObject.declare("height", new NumberType(height));
      thisObject.declare("layerX", new NumberType(layerX));
      thisObject.declare("layerY", new NumberType(layerY));
      thisObject.declare("modifiers", new NumberType(modifiers));
      thisObject.declare("pageX", new NumberType(pageX));
      thisObject.declare("pageY", new NumberType(pageY));
      thisObject.declare("screenX", new NumberType(screenX));
      thisObject.declare("screenY", new NumberType(screenY));
      thisObject.declare("target", target);
      thisObject.declare("type", new StringType(type));
      thisObject.declare("which", new NumberType(which));
      thisObject.declare("width", new NumberType(width));
      if (data != null) {
        ObjectType urls = new ObjectType(new ArrayObject());
        for (int i = 0; i < data.length; i++) {
          urls.put(i, urls, data[i]);
        }
        thisObject.declare("data", urls);
      }

    } catch (JavaScriptException jse) {
      // init() declares no checked exception, so the failure is rethrown unchecked.
      throw new RuntimeException(jse.toString());
    }

  }

  public void destroy(ObjectType origin) {
  }

  /**
   * Null until setReturnValue is called.
   */
  public ValueType getReturnValue() {
    return returnValue;
  }

  public void setReturnValue(ValueType returnValue) {
    this.returnValue = returnValue;
  }

  /**
   * Return the page offset of the passed-in component relative to the
   * HotJavaBrowserBean.
   */
  private Point getPageOffset(Component c) {
    // get the location of the HotJavaBrowserBean
    Point weLocAbs = HotJavaBrowserBean.getContainingHotJavaBrowserBean(c.getParent()).getLocationOnScreen();

    // This isn't relative to page
    Point thisLocAbs = c.getLocationOnScreen();

    // Makes the point relative to the browser bean. A component at (300,200) inside a bean at
    // (100,80) gives (200,120).
    thisLocAbs.translate(-weLocAbs.x, -weLocAbs.y);

    return thisLocAbs;
  }

} // class EventObject
