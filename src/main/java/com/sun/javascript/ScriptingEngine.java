/*
 * Runs JavaScript for the browser. It gives each document formatter a ScriptContext whose global
 * object wraps a WindowObject, evaluates script text, and registers or removes the page's event
 * listeners. evaluateString and registerListeners first walk up the frames for a document URL, and
 * do nothing when its host is a session site with trust mode 9. Language strings map to Rhino
 * version numbers. preserveState and unpreserveState carry a global object and its security
 * support across formatter changes. The static request queue here is where ScriptContext posts
 * error reports.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.SecuritySupport;

import java.net.URL;
import java.util.ResourceBundle;

import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.misc.RequestProcessor;
import sunw.hotjava.script.ScriptContextInterface;
import sunw.hotjava.script.ScriptSecuritySupportInterface;
import sunw.hotjava.script.ScriptingEngineInterface;
import sunw.hotjava.security.CertificateTrust;
import sunw.hotjava.security.TrustManager;

/**
 * This class manages the scripting engine used by HotJava.
 */
public class ScriptingEngine implements ScriptingEngineInterface {
  private static final boolean debug = false;
  private static boolean loadedMessages = false;

  /**
   * Holder returned by preserveState and read back by unpreserveState.
   */
  private class JavaScriptPreservedState {

    private ObjectType globalObject;
    private JavaScriptSecuritySupport support;

    public JavaScriptPreservedState(
      ObjectType obj,
      JavaScriptSecuritySupport sec) {

      globalObject = obj;
      support = sec;

    }

    public ObjectType getGlobalObject() {
      return globalObject;
    }

    public JavaScriptSecuritySupport getSupport() {
      return support;
    }

  }

  /**
   * Returns the appropriate request processor.
   */
  public static RequestProcessor getScriptQueue() {
    // Queue where ScriptContext's error handler posts error reports; it is null until the first
    // engine is constructed.
    return scriptQueue;
  }

  /**
   * Enabled when the property value starts with a lowercase t, as true does. false, or True with a
   * capital, disables it.
   */
  public static boolean isJavaScriptEnabled() {
    if (properties == null) {
      properties = HJBProperties.getHJBProperties("hjbrowser");
    }
    String enable =
      properties.getProperty("hotjava.appletsJS.enableJavaScript", "true");
    if (enable.charAt(0) != 't') {
      return false;
    } else {
      return true;
    }
  }

  public ScriptingEngine() {

    // The queue is static and only created by the first engine.
    if (scriptQueue == null) {
      scriptQueue = new RequestProcessor("ScriptingEngine request queue");
    }

    // Loads Rhino's message bundle once, under the browser's scripting sync object.
    if (!loadedMessages) {
      loadedMessages = true;
      synchronized (HJBProperties.getScriptingEngineSyncObject()) {
        ResourceBundle.getBundle(
          "org.mozilla.javascript.resources.Messages");
      }
    }

    if (properties == null) {
      properties = HJBProperties.getHJBProperties("hjbrowser");
    }

    // Publishes the package name for generated script classes and sets a definition restriction
    // property to true for that package.
    String scriptPackage = "org.mozilla.javascript.gen";
    properties.getDynamicProperties().put("scriptPackage", scriptPackage);
    properties.put(
      "package.restrict.definition." + scriptPackage,
      "true");

  }

  private static RequestProcessor scriptQueue = null;
  private static HJBProperties properties = null;

  /**
   * Get the scripting context.
   * @param dtm the document formatter
   * @return the default scripting context
   */
  public synchronized ScriptContextInterface getContext(DocumentFormatter dtm) {

    // Returns the formatter's existing context. A new one is built but not stored on the
    // formatter; registerListeners does that.
    ScriptContextInterface sc = dtm.getScriptContext();

    if (sc == null) {
      ObjectType globalobj = new ObjectType(new WindowObject(dtm));
      // The document URL seeds new security support only when the formatter has none. The global
      // object and the new context then share the formatter's support.
      if (dtm.getSecuritySupport() == null) {
        java.net.URL url = dtm.getDocument().getURL();
        dtm.setSecuritySupport(new JavaScriptSecuritySupport(url, globalobj));
      }
      globalobj.setSecuritySupport((SecuritySupport) dtm.getSecuritySupport());
      ScriptContext c =
        new ScriptContext(
          globalobj,
          (SecuritySupport) dtm.getSecuritySupport(),
          dtm);

      /* Initialize the JS context */
      try {
        // Initializes the standard objects inside a Context entered for this purpose and released
        // in finally.
        c.getContext().initStandardObjects(globalobj);
      } finally {
        c.releaseContext();
      }

      sc = c;
    }

    return sc;
  }

