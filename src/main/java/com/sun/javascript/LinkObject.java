package com.sun.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

import java.net.MalformedURLException;
import java.net.URL;

import sunw.hotjava.doc.DocItem;
import sunw.hotjava.doc.DocumentEvent;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentListener;
import sunw.hotjava.doc.Formatter;
import sunw.hotjava.doc.TagItem;
import sunw.hotjava.doc.TextItem;
import sunw.hotjava.tags.A;
import sunw.hotjava.tags.AREA;
import sunw.html.Attributes;

/**
 * Script-side Link object for one A or AREA tag. It reads URL parts from the tag's href, writes
 * changed parts back to the tag, and turns document mouse events into the registered on* handlers.
 */
public class LinkObject implements Init, Get, Put, DocumentListener
{
    // Define whether the link object should write out warnings to the
    // Java console
    private final static boolean debug = false;

    // Instances Variables
    private DocumentFormatter formatter;
    /**
     * Starts as the formatter chosen by LinksObject and may be replaced in
     * registerDocumentEventListener when the item's own formatter differs from the document
     * formatter.
     */
    private Formatter panelFormatter;
    private TagItem item;
    private ObjectType parent;
    private ObjectType thisObject;
    /**
     * True from the move that enters this item until the move that leaves it, so mouseover and
     * mouseout fire once per entry and exit.
     */
    private boolean mouseWasLastInMe = false;

    // Valid event handlers
    final private static String[] possibleHandlers =
    {
        "onclick", "ondblclick", "onmousedown", "onmouseout", "onmouseover",
        "onmouseup", "onkeydown", "onkeypress", "onkeyup"
    };

    // Last link that got a mouse over event
    private static LinkObject lastLinkMouseWasIn = null;

    // Indices of the event handlers to registering listeners against
    final private static int ONCLICK = 0;
    /**
     * These indices, starting with ONCLICK at 0, must follow the order of possibleHandlers,
     * because put() and documentChanged() index registeredHandlers with them.
     */
    final private static int ONDBLCLICK = 1;
    final private static int ONMOUSEDOWN = 2;
    final private static int ONMOUSEOUT = 3;
    final private static int ONMOUSEOVER = 4;
    final private static int ONMOUSEUP = 5;
    /**
     * The key handlers must stay last, since put() treats every index at or above
     * KEY_LISTENER_INDEX as a key handler.
     */
    final private static int ONKEYDOWN = 6;
    final private static int ONKEYPRESS = 7;
    final private static int ONKEYUP = 8;

    // Index of the first key listener
    final private static int KEY_LISTENER_INDEX = ONKEYDOWN;

    // Map of registered event handlers
    final private boolean[] registeredHandlers =
                                    new boolean[possibleHandlers.length];

    // Record which listeners are registered
    private boolean topDocListenerRegistered = false;
    /**
     * Becomes true only when the item's formatter differs from the document formatter, so destroy
     * removes only listeners that were added.
     */
    private boolean panelDocListenerRegistered = false;

    // Do we print out informational messages while writing this?
    final private static boolean debugMouseEvents = false;

    // Result of the last onmouseover handler; when true mouse events are cancelled
    private boolean handlerReturnValue = false;

    // Static constants for referring to the link fields
    final private static int HASH   = 0;
    /**
     * Selectors for makeURLSubstitution. Only their distinct values matter, and put() uses -1 to
     * mean that no URL part is being set.
     */
    final private static int HOSTNAME = 1;
    final private static int HOST = 2;
    final private static int HREF = 3;
    final private static int PATHNAME = 4;
    final private static int PORT = 5;
    final private static int PROTOCOL = 6;
    final private static int SEARCH = 7;

    // Constructor
    public LinkObject(DocumentFormatter formatter,
                      Formatter panelFormatter,
                      TagItem item,
                      ObjectType parent)
    {
      // Indicate nothing is registered yet
      for (int i = 0; i < registeredHandlers.length; i++)
        registeredHandlers[i] = false;

      // Default to no listeners registered
      topDocListenerRegistered = false;
      // These repeat the field initialisers, so a new object starts with no listeners and no
      // cancelling.
      panelDocListenerRegistered = false;

      // Default to NOT handling all events
      handlerReturnValue = false;

      // Set instance variables
      this.formatter = formatter;
      this.panelFormatter = panelFormatter;
      this.item = item;
      this.parent = parent;
    }

