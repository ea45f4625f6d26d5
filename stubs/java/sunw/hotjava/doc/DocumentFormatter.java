/* Stand-in for the browser host: the formatter of a page, with its script context. */
package sunw.hotjava.doc;

import sunw.hotjava.script.ScriptContextInterface;
import sunw.hotjava.script.ScriptSecuritySupportInterface;

public class DocumentFormatter extends Formatter {
    private ScriptContextInterface scriptContext;
    private ScriptSecuritySupportInterface securitySupport;
    private String label;

    public ScriptContextInterface getScriptContext() {
        return scriptContext;
    }

    public void setScriptContext(ScriptContextInterface sc) {
        scriptContext = sc;
    }

    public ScriptSecuritySupportInterface getSecuritySupport() {
        return securitySupport;
    }

    public void setSecuritySupport(ScriptSecuritySupportInterface ss) {
        securitySupport = ss;
    }

    /** The formatter that lays out the item at pos (item index << 12): this one. */
    public DocumentFormatter getCorrectFormatter(int pos) {
        return this;
    }

    /** No text is laid out, so none is selected. */
    public String getSelectedText() {
        return null;
    }

    /** Scrolls to a named anchor; with no layout it remembers the name. */
    public void gotoLabel(String ref) {
        label = ref.startsWith("#") ? ref.substring(1) : ref;
    }

    public String getLabel() {
        return label;
    }
}
