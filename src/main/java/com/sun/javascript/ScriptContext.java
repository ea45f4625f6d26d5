/*
 * Wraps a Rhino scope for one document. It enters and leaves a Rhino Context per thread, evaluates
 * scripts against the global object, and turns engine errors and Java throwables into formatted
 * messages. Errors that Rhino reports go to the nested ErrorHandler, which first offers them to
 * the page's onerror handler, usually through the shared script request queue. Unless onerror
 * suppresses them, it sets the window status and appends them to a static log shared by every
 * context. The log is a ring of at most logMaxSize entries, printed and cleared only while a
 * console dialog is shown. Callers pair getContext with releaseContext on the same thread.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecuritySupport;
import org.mozilla.javascript.WrappedException;

import java.awt.Component;
import java.util.Vector;

import sunw.hotjava.bean.BrowserContainer;
import sunw.hotjava.bean.ConsoleDialogListener;
import sunw.hotjava.doc.DocumentFormatter;
import sunw.hotjava.misc.HJBProperties;
import sunw.hotjava.script.ScriptContextInterface;

/**
 * Wrapper to manage our internal language engine.
 *
 * @internal
 */
public class ScriptContext implements ScriptContextInterface {

  private static final boolean debug = false;
  /**
   * Global scope every script of this context runs in; its root object also supplies the onerror
   * and status properties the error handler uses.
   */
  private Scriptable ob;
  private SecuritySupport securitySupport;
  /**
   * One reporter per context; getContext installs it on each Rhino Context it creates.
   */
  private final ErrorHandler eh = new ErrorHandler(this);
  /**
   * Message log shared by every ScriptContext, guarded by synchronizing on the Vector itself.
   */
  private static final Vector log = new Vector();
  /**
   * Is -1 until the log has filled once. Afterwards it is the index of the oldest entry, which is
   * both the next slot to overwrite and where logToString starts.
   */
  private static int replaceableLogElement = -1;
  /**
   * Upper bound on log entries: 100 unless the hotjava.javascript.log.size property gives another
   * value.
   */
  private static int logMaxSize = 100;
  /**
   * Threads that entered a Context through getContext. releaseContext exits only for these, so a
   * Context entered elsewhere on the thread is left alone.
   */
  private final Vector owners = new Vector();
	
  /**
   * Created at most once, by the first three-argument constructor call whose formatter sits inside
   * a browser container that has a console dialog.
   */
  private static ConsoleDialogListener consoleListener = null;
  /**
   * True while that console is shown. While false, messages without a reporter are dropped and the
   * log only accumulates.
   */
  private static boolean printMessages = false;

  static {
    // Read once when the class loads, so later changes to the property do not resize the log.
    logMaxSize =
      HJBProperties.getHJBProperties("hjbrowser").getInteger("hotjava.javascript.log.size",
        logMaxSize);
  }

  /**
   * Constructor.
   */
  public ScriptContext(Scriptable o, SecuritySupport s) {
    ob = o;
    securitySupport = s;
  }

  /**
   * Besides the plain constructor's work, this finds the enclosing browser container and, under
   * the class lock, installs the single static console listener if none exists yet.
   */
  public ScriptContext(
    Scriptable o,
    SecuritySupport s,
    DocumentFormatter dtm) {

    this(o, s);

    BrowserContainer bc = getBrowserContainer(dtm);
    synchronized (ScriptContext.class) {
      if ((bc != null) && bc.hasConsoleDialog() && (consoleListener == null)) {
        consoleListener = new ScriptContextConsoleListener(bc);
      }
    }

  }

