/*
 * Runs the analyzer on the command-line arguments, then exits with status 0.
 */
package hat;

public class Main {
	public static void main(String[] args) {
		new HAT().parseExecCmds(args);
        System.exit(0);
	}
}
