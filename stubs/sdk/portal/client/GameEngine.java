// Stand-in for the games portal's client SDK (its start, advert and exit screens), which no
// registry serves. It shows no screens: each one ends at once and hands on as the SDK would.
package sdk.portal.client;

import unnamed.iMidlet;

public class GameEngine
{
    public static String serverUrl = "";
    public static String appSuffix = "";
    public Object options;
    private final iMidlet midlet;

    public GameEngine(iMidlet midlet) {
	this.midlet = midlet;
    }

    /** The start screen ends and hands over to the game. */
    public void start() {
	midlet.fxStart();
    }

    public void setPlacements(int[] placements) {
    }

    /** Screen 16 is the exit screen; when it ends the MIDlet is destroyed. */
    public void showScreen(byte screen) {
	if (screen == 16)
	    midlet.fxDestroy();
    }

    public static void cleanup() {
    }
}