  /**
   * Create or return the current context for this thread.
   * @return a context for this thread
   */
  public Context getContext() {

    Context cx = null;

    // An already entered Context on this thread is reused as it is. Only a newly created one is
    // configured and recorded as owned, so nested calls share the outer Context and its settings.
    if ((cx = Context.getCurrentContext()) == null) {
      cx = new Context(securitySupport);
      Context.enter(cx);
      // Level -1 makes Rhino interpret scripts instead of compiling them to classes.
      cx.setOptimizationLevel(-1);
      cx.setErrorReporter(eh);
      owners.addElement(Thread.currentThread());
    }
    return cx;

  }

  /**
   * Release the context.
   */
  public void releaseContext() {
    // A thread not recorded by getContext does nothing here, so a Context owned by an outer caller
    // stays entered.
    if (owners.contains(Thread.currentThread())) {
      owners.removeElement(Thread.currentThread());
      Context cx;
      if ((cx = Context.getCurrentContext()) != null) {
        cx.exit();
        cx.setErrorReporter(null);
      } else {
        System.out.println("Release context failed.");
      }
    }
  }

  /**
   * Get the global object.
   * @return the global object
   */
  public Scriptable getObject() {
    return ob;
  }

  /**
   * Execute the supplied string.
   *
   * @param expr the expression to evaluate
   * @param sourceName the name of the source
   * @param lineno the line number
   * @param caller the caller or null
   * @param languageVersion the language version identifier, 0 to keep the current one
   * @return the resulting value
   * @exception org.mozilla.javascript.JavaScriptException if a run time error occurs
   */
  public ValueType evaluateString(
    String expr,
    String sourceName,
    int lineno,
    Object caller,
    int languageVersion)
    throws JavaScriptException {

    Context cx = null;
    try {

      // If this thread already had a Context, the language version set below stays set on it after
      // the call.
      cx = getContext();
      if (languageVersion != 0) {
        cx.setLanguageVersion(languageVersion);
      }
      // Evaluates against the global object with caller as Rhino's security domain, then converts
      // the raw Rhino result into this package's ValueType.
      return Translator.translate(
        cx.evaluateString(getObject(), expr, sourceName, lineno, caller),
        getObject());

    } finally {

      // cx is null only when getContext threw, in which case there is nothing to release.
      if (cx != null) {
        releaseContext();
      }

    }

  }

  /**
   * Report a warning message.
   */
  public void warning(
    String msg,
    String sourceName,
    int line,
    String lineSource,
    int lineOffset) {

    // Reads the reporter from this thread's Context and releases the Context right away. A Context
    // created here carries eh; one entered elsewhere may carry another reporter or none.
    ErrorReporter er = getContext().getErrorReporter();
    releaseContext();
    if (er != null) {
      er.warning(msg, sourceName, line, lineSource, lineOffset);
    } else {
      // Without a reporter, the message is printed only while the console is shown, and is
      // otherwise lost.
      if (!printMessages) {
        return;
      }
      String errorMsg =
        getErrorMessage(msg, sourceName, line, lineSource, lineOffset,/*theWarning*/
        true);
      System.out.println(errorMsg);
    }
  }

