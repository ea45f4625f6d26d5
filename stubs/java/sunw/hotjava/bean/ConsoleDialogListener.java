/* Stand-in for the browser host: told when the browser's console is shown or dismissed. */
package sunw.hotjava.bean;

import java.util.EventListener;

public interface ConsoleDialogListener extends EventListener {
    void consoleShown();

    void consoleDismissed();
}
