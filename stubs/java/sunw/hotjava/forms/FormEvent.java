/* Stand-in for the browser host: a form is about to be submitted or reset; a listener may cancel it. */
package sunw.hotjava.forms;

import java.util.EventObject;

public class FormEvent extends EventObject {
    private final FORM form;
    private boolean cancelled;

    public FormEvent(Object source, FORM form) {
        super(source);
        this.form = form;
    }

    public FORM getForm() {
        return form;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
