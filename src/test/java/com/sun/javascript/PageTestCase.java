package com.sun.javascript;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import sunw.hotjava.bean.HotJavaBrowserBean;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.doc.DocumentPanel;
import sunw.hotjava.script.ScriptingEngineInterface;

/**
 * Loads pages into the stand-in browser as the example does, and runs scripts in them through
 * ScriptingEngine.evaluateString.
 */
public abstract class PageTestCase {
    protected Frame frame;
    protected HotJavaBrowserBean bean;
    protected File dir;

    @Before
    public void openBrowser() throws IOException {
        dir = Files.createTempDirectory("pages").toFile();
        frame = new Frame("test");
        bean = new HotJavaBrowserBean();
        frame.add(bean);
        frame.setSize(400, 300);
        frame.setVisible(true);
    }

    @After
    public void closeBrowser() throws Exception {
        settle();
        engine().unregisterListeners(bean.getFormatter());
        frame.dispose();
    }

    protected static ScriptingEngineInterface engine() {
        return HotJavaBrowserBean.getScriptingEngine();
    }

    /** Writes a page into the test's folder and answers its URL. */
    protected URL page(String name, String html) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), html.getBytes("UTF-8"));
        return f.toURI().toURL();
    }

    /** Loads a page as the browser's first page. */
    protected URL load(String html) throws Exception {
        URL url = page("page.html", html);
        bean.load(url, null);
        settle();
        return url;
    }

    protected DocumentFormatter formatter() {
        return bean.getFormatter();
    }

    /** Runs a script in the page's window; null for undefined. */
    protected String eval(String script) throws Exception {
        return eval(formatter(), script);
    }

    protected String eval(DocumentFormatter f, String script) throws Exception {
        settle();
        return engine().evaluateString(f.getScriptContext(), f.getSecuritySupport(), script,
                                       "test", 1, null);
    }

    /** Waits until the loads asked for and the script queue's work are done. */
    protected void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            DocumentPanel.waitForLoads();
            ScriptingEngine.getScriptQueue().waitForRequests();
        }
    }
}
