/*
 * Builds the nickname entry screen, which shows an icon, a hint text and a text field preset to
 * the given default, plus an Ok command. The items are appended only after all three are created,
 * so an IOException while loading the icon leaves the form without items.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NicknameForm
    extends Form
{
    public static String hintText = "If you are registered at playhub.example enter your player-id. If not just enter your nickname.";
    /**
     * Static, so each newly built form replaces the field that other code reads; it accepts up to
     * 80 characters of any kind.
     */
    public static TextField nicknameField;
    private static ImageItem iconItem;
    private static StringItem linkItem;
    /**
     * Shared by every instance so a listener can compare the command it receives against this one;
     * priority 2.
     */
    public static final Command okCommand = new Command("Ok", Command.OK, 2);
    public NicknameForm (String defaultNick) {
	super("PlayHub Network");

	try
	{
	    linkItem = new StringItem("(www.playhub.example)\n", hintText);
	    iconItem = new ImageItem("PlayHub", Image.createImage("/rxicon.png"), Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, "PlayHub");
	    nicknameField = new TextField("Nickname", defaultNick, 80, TextField.ANY);

	    append(iconItem);
	    append(linkItem);
	    append(nicknameField);
	    addCommand(okCommand);
	}
	catch (IOException e) {}
    }
}
