/* Stand-in for the browser host: what the browser asks of the scripting engine it loads. */
package sunw.hotjava.script;

import java.net.URL;

import sunw.hotjava.doc.DocumentFormatter;

public interface ScriptingEngineInterface {
    ScriptContextInterface getContext(DocumentFormatter dtm);

    String evaluateString(ScriptContextInterface sc, ScriptSecuritySupportInterface ss,
                          String expr, String sourceName, int lineno, String language);

    void registerListeners(DocumentFormatter dtm);

    void unregisterListeners(DocumentFormatter dtm);

    Object preserveState(DocumentFormatter dtm);

    void unpreserveState(DocumentFormatter dtm, Object state);

    boolean isLanguageSupported(String language);

    URL getCodebaseFromCaller();
}