  /**
   * Evaluate the given script.
   *
   * @param sc the scripting context
   * @param scSec the security support for the given context
   * @param expr the script to evaluate
   * @return the result or null
   */
  public String evaluateString(
    ScriptContextInterface sc,
    ScriptSecuritySupportInterface scSec,
    String expr,
    String sourceName,
    int lineno,
    String language) {

    String retval = null;
    ScriptContext context = (ScriptContext) sc;
    JavaScriptSecuritySupport scSecImp =
      (JavaScriptSecuritySupport) scSec;

    // Scripts are not run for a document whose host is a mode 9 session site, and null is
    // returned.
    if (checkSpecialSecurity(context)) {
      return retval;
    }

    // The support's current security context becomes Rhino's security domain for this evaluation.
    Object caller = scSecImp.getCurrentSecurityContext();

    /** Run the script */
    try {

      ValueType r =
        context.evaluateString(
          expr,
          sourceName,
          lineno,
          caller,
          getLanguageVersion(language));

      // An undefined result gives null; any other value is converted through its string type.
      if (r != UndefinedType.undefinedValue) {
        retval = r.toStringType().toString();
      }

    } catch (Throwable t) {

      // Any failure is reported and null is returned. error(Throwable) may rethrow an Error, which
      // still passes through finally.
      context.error(t);

    } finally {

      // Flushes the shared log to the console, if shown, after each evaluation.
      context.showErrors();

    }

    return retval;
  }

  /**
   * Create the script context for the given document formatter if needed
   * and register all necessary event listeners with the formatter.
   *
   * @param dtm the document formatter to operate on
   */
  public void registerListeners(DocumentFormatter dtm) {

    /** create the context if the formatter has none yet */
    ScriptContext sc = (ScriptContext) dtm.getScriptContext();
    // The context is created and stored on the formatter the first time listeners are registered.
    if (sc == null) {

      sc = (ScriptContext) getContext(dtm);
      dtm.setScriptContext(sc);

    }

    if (checkSpecialSecurity(sc)) {
      return;
    }

    try {

      ((ObjectType) sc.getObject()).registerListeners();

    } catch (Throwable t) {

      sc.error(t);

    } finally {

      sc.showErrors();

    }

  }

  /**
   * Unregister the context of the given formatter and its security support if necessary.
   * @param dtm the document formatter to operate on
   */
  public void unregisterListeners(DocumentFormatter dtm) {

    ScriptContext sc = (ScriptContext) dtm.getScriptContext();

    if (sc != null) {
      if (sc.getObject() == null) {
        return;
      }

      try {

        ObjectType object = (ObjectType) sc.getObject();
        // Clears the attributes of parent and top and sets both to null, then removes listeners
        // and destroys the global object.
        object.setAttributes("parent", object, PropertyAttributes.Empty);
        object.setAttributes("top", object, PropertyAttributes.Empty);
        object.put("parent", NullType.nullValue);
        object.put("top", NullType.nullValue);

        object.unregisterListeners();
        object.destroy();

      } catch (PropertyException e) {
      } // ignore

      catch (JavaScriptException jse) {
        jse.printStackTrace();
      } catch (RuntimeException re) {
        re.printStackTrace();
      } finally {
        // Runs in every case: the formatter loses its context, and its security support is
        // destroyed and detached.
        dtm.setScriptContext(null);
        JavaScriptSecuritySupport ss =
          (JavaScriptSecuritySupport) dtm.getSecuritySupport();
        if (ss != null)
          ss.destroy();
        dtm.setSecuritySupport(null);
      }
    }
  }

  /**
   * Get the codebase of the caller.
   */
  public java.net.URL getCodebaseFromCaller() {
    return ObjectType.getCodebaseFromCaller();
  }

  public boolean isLanguageSupported(String language) {
    if (getLanguageVersion(language) == Context.VERSION_UNKNOWN) {
      return false;
    }
    return true;
  }

