/*
 * Something that ResourceUtils.shutdownAndClose releases: an AutoCloseable or an ExecutorService.
 */
package app.camera.extension;

public interface ShutdownTarget {

   void close() throws Exception;
}
