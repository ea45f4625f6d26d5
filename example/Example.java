/*
 * The example: does the browser's part so that the engine can be started and used. It opens a
 * window holding the stand-in browser, shows its console, loads the page (a path or a URL), then
 * evaluates each line of standard input in the page's current window and prints the result.
 */
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import com.sun.javascript.ScriptingEngine;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentPanel;
import sunw.hotjava.script.ScriptingEngineInterface;

public class Example {
    public static void main(String[] args) throws Exception {
        String page = args.length > 0 ? args[0] : "example/page.html";
        URL url = new File(page).exists() ? new File(page).toURI().toURL() : new URL(page);

        Frame frame = new Frame("Example");
        HotJavaBrowserBean bean = new HotJavaBrowserBean();
        frame.add(bean);
        frame.setSize(640, 480);
        frame.setVisible(true);
        bean.setConsoleShown(true);
        bean.load(url, null);

        ScriptingEngineInterface engine = HotJavaBrowserBean.getScriptingEngine();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int line = 0;
        for (String s; (s = in.readLine()) != null; ) {
            DocumentPanel.waitForLoads();
            DocumentFormatter formatter = bean.getFormatter();
            String result = engine.evaluateString(formatter.getScriptContext(),
                formatter.getSecuritySupport(), s, "console", ++line, null);
            if (result != null) {
                System.out.println(result);
            }
        }
        DocumentPanel.waitForLoads();
        ScriptingEngine.getScriptQueue().waitForRequests(); // the error reports still queued
        engine.unregisterListeners(bean.getFormatter());
        ScriptingEngine.getScriptQueue().waitForRequests(); // what onunload reports
        System.exit(0);
    }
}
