package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.tags.AREA;

/**
 * Script-side links list. Each A or AREA with an href becomes a Link object at the next index, and
 * named ones are also reachable by their name.
 */
public class LinksObject implements Init, Put
{
    // Instance variables
    private DocumentFormatter formatter;
    private ObjectType parent;
    /**
     * The next free index, which is also the value of "length". It only grows, and only after a
     * successful add.
     */
    private int numberOfLinks;
    private ObjectType thisObject;

    // Constructor
    public LinksObject(DocumentFormatter formatter, ObjectType parent)
    {
      // Intialize instance variables
      this.formatter = formatter;
      this.parent = parent;
    }

    // This method constructs the object
    public void init(ObjectType thisObject)
    {
      // It is now initialized
      thisObject._initialized_ = true;

      // Methods to use for standard behaviour
      thisObject._init_ = this;
      // No get hook is set, so reads use the default property lookup.
      thisObject._classname_ = "links";

      // Store a reference to the instance
      this.thisObject = thisObject;

      // Set method to use for writing properties
      thisObject._put_ = this;

      // length starts at 0 and is redeclared on every add.
      try
      {
        // Initially there are no links in the list
        thisObject.declare("length", new NumberType(0.0));
      }
      // Should never happen!
      catch (JavaScriptException jse)
      {
        // init declares no checked exception, so a failure to declare length is rethrown
        // unchecked.
        throw new RuntimeException("[[[ LinksObject(): unable to set " +
                                   "length attribute: " + jse + " ]]]");
      }
    }

    // Add some links
    public void addLink(TagItem item)
    {
      // If this object is not initialized, the reinitialize it
      if (thisObject != null && thisObject._initialized_ == false)
        init(thisObject);

      // There is no HREF unless it is a link
      if ((item.getAttributes() == null) ||
          (item.getAttributes().get("href") == null))
        return;

      // This is a link so we need to create an instance of a link object
      // and add it to the list

      // Get the correct formatter
      Formatter correctFormatter =
         formatter.getCorrectFormatter(item.getIndex() << 12);

      // Construct the object of type LinkObject
      ObjectType result = new ObjectType(new LinkObject(formatter,
                                                        correctFormatter,
                                                        item,
                                                        parent));

      // Get NAME attributes if they exist
      String name = item.getAttributes().get("name");

      // Any failure below is printed and skipped. In that case numberOfLinks and length do not
      // advance, and the next link reuses the index.
      try
      {
        // If it has a name then put it to the parent scope
        if (name != null)
        {
          // A named link is defined in the parent scope and also stored on this list under that
          // name.
          parent.define(name, result);
          thisObject.put(name, result);
        }

        // Add the link to the correct place in the list
        thisObject.define(Integer.toString(numberOfLinks), result);
        // The index is stored both as the property "n" and through the numeric put, so both
        // lookups find the link.
        thisObject.put(numberOfLinks, thisObject, result);

        // We have one more item in the list
        numberOfLinks++;

        // Set the "length" field to be the number of links in the list
        thisObject.declare("length", new NumberType(numberOfLinks));
      }
      // Should not happen
      catch (JavaScriptException jse)
      {
        // The link is not added and length is unchanged.
        jse.printStackTrace();
      }
    }

    // Add some links
    public void addLink(AREA item)
    {
      // If this object is not initialized, the reinitialize it
      if (thisObject != null && thisObject._initialized_ == false)
        init(thisObject);

      // There is no HREF unless it is a link
      if ((item.getAttributes() == null) ||
          (item.getAttributes().get("href") == null))
        return;

      // This is a link so we need to create an instance of a link object
      // and add it to the list

      // Get the correct formatter
      Formatter correctFormatter =
        formatter.getCorrectFormatter(item.getIndex() << 12);

      // Construct the object of type LinkObject
      ObjectType result = new ObjectType(new LinkObject(formatter,
                                                        correctFormatter,
                                                        item,
                                                        parent));

      // Get NAME attributes if they exist
      String name = item.getAttributes().get("name");

      // Same steps as the TagItem overload. A failure leaves the count and length unchanged.
      try
      {
        // If it has a name then put it to the parent scope
        if (name != null)
        {
          // A named area is defined in the parent scope and also on this list.
          parent.define(name, result);
          thisObject.put(name, result);
        }

        // Add the link to the correct place in the list
        thisObject.define(Integer.toString(numberOfLinks), result);
        // Stored both under the string index and by numeric put.
        thisObject.put(numberOfLinks, thisObject, result);

        // We have one more item in the list
        numberOfLinks++;

        // Set the "length" field to be the number of links in the list
        thisObject.declare("length", new NumberType(numberOfLinks));
      }
      // Should not happen
      catch (JavaScriptException jse)
      {
        // The area is not added and the count is unchanged.
        jse.printStackTrace();
      }
    }

    /**
     * Only addLink changes length, through declare. A script write to length returns null, and any
     * other property returns the value as given.
     */
    public ValueType put(ObjectType o, String p, ValueType val)
    {
      // Trying to write back the "length" property
      if (p.equals("length"))
      // Ignore it since this does not change
      return null;
    else
      // Allow the write to continue normally
      return val;
    }

    // Allow the user to destroy the object
    public void destroy(ObjectType o)
    {
      // Nothing to be done for this at present
    }
}
