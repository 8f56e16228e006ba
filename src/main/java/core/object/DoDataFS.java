/*
 * Data folder of an app; it adds nothing to DoFolder's name lookup.
 */
package core.object;

public class DoDataFS extends DoFolder {
	public DoDataFS(String rootPath) {
		super(rootPath);
	}
}
