// Replacement for the app's own server (BZServer): the dinner-date actions (issue 11).
package bzserver;

public class YueF {

	static void register() {
	}
}
