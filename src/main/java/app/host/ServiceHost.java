/*
 * A host that ResourceUtils.shutdownAndCloseHost releases: an AutoCloseable or an ExecutorService.
 */
package app.host;

public interface ServiceHost {

   void close() throws Exception;
}
