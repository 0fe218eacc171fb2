// Replacement for the app's own server (BZServer): the party actions (issue 8).
package bzserver;

public class Parties {

	static void register() {
	}
}