  /**
   * Report an error message for any throwable.  Translates all
   * exceptions to their JavaScript-appropriate error messages
   */
  public void error(Throwable t) {

    // Errors made by runtimeError carry their location and are reported directly unless
    // wasReported is true. runtimeError always creates them with that flag false.
    if (t instanceof JSRuntimeErrorException) {

      // what we really want to do is distinguish between a runtime
      // error from the evaluator and users errors in HotJava JS.
      JSRuntimeErrorException jserr = (JSRuntimeErrorException) t;
      if (!jserr.wasReported()) {
        reportError(
          jserr.getLocalizedMessage(),
          jserr.getSourceName(),
          jserr.getLine(),
          jserr.getLineSource(),
          jserr.getLineOffset());
      }

    } else {

      String str = null;
      Throwable x = null;
      // The wrapped Java throwable is classified instead of the wrapper.
      if (t instanceof WrappedException) {
        t = (Throwable) ((WrappedException) t).unwrap();
      }
      if (t instanceof EcmaError) {
        // Rhino throws script errors as EcmaError, which carries the source and line.
        EcmaError e = (EcmaError) t;
        // Formats as name and message, e.g. TypeError: x is undefined, and uses the column number
        // as the caret offset.
        error(e.getName() + ": " + e.getMessage(), e.getSourceName(),
          e.getLineNumber(), e.getLineSource(), e.getColumnNumber());
        return;
      }
      // A thrown script value that is itself a Java Throwable gets its stack trace printed after
      // the message.
      if (t instanceof JavaScriptException) {
        str = t.getLocalizedMessage();
        Object val = ((JavaScriptException) t).getValue();
        if (val instanceof Throwable) {
          x = (Throwable) val;
        }
      } else if (
        (t instanceof EvaluatorException)
          || (t instanceof SecurityException)) {
        str = t.getLocalizedMessage();
      } else if (t instanceof RuntimeException) {
        // Other runtime exceptions count as internal failures and get a localized message
        // containing their toString, plus a stack trace.
        str =
          ObjectType.getMessage(
            "hotjava.javascript.error.internalsimple",
            new Object[] { t.toString()});
        x = t;
      } else if (t instanceof StackOverflowError) {
        // Stack overflow gets a fixed message and no stack trace, and unlike other Errors it is
        // not rethrown.
        str = ObjectType.getMessage("hotjava.javascript.error.stackoverflow");
      } else {
        // Any other throwable, such as an Error, is reported by its toString and has its stack
        // trace printed.
        x = t;
      }
      if (str == null) {
        str = t.toString();
      }
      error(str);
      if (x != null) {
        x.printStackTrace();
      }
      // Errors other than stack overflow propagate to the caller after being reported and traced.
      if ((t instanceof Error) && !(t instanceof StackOverflowError)) {
        throw (Error) t;
      }
    }
  }

  /**
   * Report an error message.
   */
  public void error(final String msg) {
    // A null source name selects the short message format with no location.
    error(msg, null, 0, null, 0);
  }

  /**
   * Report an error message.
   */
  public void error(
    final String msg,
    final String sourceName,
    final int line,
    final String lineSource,
    final int lineOffset) {

    reportError(msg, sourceName, line, lineSource, lineOffset);

  }

  /**
   * This is the real error report method.
   * @see ScriptContext#error
   */
  private void reportError(
    String msg,
    String sourceName,
    int line,
    String lineSource,
    int lineOffset) {

    // Same reporter lookup as warning. With eh installed, the error goes to ErrorHandler.error,
    // and from there to onerror and the log, instead of straight to stdout.
    ErrorReporter er = getContext().getErrorReporter();
    releaseContext();
    if (er != null) {
      er.error(msg, sourceName, line, lineSource, lineOffset);
    } else {
      if (!printMessages) {
        return;
      }
      String errorMsg =
        getErrorMessage(msg, sourceName, line, lineSource, lineOffset,/*theWarning*/
        false);
      System.out.println(errorMsg);
    }
  }

  /**
   * Prints the whole log as one string and empties it, resetting the ring index so new messages
   * are appended again. Does nothing while the console is hidden, so entries keep accumulating.
   */
  private static void showErrorsInternal() {
    if (!printMessages) {
      return;
    }
    synchronized (log) {
      if (log.size() != 0) {
        System.out.println(logToString());
        log.removeAllElements();
        replaceableLogElement = -1;
      }
    }
  }

  /**
   * Print and clear the error log.
   */
  public void showErrors() {
    showErrorsInternal();
  }