    // Initialize this Object
    public void init(ObjectType thisObject)
    {
      // Mark the object as initialized
      thisObject._initialized_ = true;

      // Store a reference to the instance
      this.thisObject = thisObject;

      // Set properties of the object
      thisObject.setParentScope(parent);
      // This object serves as the init, get and put hook, so every property read and write on the
      // script object comes through here.
      thisObject._init_ = this;
      thisObject._get_ = this;
      thisObject._put_ = this;
      thisObject._classname_ = "Link";

      // Add any necessary host methods
      thisObject.declareHostMethod("handleEvent");

      // Extract the attributes of link
      Attributes attrs = item.getAttributes();

      // Was the attributes null?
      if (attrs != null)
      {
        // Each on* attribute present is compiled into a function with one parameter named "event"
        // and defined under the lowercase handler name. Absent attributes are skipped.
        Object handlerValue = null;

        // Loop over all possible event handlers
        for (int i = 0; i < possibleHandlers.length; i++)
        {
          // Try to get the attribute
          handlerValue = attrs.get(possibleHandlers[i]);

          // Was the attribute successfully retrieved?
          if (handlerValue != null)
          {
            // init declares no checked exception, so a compile failure of handler text is rethrown
            // unchecked.
            try
            {
              // Retrieve the security support
              SecuritySupport support =
                (SecuritySupport) formatter.getSecuritySupport();

              // Set the correct event handler
              thisObject.define(possibleHandlers[i],
                                new ObjectType(
                                new FunctionObject(thisObject,
                                                   possibleHandlers[i],
                                                   "event",
                                                   (String)handlerValue,
                                                   support)));
            }
            // Are we here because of a JavaScript exception?
            catch (JavaScriptException jse)
            {
              // Should not happen!
              throw new RuntimeException(jse.toString());
            }
          }
        }
      }
    }

    // Allow the user to destroy the object
    public void destroy(ObjectType o)
    {
      // Get rid of the DocumentListeners that were registered
      if (topDocListenerRegistered)
      {
        formatter.getTopFormatter().
         removeDocumentListener(this);
        // The flags are cleared so a repeated destroy does not remove the listener a second time.
        topDocListenerRegistered = false;
      }

      // This flag is set only when a separate panel formatter was found, so panelFormatter is the
      // one that holds this listener.
      if (panelDocListenerRegistered)
      {
        panelFormatter.removeDocumentListener(this);
        panelDocListenerRegistered = false;
      }

      // Reset the last link the mouse was in on the null if it was me
      if (lastLinkMouseWasIn == this)
        lastLinkMouseWasIn = null;

      // Set the internal fields to null so they will be garbage collected
      this.formatter = null;
      // After this the item is null, so any further get or put through this object would fail.
      // That is why the hooks below are detached.
      this.panelFormatter = null;
      this.item = null;

      // Set the get and put fields to null so that lookups will fail fast
      o._get_ = null;
      o._put_ = null;
    }

