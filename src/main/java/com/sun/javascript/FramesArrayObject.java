/*
 * Fills a window's frames array when it is initialized. It walks the frameset panel tree depth
 * first, puts each frame's window object at the next index and, if the frame is named, defines
 * that name on both the array and the parent window. Names stored from the previous pass that are
 * not found again are deleted from the parent window, and the new name list replaces the stored
 * one. The formatter is cleared when init finishes, so only the first init sees it.
 */
package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.tags.FramePanel;
import sunw.hotjava.tags.FrameSetPanel;

class FramesArrayObject implements Init {
  private static boolean  debug = false;
  
  private ObjectType      parent;
  private Formatter       formatter;
  private int             foundFrames;
  private int             missingFrames;
  /**
   * Stays null until the first named frame is found, which is why the cleanup below checks for
   * null.
   */
  private Vector		newFrameList;
  
    public FramesArrayObject(ObjectType parent, Formatter formatter){
        this.parent = parent;
    this.formatter = formatter;
    }

    public void init(ObjectType
  object){
    object._initialized_ = true;
    object._classname_ = "FramesArray";
    
    try {
      // collect the current frames
      if(formatter.hasFrameSetPanel())
        iterateFrames(object, formatter.getFrameSetPanel().getFrameList());
    
      if(debug)
        Debugger.trace(foundFrames + " frames found, " + missingFrames + " frames missing.");

      // delete outmoded frames
      WindowObject windowObject = (WindowObject) parent._init_;
      // The parent must be a window whose init hook is a WindowObject, since its frameList holds
      // the previous pass's names.
      Vector oldFrameList = windowObject.frameList;
      // If no named frame is found now, newFrameList stays null, every old name is deleted, and
      // the stored list becomes null.
      if(oldFrameList != null){
        Enumeration e = oldFrameList.elements();
        while(e.hasMoreElements()){
          String name = (String) e.nextElement();
          boolean noLongerExists = (newFrameList == null) || !newFrameList.contains(name);
          if(noLongerExists)
			parent.delete(name);
        }
  }
      windowObject.frameList = newFrameList;
      
      // Thrown after the name list is replaced but before length is declared; it is not caught
      // here, and the finally block still clears the formatter.
      if(missingFrames > 0)
        throw new IllegalStateException(missingFrames + " missing from this document");
    
      // The array's length is read-only, and the parent window gets the same count.
      object.declare("length", new NumberType(foundFrames), PropertyAttributes.ReadOnly);
      parent.declare("length", new NumberType(foundFrames));
    }
    catch(JavaScriptException e){
          throw new RuntimeException(e.toString());
        }
    finally {
      // nullify formatter pointer
      formatter = null;
    }

}

  public void destroy(ObjectType object){
  formatter = null;
  }

  /**
   * Nested framesets are walked in place, so [frameset[A,B], C] gives A at 0, B at 1 and C at 2. A
   * frame with no formatter or no window object is counted as missing and gets no index.
   */
  private void iterateFrames(ObjectType object, Component[] children) throws JavaScriptException, IllegalStateException {
  for(int index = 0;  index < children.length;  index++){
    if(children[index] instanceof sunw.hotjava.tags.FrameSetPanel){
      FrameSetPanel fsp = (FrameSetPanel)children[index];
      iterateFrames(object, fsp.getFrameList());
      }
    else if(children[index] instanceof sunw.hotjava.tags.FramePanel){
    	FramePanel fp = (FramePanel)children[index];
    	String varname = fp.getName();
    	DocumentFormatter df = fp.getFormatter();
    	ObjectType frameWindow = null;
    	if(df != null)
	  frameWindow = WindowObject.lookupWindowObject(df);
      	if(frameWindow == null)
	  missingFrames++;
	else {	
	  if(varname != null){
	  	if(debug) Debugger.trace("FramesArrayObject: adding frame "+varname);
	  	object.define(varname, frameWindow);
	  	parent.define(varname, frameWindow);
	  	if(newFrameList == null)
		  newFrameList = new Vector();
	  	newFrameList.addElement(varname);
    	  	}
   	  	if(debug) Debugger.trace("FramesArrayObject: adding frame["+foundFrames+"]");
    	  	// Unnamed frames still receive an index, so the index count can exceed the number of
    	  	// names.
    	  	object.put(foundFrames++, object, frameWindow);
      	  }
      	}
    }
  }
}
