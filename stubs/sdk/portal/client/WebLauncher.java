// Stand-in for the games portal's client SDK: opens a page as a phone does, through the MIDlet.
package sdk.portal.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class WebLauncher
{
    public static void open(String url, MIDlet midlet, Canvas canvas, Object options, Object extra) {
	try {
	    midlet.platformRequest(url);
	} catch (Exception e) {
	}
    }
}