    // Allow the user to get fields of object
    public ValueType get(ObjectType o, String p) throws JavaScriptException
    {
      // This is the ValueType that we will return
      PrimitiveType val = UndefinedType.undefinedReference;

      // To store the URL
      URL baseURL = null;
      // Stays "" when the tag has no attributes, and an empty href then resolves to the document's
      // base URL.
      String content = "";

      // Set only when an href without a colon was resolved against the base URL.
      boolean isAnchor = false;

      // Retrieve the attributes of the object
      Attributes attributes = item.getAttributes();

      // Was the attribute list null?
      if (attributes != null)
        content = attributes.get("href");

      // Is there a colon in it i.e. is it a protocol spec?
      if (content.indexOf(':') >= 0)
      {
        // Try to make it an URL
        try
        {
          // Try to create an URL out of it
          baseURL = new URL(content);
        }
        // Cannot be made into an URL
        catch (MalformedURLException mue)
        {
          // Try to make it one with the base URL prepended
          try
          {
            // A colon does not make the href absolute. For example "page.html?t=1:2" fails as a
            // URL and is resolved against the base instead. If both attempts fail, baseURL stays
            // null and the raw text is used below.
            baseURL = new URL(formatter.getDocument().getBaseURL(), content);
          }
          // Cannot be made into an URL
          catch (MalformedURLException mue2)
          {
          }
        }
      }
      else
      {
        // Try to make it into an URL with the base URL prepended
        try
        {
          // With no colon the href is relative, for example "#top" or "sub/page.html".
          baseURL = new URL(formatter.getDocument().getBaseURL(), content);
          isAnchor = true;
        }
        // Cannot be made into an URL
        catch (MalformedURLException mue)
        {
        }
      }

      // What field did they ask for?
      if (p.equals("hash"))
      {
        // Could the content be made into an URL?
        if (baseURL != null)
        {
          // Get the #anchor from the URL
          String ref = baseURL.getRef();

          // Is there a ref?
          if (ref != null)
          {
            // Remove any ?query following the #anchor
            if (ref.indexOf('?') > 0)
              ref = ref.substring(0, ref.indexOf('?'));

            // And turn it into the return String
            val = new StringType("#" + ref);
          }
          else
            val = StringType.emptyValue;
        }
        else
        {
          // Return containing a #
          if (content.indexOf('#') >= 0)
            val = new StringType(content.substring(content.indexOf('#')));
          else
            val = StringType.emptyValue;
        }
      }
      else if (p.equals("host"))
      {
        // Was base URL null?
        if (baseURL != null)
        {
          // If there is a port use it with colon attached
          String ref;
          // The port is included only when it is explicit. getPort() returns -1 otherwise, so
          // "h:8080" keeps ":8080" and "h" stays bare.
          ref = baseURL.getPort() != -1 ?
                 baseURL.getHost() + ":" + baseURL.getPort() :
                 baseURL.getHost();

          // A host of "" is returned as an empty string, not as undefined.
          val = new StringType(ref);
        }
        else
        {
          val = StringType.emptyValue;
        }
      }
      else if (p.equals("hostname"))
      {
        // Unlike host, hostname never carries the port.
        val = baseURL != null
               ? new StringType(baseURL.getHost())
               : StringType.emptyValue;
      }
      else if (p.equals("href"))
      {
        // Falls back to the raw attribute text when no URL could be built.
        val = new StringType(baseURL != null
                              ? baseURL.toString()
                              : content);
      }
      else if (p.equals("pathname"))
      {
        // Was base URL null?
        if (baseURL != null)
        {
          // Get the file from it
          String ref = baseURL.getFile();

          // Remove the ?query part if necessary
          if (ref.indexOf('?') >= 0)
            ref = ref.substring(0, ref.indexOf('?'));

          // And return it
          val = new StringType(ref);
        }
        else
        {
          if (isAnchor)
            val = new StringType(content);
          else
            val = StringType.emptyValue;
        }
      }
      else if (p.equals("port"))
      {
        // Cannot be null and not have -1 as port
        if (baseURL != null && baseURL.getPort() != -1)
          val = new StringType(String.valueOf(baseURL.getPort()));
        else
          val = StringType.emptyValue;
      }
      else if (p.equals("protocol"))
      {
        // Was base URL not null?
        if (baseURL != null)
          val = new StringType(baseURL.getProtocol() + ":");
        else
        {
          // Not an anchor reference
          if (!isAnchor)
          {
            // Get the protocol
            String ref = content.substring(0, content.indexOf(':'));

            // And return it
            val = new StringType(ref);
          }
          else
            val = StringType.emptyValue;
        }
      }
      else if (p.equals("search"))
      {
        // Cannot be null
        if (baseURL != null)
        {
          // Get the URL
          String file = baseURL.toString();

          // Is there a ?query part?
          if (file.indexOf('?') >= 0)
          {
            // Extract the ?query part
            String query = file.substring(file.indexOf('?'));

            // Truncate #ref portion
            if (query.indexOf('#') >= 0)
              query = query.substring(0, query.indexOf('#'));

            // The query is cut from the whole URL string. "?q=1#x" gives "?q=1", and a query
            // placed after the ref, as in "#x?q=1", also gives "?q=1".
            val = new StringType(query);
          }
          else
            val = StringType.emptyValue;
        }
        else
        {
          // Search for ? character
          if (content.indexOf('?') >= 0)
          {
            // Extract the ?query part
            String query = content.substring(content.indexOf('?'));

            // Truncate #ref portion
            if (query.indexOf('#') >= 0)
              query = query.substring(0, query.indexOf('#'));

            // Same extraction on the raw href when it could not be made into a URL.
            val = new StringType(query);
          }
          else
            val = StringType.emptyValue;
        }
      }
      else if (p.equals("target"))
      {
        // Get the target value
        String ref = null;

        // target is read from the tag attribute, not from the URL, and is "" when absent.
        if (attributes != null)
          ref = attributes.get("target");

        // If it was found use it
        if (ref != null)
          val = new StringType(ref);
        else
          val = StringType.emptyValue;
      }
      else if (p.equals("text"))
      {
        // Does it implement the correct class?
        if (item instanceof A)
        {
          // Get the index
          int index = ((A)item).getIndex();

          // Get the DocItem following the A
          DocItem di = formatter.getDocument().items[index + 1];

          // Check that the correct type of DocItem is there
          if (di instanceof TextItem)
            val = new StringType(((TextItem)di).getText());
          else
            // Cannot be found
            val = StringType.emptyValue;
        }
        // Not an A so we cannot find the text marked by these tags
        else
          val = StringType.emptyValue;
      }
      // Return the value that was retrieved
      return val;
    }

