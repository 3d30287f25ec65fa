/*
 * Reports resize progress and outcome on the worker thread; operation is 1 for resize, else 0.
 */
package cyb.satheesh.filerenamer.service;

public interface ServiceCallback {
	public void updateProgress(int progressMax, int progress, String status);
	public void failed(int operation, String message);
	public void stopped(int operation);
	public void completed(int operation);
	public void needUserInput(int operation);
}
