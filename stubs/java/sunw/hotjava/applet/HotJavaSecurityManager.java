/*
 * Stand-in for the browser host: the security manager the browser installs when it starts. It
 * allows everything; the scripting engine asks it for the calling classes.
 */
package sunw.hotjava.applet;

import java.security.Permission;

public class HotJavaSecurityManager extends SecurityManager {
    public Class[] getClassContext() {
        return super.getClassContext();
    }

    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }
}