    // Allow the user to set a field of the object
    public ValueType put(ObjectType o, String p, ValueType val)
                                                  throws JavaScriptException
    {
      // Set the event handler fields if applicable
      for (int i = 0; i < possibleHandlers.length; i++)
      {
        // Does it have this name?
        if (p.equals(possibleHandlers[i]))
        {
          // Indicate that we have registered this in the table
          // registered
          registeredHandlers[i] = true;

          // Is it a key event or other event?
          if (i >= KEY_LISTENER_INDEX)
            // Register key listener
            registerKeyListener();
          else
            // Register document event listener
            registerDocumentEventListener();
        }
      }

      // Retrieve the attributes of the TagItem
      Attributes attributes = null;

      // Create a String to get the HREF
      String content = "";

      // Get attributes
      attributes = item.getAttributes();

      // put resolves the href like get does, but on failure it falls back to the document base
      // URL, so a URL part can still be substituted into something.
      if (attributes != null)
        content = attributes.get("href");

      // Holds the URL that the assigned part is merged into.
      URL baseURL = null;

      // Is there a colon in it i.e. is it a protocol spec?
      if (content.indexOf(':') >= 0)
      {
        // Try to make it an URL
        try
        {
          // Try to create an URL out of it
          baseURL = new URL(content);
        }
        // Cannot be made into an URL
        catch (MalformedURLException mue)
        {
          // Try to make it one with the base URL prepended
          try
          {
            baseURL = new URL(formatter.getDocument().getBaseURL(), content);
          }
          // Cannot be made into an URL
          catch (MalformedURLException mue2)
          {
            // Ensure it is set to something
            baseURL = formatter.getDocument().getBaseURL();
          }
        }
      }
      else
      {
        // Try to make it into an URL with the base URL prepended
        try
        {
          baseURL = new URL(formatter.getDocument().getBaseURL(), content);
        }
        // Cannot be made into an URL
        catch (MalformedURLException mue)
        {
          // Ensure it is set to something
          baseURL = formatter.getDocument().getBaseURL();
        }
      }

      // Which part of the URL is being set
      int set = -1;

      // What field did they ask for?
      if (p.equals("hash"))
      {
        // Only URL parts set this selector. target and the handler names leave it at -1, so no URL
        // is rebuilt for them.
        set = HASH;
      }
      else if (p.equals("host"))
      {
        set = HOST;
      }
      else if (p.equals("hostname"))
      {
        set = HOSTNAME;
      }
      else if (p.equals("href"))
      {
        set = HREF;
      }
      else if (p.equals("pathname"))
      {
        set = PATHNAME;
      }
      else if (p.equals("port"))
      {
        set = PORT;
      }
      else if (p.equals("protocol"))
      {
        set = PROTOCOL;
      }
      else if (p.equals("search"))
      {
        set = SEARCH;
      }
      else if (p.equals("target"))
      {
        // Set the target in the TagItem
        if (attributes != null)
          attributes.put("target", val.toStringType().toString());
      }

      // Did we set any value we need to substitute
      if (set != -1)
      {
        // For A the rebuilt URL goes through setURL, and for AREA the href attribute is rewritten.
        // Any other item is left unchanged.
        try
        {
          // Try to build the URL that we are going to write
          baseURL = makeURLSubstitution(baseURL, val.toStringType().toString(),
                                        set);

          // Is it an A item?
          if (item instanceof A)
            // Set the value in the item
            ((A)item).setURL(baseURL);
          // Is it an AREA item?
          else if (item instanceof AREA)
          {
            // Was the attributes non-null
            if (attributes != null)
              // Write the URL back
              attributes.put("href", baseURL.toString());
          }
        }
        // Was there an exception making the URL?
        catch (MalformedURLException mue)
        {
          // Throw a JavaScript style exception if it cannot be turned
          // into an URL
          Object[] args = { val.toStringType().toString() };

          // A rebuilt URL that does not parse becomes a script error carrying the assigned text.
          throw new JavaScriptException(
                         ObjectType.getMessage("hotjava.javascript.error.invalidurl", args));
        }
      }
      // The assigned value is returned unchanged for every property, including target and the
      // handler names.
      return val;
    }

