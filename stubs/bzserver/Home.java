// Replacement for the app's own server (BZServer): the home screen's feeds, the message centre, VIP and location (issue 6).
package bzserver;

public class Home {

	static void register() {
	}
}
