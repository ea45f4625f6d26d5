/* Stand-in for the browser host: a scripting engine's context for one page. */
package sunw.hotjava.script;

public interface ScriptContextInterface {
}