    // Register a key listener
    private void registerKeyListener()
    {
    }

    // Register a DocumentListener if we have not done so
    private void registerDocumentEventListener()
    {
      // Have we yet to register with top formatter?
      if (topDocListenerRegistered == false)
      {
        // Set the flag that we have registered with it
        topDocListenerRegistered = true;

        // And register with it
        formatter.getTopFormatter().
          addDocumentListener(this);
      }

      // Have we yet to register with our panel?
      if (panelDocListenerRegistered == false)
      {
        // Retrieve the correct formatter to add the listener to
        Formatter f = formatter.getCorrectFormatter(
                            item.getIndex() << 12);

        // Do they differ and do we have the correct one then?
        if (f != formatter)
        {
          // Set the panel formatter
          panelFormatter = f;

          // Now register our listener with that formatter
          f.addDocumentListener(this);

          // Indicate that the panelDocListener has registered
          panelDocListenerRegistered = true;
        }
      }
    }

    // This method is called by the formatter, both top document level 
    // and panel line to notify this LinkObject that mouse events have
    // occured
    public void documentChanged(DocumentEvent e)
    {
      // This object can listen on both the top and the panel formatter. On a move, the previous
      // link gets the event first, so it fires its mouseout before this link fires mouseover. The
      // entry flag stops repeats from firing twice.
      switch(e.getID())
      {
        // If this is a mouse move event
        case 1001:
          // Does another link currently have the mouse in it
          if (lastLinkMouseWasIn != null && lastLinkMouseWasIn != this)
            // Indicate that the mouse has moved
            lastLinkMouseWasIn.documentChanged(e);

          // Is this mouse move no longer inside us? Then it has moved outside(or was
          // moved very quickly)
          if ((mouseWasLastInMe && e.getArgument() == null) ||
              (mouseWasLastInMe && e.getArgument() != null &&
              e.getDocItemSource() != this.item))
          {
            // Indicate no longer in a link
            lastLinkMouseWasIn = null;

            // Indicate we are no longer the last link hit
            mouseWasLastInMe = false;

            // Fire onMouseOut event if it is registered
            if (registeredHandlers[ONMOUSEOUT])
            {
              // Fire the event if the handler is registered
              thisObject.fireEvent(new EventObject(thisObject, "mouseOut"),
                                   "onmouseout");
            }

            // Default to NOT handling all events
            handlerReturnValue = false;
          }

          // Is the mouse over this link's TagItem?
          if (e.getArgument() != null && e.getDocItemSource() == this.item)
          {
            // The mouse has just entered the link
            if (mouseWasLastInMe == false)
            {
              // Indicate that the mouse was last in it
              mouseWasLastInMe = true;

              // Indicate that we are last link to have the mouse over it
              lastLinkMouseWasIn = this;

              // Fire onMouseOver event if it is registered
              if (registeredHandlers[ONMOUSEOVER])
              {
                // Fire the event
                ValueType returnVal =
                thisObject.fireEvent(new EventObject(thisObject, "mouseOver"),
                                         "onmouseover", ObjectType.WAIT_FOR_VALUE);

                // Did the user specify a return value?
                try
                {
                  // Extract it from the output
                  if (returnVal != null && returnVal != UndefinedType.undefinedValue)
                    handlerReturnValue = returnVal.toBooleanType().booleanValue();
                  else
                    handlerReturnValue = false;

                  // If this value was true then we can cancel the event
                  if (handlerReturnValue == true)
                    e.setEventCancelled(true);
                }
                // Was there a JavaScriptException thrown from
                // toBooleanType()?
                catch (JavaScriptException jse)
                {
                  // Ignored
                }
              }
            }
            else
            {
              // While the mouse stays in this link, keep cancelling
              // events if the onmouseover handler returned true
              if (handlerReturnValue)
                e.setEventCancelled(true);
            }
          }

          // A move never fires click or button handlers.
          break;

        // If this is an click event tied to this link's DocItem
        case 1034:
          // And this DocItem is tied to this link
          if (e.getDocItemSource() == item)
          {
            // If the onClick event is registered
            if (registeredHandlers[ONCLICK])
            {
              // Fire this event and store return value
              ValueType returnVal =
              thisObject.fireEvent(new EventObject(thisObject, "click"),
                                   "onclick", ObjectType.WAIT_FOR_VALUE);

              // See whether we did cancel event
              try
              {
                // Extract the value
                if (returnVal != null && returnVal != UndefinedType.undefinedValue &&
                     returnVal.toBooleanType().booleanValue() == false)
                  e.setEventCancelled(true);
              }
              catch (JavaScriptException e1)
              {
              }
            }
            // Did they ask for double click?
            if (registeredHandlers[ONDBLCLICK] &&
                e.getClickCount() == 2)
            {
              // Fire the event
              thisObject.fireEvent(new EventObject(thisObject, "doubleClick"),
                                   "ondblclick");
              // Exits the switch just as the break below does. The double-click handler's return
              // value does not cancel the event.
              break;
            }
          }
          // Events for other items fall through here with no effect.
          break;

        // Mouse down event
        case 1035:
          // Is the source the DocItem of this
          if (e.getDocItemSource() == item)
          {
            // Try to fire "onmousedown" event if it exists
            if (registeredHandlers[ONMOUSEDOWN])
            {
              // Get return value from the fireEvent(...)
              ValueType verdict = thisObject.fireEvent(new EventObject(thisObject, "mousedown"),
                                                       "onmousedown", ObjectType.WAIT_FOR_VALUE);

              // Was there a false return for this event?
              try
              {
                // Only an explicit false cancels the event. Undefined, null and values that fail
                // conversion leave it alone.
                if (verdict != null && verdict != UndefinedType.undefinedValue &&
                    verdict.toBooleanType().booleanValue() == false)       
                  e.setEventCancelled(true);
              }
              // An exception was thrown which is impossible
              catch (JavaScriptException jse) { }
            }
          }
          // Events for other items are ignored.
          break;

        // Mouse up event
        case 1036:
          // Is source the DocItem of this
          if (e.getDocItemSource() == item)
          {
            // Try to fire the event
            if (registeredHandlers[ONMOUSEUP])
            {
              // Get return value from fireEvent(...)
              ValueType verdict = thisObject.fireEvent(new EventObject(thisObject, "mouseup"),
                                                       "onmouseup", ObjectType.WAIT_FOR_VALUE);

              // Was there a false return?
              try
              {
                // Same rule as mouse down: only a handler result of false cancels.
                if (verdict != null && verdict != UndefinedType.undefinedValue &&
                    verdict.toBooleanType().booleanValue() == false)       
                  e.setEventCancelled(true);
              }
              // An exception was thrown which is impossible
              catch (JavaScriptException jse) { }
            }
          }
          // Any other event ID is ignored.
          break;
      }
    }

