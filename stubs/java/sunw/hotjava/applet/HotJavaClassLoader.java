/* Stand-in for the browser host: a class loader that knows the security context of its classes. */
package sunw.hotjava.applet;

public interface HotJavaClassLoader {
    Object getSecurityContext();
}
