/* Stand-in for the browser host: told before a form is submitted or reset. */
package sunw.hotjava.forms;

import java.util.EventListener;

public interface FormListener extends EventListener {
    /** Called before the form is submitted; cancelling the event stops the submission. */
    void submitEvent(FormEvent e);

    /** Called before the form is reset; cancelling the event stops the reset. */
    void resetEvent(FormEvent e);

    String getListenerName();
}
