/*
 * Base MIDlet that starts the game. createGame builds the KidGame and publishes this object as
 * KidGame.startup, and startGame, which needs game, shows it and hands the display to KidGame
 * before init. shutdown stops the game thread only when a game exists.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class Startup
    extends MIDlet
{
    public void startGame() {
	display = Display.getDisplay(this);
	display.setCurrent(game);
	KidGame.display = display;
	game.init();
    }


    public void destroyApp (boolean unconditional)  throws MIDletStateChangeException{
    }

    public void pauseApp() {
	game.pauseGame();
    }

    final void shutdown ()  {
	if (game != null)
	    KidGame.stopThread();
	iMidlet.fxEnd();
    }

    public void createGame()
    {
	try {
	    game = new KidGame();
	    KidGame.startup = this;
	}
	catch (IOException e)  { }
    }

    public Display display;
    public KidGame game;
}
