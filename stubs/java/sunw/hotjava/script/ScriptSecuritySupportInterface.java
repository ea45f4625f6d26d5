/* Stand-in for the browser host: a scripting engine's security support for one page. */
package sunw.hotjava.script;

public interface ScriptSecuritySupportInterface {
}
