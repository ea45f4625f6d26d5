package com.sun.javascript;

import org.mozilla.javascript.SecuritySupport;

import java.net.URL;

import sunw.hotjava.applet.AppletSecurityContext;
import sunw.hotjava.applet.HotJavaClassLoader;
import sunw.hotjava.applet.HotJavaSecurityManager;
import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.script.ScriptSecuritySupportInterface;

public final class JavaScriptSecuritySupport implements SecuritySupport, ScriptSecuritySupportInterface {

    private static final boolean debug = false;

    /**
     * If true, this platform does bytecode generation. Scripts run interpreted.
     */
    private final static boolean usesClassLoader = false;

    private final URL codebase;
    private final ObjectType dom;
    private ClassLoader loader;
    private AppletSecurityContext securityContext;

    public JavaScriptSecuritySupport(URL codebase, ObjectType dom) {
        this.codebase = codebase;
        this.dom = dom;
        // Each refClassLoader here is paired with the deRefClassLoader in destroy, under the same
        // flag.
        if (usesClassLoader)
          loader = HotJavaBrowserBean.getAppletManager().refClassLoader(codebase, null, dom);
    }

    /**
     * This is the usual way of defining a class if you have bytecode on hand.
     * @param name the name of the class
     * @param code the array of bytecodes
     * @return the Class representing the new class, or null on failure
     */
    public Class defineClass(String name, byte[] code, Object securityDomain) {
        Class c = null;

        // Any Throwable is caught and printed, so callers see only a null result.
        try {
            c = HotJavaBrowserBean.getAppletManager().createScriptClass(loader, name, code);
        } catch (Throwable e) {
            System.out.println("JAVASCRIPT ERROR: could not define class <" + name + ">:\n" +
                                   "                 error <" + e + ">");
        }

        return c;
    }

    /**
     * Get the current class stack.
     * @return the class context of the security manager, without its top two entries
     */
    public Class[] getClassContext() {
        // Only a HotJavaSecurityManager is accepted; any other kind throws.
        SecurityManager sm = System.getSecurityManager();

        if (sm instanceof HotJavaSecurityManager) {
            if (sm != null) {
              Class[] all = ((HotJavaSecurityManager)sm).getClassContext();
              // This needs at least two frames. For example, 6 frames give a 4-entry array
              // starting at frame 2.
              Class[] classes = new Class[all.length - 2];
              System.arraycopy(all, 2, classes, 0, all.length - 2);
              return classes;
            } else {
              throw new RuntimeException("JavaScript run without security manager!  " +
                                         "There must be a security manager in place " +
                                         "for JavaScript to run.");
            }
        } else {
              throw new RuntimeException("JavaScript run with non-HotJavaSecurityManager security manager!  " +
                                         "The security manager must implement HotJavaSecurityManager in order " +
                                         "to run.");
        }

    }

    /**
     * Get a handle on the current security context, created on first use.
     * @return the current AppletSecurityContext
     */
    public Object getCurrentSecurityContext() {
      // Created on first use and reused until destroy clears it.
      if (securityContext == null)
        securityContext = new AppletSecurityContext(this.codebase, this.dom);

      return securityContext;
    }

    /**
     * Get the security domain (or something) of a class.
     * @param c the Class to get the SecurityDomain of
     * @return a handle on the SecurityDomain of the given class
     */
    public Object getSecurityDomain(Class c) {
      ClassLoader loader = c.getClassLoader();
      // Classes from any other loader throw, including classes whose loader is null.
      if (loader instanceof HotJavaClassLoader) {
          return ((HotJavaClassLoader)loader).getSecurityContext();
      } else {
          throw new RuntimeException("ClassLoader <" + loader + "> for class <" + c.getName() + "> " +
                                     "does not implement sunw.hotjava.applet.HotJavaClassLoader!");
      }
    }

    public boolean visibleToScripts(String fullClassName) {
        return true;
    }

    public void destroy() {
        if (usesClassLoader) {
          HotJavaBrowserBean.getAppletManager().deRefClassLoader(codebase, false);
          loader = null;
        }
        securityContext = null;
    }
}
