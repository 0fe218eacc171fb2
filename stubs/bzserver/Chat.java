// Replacement for the app's own server (BZServer): the chat transport, contacts sync and pushes (issue 7).
package bzserver;

public class Chat {

	static void register() {
	}
}
