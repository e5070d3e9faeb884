/*
 * A handler kept in a class-keyed module map.
 */
package app.modules;

public interface ModuleHandler {
}