    // Make a URL substitution to the URL that is specified by first parameter
    // with the string in the second parameter by modifying the part of the 
    // URL specified by 3rd parameter
    private URL makeURLSubstitution(URL baseURL, String replacer, int modify)
       throws MalformedURLException
    {
      // If we modify the HREF then we need a base URL to construct it
      // relative to
      if (modify == HREF)
      {
        // Use the Codebase URL to construct the URL relative to 
        return new URL(ObjectType.getCodebaseFromPage(), replacer);
      }

      // Otherwise we have a possibly relative URL and need to use the base
      // URL
      else
      {
        // Buffer the new URL is built in
        StringBuffer buffer = new StringBuffer(128);

        // Every part starts from baseURL, and only the part selected by modify is replaced below.
        String protocol = baseURL.getProtocol();  // Protocol string
        String host = baseURL.getHost();          // Host name
        // "" means no explicit port, and none is written.
        String port = "";                         // Port number
        String ref = "";                          // #anchor ref

        // Set the portNumber if it is not -1 else default
        if (baseURL.getPort() != -1)
          port = Integer.toString(baseURL.getPort());

        // And lastly is the file portion
        String file = baseURL.getFile();

        // Set ref to be the anchor
        if (baseURL.getRef() != null)
          ref = baseURL.getRef();

        // Is the ? after the # in an URL - i.e. part of the after query
        // field or does it come before it?
        boolean queryBeforeRef = true;
        // A query can sit in the file ("/a?q#r") or after the ref ("/a#r?q"). If both hold one,
        // the one from the ref wins, and queryBeforeRef records where to write it back.
        String query = ""; // Query string

        // Take query off end of file
        if (file.indexOf('?') > 0)
        {
          // Take query off end of file
          query = file.substring(file.indexOf('?'));

          // Strip file of query
          file = file.substring(0, file.indexOf('?'));

          // Query is before #ref
          queryBeforeRef = true;
        }

        // Take query off end of ref if necessary
        if (ref.indexOf('?') > 0)
        {
          // Take query off end of ref
          query = ref.substring(ref.indexOf('?'));

          // Strip ref of query
          ref = ref.substring(0, ref.indexOf('?'));

          // Query is after #ref
          queryBeforeRef = false;
        }

        // Strip the string which needs to be replaced
        switch (modify)
        {
          // The replacer becomes the whole ref as given. A query that followed the old ref is
          // still written after the new one.
          case HASH:
            ref = replacer;
            break;

          // Here a colon splits the replacer, so "h:81" gives host "h" and port "81". Without a
          // colon the old port is kept.
          case HOST:
            // If there is a : in the host then split it into host
            // and port number
            if (replacer.indexOf(':') > 0)
            {
              // Set the name to up to the colon
              host = replacer.substring(0, replacer.indexOf(':'));

              // Set the port number to be following the colon
              port = replacer.substring(replacer.indexOf(':') + 1);
            }
            else
              host = replacer;
            break;

           // The replacer goes in verbatim and the existing port is kept.
           case HOSTNAME:
             host = replacer;
             break;

          // The replacer is written verbatim right after host and port. Any existing query and ref
          // are kept.
          case PATHNAME:
            file = replacer;
            break;

          // The port is written only when the host is non-empty.
          case PORT:
            port = replacer;
            break;

          // The replacer is written before ":" or "://", less a colon of its own, as in "http:".
          case PROTOCOL:
            protocol = replacer.endsWith(":")
                ? replacer.substring(0, replacer.length() - 1) : replacer;
            break;

          // A leading '?' is added when missing, so "a=1" becomes "?a=1". The new query keeps the
          // old query's position relative to the ref.
          case SEARCH:
            // Ensure search begins with a ?
            if (replacer.indexOf('?') == 0)
              query = replacer;
            else
              query = "?" + replacer;
            break;
        }

        // By default have a colon on end of protocol string
        String colon = ":";

        // If a host exists then use :// after protocol identifier
        if (!host.equals(""))
          colon = "://";

        // Construct the URL in this String buffer
        buffer.append(protocol);                      // Protocol:
        buffer.append(colon);                         // Append : or ://
        buffer.append(host);                          // Append host
        // A port without a host is dropped.
        if (!host.equals("") && !port.equals(""))     // Append :port
          buffer.append(":" + port);
        buffer.append(file);                          // File name

        // A query taken from the file goes before the ref, as in "/a?q#r".
        if (!query.equals("") && queryBeforeRef)      // Append ?query if necessary
          buffer.append(query);

        // An empty ref writes no '#'.
        if (!ref.equals(""))                          // Append #ref if necessary
        {
          buffer.append("#" + ref);

          // A query that came from the ref goes back after it, as in "/a#r?q", and only when there
          // is a ref.
          if (!query.equals("") && !queryBeforeRef)   // Is the ?query after ref?
            buffer.append(query);
        }
        // Return the URL formed
        return new URL(buffer.toString());
      }
    }

    // Host method handleEvent; does nothing
    public ValueType handleEvent(ScriptContext cx, ListType args)
    {
      // Do nothing
      return UndefinedType.undefinedValue;
    }

    // Describe the link by its HREF
    public String toString()
    {
      // String concatenation prints "null" when href is absent.
      String val = "";
      Attributes attributes = item.getAttributes();
      if (attributes != null)
      {
        // Retrieve the HREF
        val = attributes.get("href");
      }
      // Return this in some special format
      return "Link object: " + val;
    }
}
