/*
 * Progress of a load that counts bytes: state 1 while one runs, and how many of its bytes are
 * read. The loading screen shows the percentage while state is 1.
 */
package unnamed;

public final class Loader {
	public static int state = 0;
	public static int loadedBytes = 0;
	public static int totalBytes = 0;
}
