// Replacement for the app's own server (BZServer): the state actions (issue 9).
package bzserver;

public class States {

	static void register() {
	}
}