  /**
   * Return the log as a String
   */
  private static String logToString() {
    StringBuffer sb = new StringBuffer();
    int i;
    if (log.size() == 0) {
      return "";
    }
    // Before the ring wraps, entries are already in arrival order. After it wraps, printing from
    // replaceableLogElement to the end and then from 0 gives oldest first; e.g. with three entries
    // and index 1 the order is 1, 2, 0.
    if (replaceableLogElement == -1) {
      for (i = 0; i < log.size(); i++) {
        sb.append(log.elementAt(i));
        sb.append('\n');
      }
    } else {
      for (i = replaceableLogElement; i < log.size(); i++) {
        sb.append(log.elementAt(i));
        sb.append('\n');
      }
      for (i = 0; i < replaceableLogElement; i++) {
        sb.append(log.elementAt(i));
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  /**
   * Walks the AWT parent chain upward from the formatter's parent and returns the first browser
   * container, or null if none encloses it.
   */
  static BrowserContainer getBrowserContainer(DocumentFormatter dtm) {
    Component c;

    for (c = dtm.getParent(); c != null; c = c.getParent()) {
      if (c instanceof BrowserContainer) {
        return (BrowserContainer) c;
      }
    }
    return null;
  }

  /**
   * Return an appropriate error message.
   */
  protected static String getErrorMessage(
    String msg,
    String sourceName,
    int line,
    String lineSource,
    int lineOffset,
    boolean warning) {

    // A null source name selects the simple template with only the message, where a null message
    // becomes empty. Otherwise the template also gets the source name and line. The warning flag
    // picks the warning or error variant.
    if (sourceName == null) {
      msg =
        ObjectType.getMessage(
          (warning
            ? "hotjava.javascript.error.simplewarningmsg"
            : "hotjava.javascript.error.simpleerrormsg"),
          new Object[] { ((msg == null) ? "" : msg)});
    } else {
      msg =
        ObjectType.getMessage(
          (warning
            ? "hotjava.javascript.error.warningmsg"
            : "hotjava.javascript.error.errormsg"),
          new Object[] { sourceName, new Integer(line), msg });
    }
    msg = indicateSource(msg, lineSource, lineOffset);
    return msg;
  }

  /**
   * Appends the source line and, when lineOffset is not negative, a caret line under the column.
   * Example: msg E, lineSource x = y; followed by two NUL characters and offset 4 give three
   * lines: E, then x = y;, then four spaces and ^.
   */
  private static String indicateSource(
    String msg,
    String lineSource,
    int lineOffset) {
    if (lineSource != null) {
      int end;
      // Trailing NUL characters are cut off before the line is appended.
      for (end = lineSource.length();
        end > 0 && lineSource.charAt(end - 1) == '\0';
        end--)
        ;
      // Capacity covers the message, the trimmed line, the caret padding, and the extra newlines
      // and caret.
      StringBuffer sb =
        new StringBuffer(
          msg.length() + end + (lineOffset >= 0 ? lineOffset : 0) + 4);
      sb.append(msg);
      sb.append('\n');
      sb.append(lineSource.toCharArray(), 0, end);
      if (lineOffset >= 0) {
        sb.append('\n');
        for (int i = 0; i != lineOffset; ++i) {
          sb.append(' ');
        }
        sb.append('^');
      }
      msg = sb.toString();
    }
    return msg;
  }

  /**
   * ErrorHandler manages the log.
   */
  private static class ErrorHandler implements ErrorReporter {

    /**
     * Owning context, used to reach the global object and to report and show errors.
     */
    private ScriptContext context;

    /**
     * Return the log.
     */
    public Vector getLog() {
      return log;
    }

    /**
     * Clear the log.
     */
    public void clear() {
      log.removeAllElements();
    }

    /**
     * Post the current JS status to the status bar.
     */
    private void postStatus() {

      // Sets the window's status property to the localized error notice. A script exception here
      // becomes an unchecked RuntimeException.
      try {
        ((ObjectType) context.getObject()).getRootObject().put(
          "status",
          new StringType(ObjectType.getMessage("hotjava.javascript.error.statusmsg")));
      } catch (JavaScriptException jsle) {
        throw new RuntimeException(
          "interal error in ScriptContext.error(): " + jsle.getMessage());
      }

    }

    /**
     * Report a warning message.
     */
    public void warning(
      String msg,
      String sourceName,
      int line,
      String lineSource,
      int lineOffset) {

      if (debug) {
        Debugger.trace("ScriptContext.ErrorHandler.warning() with message = " + msg);
      }

      // Warnings skip onerror and the status bar and go straight into the log, which is printed
      // the next time showErrors runs.
      logMessage(ScriptContext.getErrorMessage(msg, sourceName, line, lineSource, lineOffset,/*isWarning*/
      true));

    }

    /**
     * Report an error message.  This implements the ErrorReporter interface.
     */
    public void error(
      String msg,
      String sourceName,
      int line,
      String lineSource,
      int lineOffset) {

      // Outside an onerror call, the request is queued on the shared script queue and processed
      // there later. During an onerror call it runs at once on this thread, where callEventHandler
      // sees the flag and does not call the handler again.
      PostErrorRequest per =
        new PostErrorRequest(
          this,
          msg,
          sourceName,
          line,
          lineSource,
          lineOffset);
      if (!inEventHandler) {
        ScriptingEngine.getScriptQueue().postRequest(per);
      } else {
        per.execute();
      }

    }

    /**
     * Append a message to the log; once the log is full, the oldest
     * entry is overwritten.
     */
    private void logMessage(String msg) {
      // Appends until logMaxSize is reached, then overwrites the oldest entry in a cycle. The
      // log is locked as showErrorsInternal locks it to print and clear it.
      synchronized (log) {
        if (log.size() < logMaxSize) {
          log.addElement(msg);
          return;
        }
        if (replaceableLogElement >= 0) {
          log.setElementAt(msg, replaceableLogElement);
          replaceableLogElement =
            (replaceableLogElement + 1) % logMaxSize;
        } else {
          // First overwrite after the log fills: slot 0 is the oldest, so slot 1 is next. With
          // logMaxSize 100, the index then walks 1 to 99 and wraps back to 0; with logMaxSize 1 it
          // stays 0.
          log.setElementAt(msg, 0);
          replaceableLogElement = 1 % logMaxSize;
        }
      }
    }

    /**
     * Error handling routine. Generates runtime error message
     *  
     */
    public EvaluatorException runtimeError(
      String message,
      String sourceName,
      int line,
      String lineSource,
      int lineOffset) {

      // Rhino throws the returned exception. Because its flag is false, error(Throwable) reports
      // it with its location.
      JSRuntimeErrorException e =
        new JSRuntimeErrorException(
          message,
          sourceName,
          line,
          lineSource,
          lineOffset,
          /*suppress*/
          false);
      if (debug) {
        Debugger.trace("ScriptContext.ErrorHandler.runtimeError() with error = " + e);
      }
      return e;
    }

    /**
     * This is called from RequestProcessor(s), make sure resources are 
     * cleaned up taking that into consideration.
     */
    private final boolean callEventHandler(
      String msg,
      String srcName,
      int lineNumber) {
      // Returns true to skip the status, log entry and console output. That happens when a
      // callable onerror returns a truthy value, or when onerror is explicitly null. A missing or
      // non-object onerror, or an error raised inside onerror, gives false.
      boolean suppressDialog = false;
      try {

        ObjectType rootobj = (ObjectType) context.getObject();
        ValueType errorhandler = rootobj.getRootObject().get("onerror");
        if ((errorhandler != null)
          && (errorhandler instanceof ObjectType)) {
          if (inEventHandler) {
            // Don't invoke error handlers for errors occuring in error handlers.
            return suppressDialog;
          }
          // Set before the call so errors raised inside the handler run immediately and are not
          // offered to it again. finally clears it even when the handler throws.
          inEventHandler = true;
          try {
            // Arguments are message, source name and line number, in that order.
            ValueType result =
              ((ObjectType) errorhandler).call(
                context,
                new ListType().push(new StringType(msg)).push(new StringType(srcName)).push(new NumberType(lineNumber)));
            suppressDialog =
              ((Boolean) result.toBooleanType().translate()).booleanValue();
          } catch (Throwable t) {
            // Handler failures go through the normal throwable reporting, and the log is flushed
            // afterwards.
            context.error(t);
          } finally {
            context.showErrors();
            inEventHandler = false;
          }
        } else if (errorhandler == NullType.nullValue) {
          suppressDialog = true;
        }
      } catch (JavaScriptException e) {
        // A failure reading onerror is only traced, and the error is then not suppressed.
        e.printStackTrace();
      }
      return suppressDialog;
    }

    ErrorHandler(ScriptContext c) {
      super();
      this.context = c;
      this.inEventHandler = false;
    }

    /**
     * True while onerror is being called.
     */
    private boolean inEventHandler;

    /**
     * Carries one error report so it can run later on the script queue.
     */
    private final static class PostErrorRequest
      extends sunw.hotjava.misc.RequestProcessor.Request {
      private ErrorHandler eh;
      private String msg;
      private String srcName;
      private int lineNumber;
      private String lineSource;
      private int lineOffset;

      public PostErrorRequest(
        ErrorHandler eh,
        String msg,
        String srcName,
        int lineNumber,
        String lineSource,
        int lineOffset) {
        super();
        this.eh = eh;
        this.msg = msg;
        this.srcName = srcName;
        this.lineNumber = lineNumber;
        this.lineSource = lineSource;
        this.lineOffset = lineOffset;
      }

      public void execute() {
        // Unless onerror suppressed it, the error sets the status bar and is formatted and logged,
        // and the log is flushed if the console is shown.
        boolean suppressDialog =
          eh.callEventHandler(msg, srcName, lineNumber);
        if (debug && suppressDialog) {
          Debugger.trace("suppressing ScriptContext.ErrorHandler.error() with message = " + msg);
        }
        if (!suppressDialog) {
          if (debug) {
            Debugger.trace("ScriptContext.ErrorHandler.error() with message = " + msg);
          }
          eh.postStatus();
          String errorMsg =
            getErrorMessage(
              msg,
              srcName,
              lineNumber,
              lineSource,
              lineOffset,
              /*theWarning*/
              false);
          eh.logMessage(errorMsg);
          eh.context.showErrors();
        }

      }

    }
  }

  /**
   * Mirrors the console dialog's visibility into the static printMessages flag. Showing the
   * console also prints any messages logged while it was hidden.
   */
  private static final class ScriptContextConsoleListener
    implements ConsoleDialogListener {

    public ScriptContextConsoleListener(final BrowserContainer bc) {
      bc.addConsoleDialogListener(this);
    }

    public void consoleShown() {
      printMessages = true;
      ScriptContext.showErrorsInternal();
    }

    public void consoleDismissed() {
      printMessages = false;
    }
  }

  /**
   * Runtime error that keeps Rhino's location details so error(Throwable) can format it with its
   * source and caret.
   */
  private static final class JSRuntimeErrorException
    extends EvaluatorException {
    private boolean suppress;
    private String sourceName;
    private String linesource;
    private int line;
    private int lineoffset;

    /**
     * Constructor for JSRuntimeErrorException.
     */
    JSRuntimeErrorException(
      String message,
      String sourceName,
      int line,
      String lineSource,
      int lineOffset,
      boolean suppress) {
      super(message);
      this.suppress = suppress;
      this.sourceName = sourceName;
      this.line = line;
      this.linesource = lineSource;
      this.lineoffset = lineOffset;
    }

    public boolean wasReported() {
      return suppress;
    }
    public String getSourceName() {
      return sourceName;
    }
    public String getLineSource() {
      return linesource;
    }
    public int getLine() {
      return line;
    }
    public int getLineOffset() {
      return lineoffset;
    }
  }
}
