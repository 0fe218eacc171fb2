// Replacement for the app's own server (BZServer): the profile actions (issue 10).
package bzserver;

public class Profiles {

	static void register() {
	}
}
