/* Stand-in for the browser host: hands out the class loaders for generated script classes. */
package sunw.hotjava.applet;

import java.net.URL;

public class AppletManager {
    static class ScriptClassLoader extends ClassLoader implements HotJavaClassLoader {
        private final AppletSecurityContext context;

        ScriptClassLoader(URL codebase, Object dom) {
            super(AppletManager.class.getClassLoader());
            context = new AppletSecurityContext(codebase, dom);
        }

        public Object getSecurityContext() {
            return context;
        }

        Class define(String name, byte[] code) {
            return defineClass(name, code, 0, code.length);
        }
    }

    public ClassLoader refClassLoader(URL codebase, Object key, Object dom) {
        return new ScriptClassLoader(codebase, dom);
    }

    public Class createScriptClass(ClassLoader loader, String name, byte[] code) {
        return ((ScriptClassLoader) loader).define(name, code);
    }

    public void deRefClassLoader(URL codebase, boolean flush) {
    }
}