  /**
   * Highest minor number n accepted in javascript1.n.
   */
  private final int MINOR_VERSION = 4;

  /**
	 * Lookup the language and return the appropriate ECMAScript
	 * version.
	 *
	 * @param language the langauge string
	 * @return the version identifier or -1 if unsupported
	 */
  private int getLanguageVersion(String language) {
    // A result of 0 means keep the Context's current version. Examples: null, JavaScript or
    // ecmascript give 0; LiveScript gives VERSION_1_0; javascript1.3 gives 100 + 10 * 3 = 130;
    // javascript1.5 or javascript1.x stay VERSION_UNKNOWN, which isLanguageSupported treats as
    // unsupported.
    int version = Context.VERSION_UNKNOWN;
    if (language == null) {
      version = 0;
    } else {
      String s = language.toLowerCase();
      if (s.equals("ecmascript") || s.equals("javascript")) {
        version = 0;
      } else if (s.equals("livescript") || s.equals("mocha")) {
        version = Context.VERSION_1_0;
      } else if (
        s.startsWith("javascript1.") || s.startsWith("ecmascript1.")) {
        try {
          // Both prefixes are twelve characters long, so the same offset works for either.
          int n = Integer.parseInt(s.substring("javascript1.".length()));
          if (n >= 0 && n <= MINOR_VERSION) {
            version = 100 + 10 * n;
          }
        } catch (NumberFormatException e) {
        }
      }
    }
    return version;
  }

  private boolean checkSpecialSecurity(ScriptContext context) {
    URL documentURL = null;
    ObjectType obj = ((ObjectType) (context.getObject()));
    obj = obj.getRootObject();
    try {
      // Starting at the root window, climbs parent links until a window has a document URL. The
      // top window is its own parent, which ends the loop with no URL.
      while (documentURL == null) {
        documentURL = ((WindowObject) obj._init_).getDocumentURL();
        if (documentURL == null) {

          ObjectType next = (ObjectType) obj.get("parent");

          if (obj == next) {
            // top of the frame tree, parent is self
            break;
          }

          obj = next;
        }
      }
    } catch (JavaScriptException e) {
    }
    TrustManager tm = TrustManager.getTrustManager();

    // Without a trust manager or a URL, the document is not treated as special.
    if (tm == null || documentURL == null) {
      return false;
    }

    String host = documentURL.getHost();
    CertificateTrust certTrust[] = tm.getSessionSites();

    // Compares the URL's host exactly with each session site's key; only a match whose mode is 9
    // returns true.
    for (int i = 0; i < certTrust.length; i++) {
      if (host.equals(certTrust[i].getKey())
        && certTrust[i].getMode() == 9) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the listeners and detaches the security support from the formatter, then returns the
   * global object together with that support. Because the formatter no longer holds the support, a
   * later unregisterListeners on it will not destroy it. Returns null without a formatter or
   * context.
   */
  public Object preserveState(DocumentFormatter dtm) {

    if ((dtm == null) || (dtm.getScriptContext() == null)) {
      return null;
    }

    ScriptContext sc = (ScriptContext) dtm.getScriptContext();

    JavaScriptSecuritySupport ss =
      (JavaScriptSecuritySupport) dtm.getSecuritySupport();

    ObjectType sco = (ObjectType) sc.getObject();
    sco.unregisterListeners();
    dtm.setSecuritySupport(null);

    return new JavaScriptPreservedState(
      (ObjectType) sc.getObject(),
      ss);

  }

  /**
   * state must come from preserveState. The global object gets a fresh WindowObject for this
   * formatter and a new context built without a console lookup. Standard objects are not
   * initialized again, and no listeners are registered here.
   */
  public void unpreserveState(DocumentFormatter dtm, Object state) {

    JavaScriptPreservedState s = (JavaScriptPreservedState) state;
    WindowObject init = new WindowObject(dtm);

    ObjectType obj = s.getGlobalObject();
    JavaScriptSecuritySupport secSupport = s.getSupport();
    obj.setInit(init);

    ScriptContext sc = new ScriptContext(obj, secSupport);
    dtm.setScriptContext(sc);

    dtm.setSecuritySupport(secSupport);

  }

}
