/*
 * Plays to a 1500-point game over, which beats the default 1000 entries, and types a nickname into
 * the form. A local ScoreServer on a free port, named through scoreserver.url, receives the
 * submission or, once stopped, makes it fail.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import scoreserver.ScoreServer;

/** A qualifying score goes through the nickname form to the score server. */
public class ScoreTest extends OnPhone {
    private ScoreServer server;

    @After
    public void stopServer() {
        // Stops the local server's HTTP listener after each test, with no delay.
        if (server != null) server.http.stop(0);
    }

    /** New game, the first block's coins collected in each of the three lives: 1500 points. */
    private void playToGameOver() throws Exception {
        // Each of the three lives collects the first block's coins, 500 points, before dying: 3 ×
        // 500 = 1500.
        for (int life = 0; life < 3; life++) phone.runToDeath();
        assertEquals(1500, phone.score());
    }

    private void typeNameAndPressOk(String name) throws Exception {
        phone.waitState(5, 8000);
        // The form comes in state 5, once the game canvas is no longer the current screen.
        phone.waitUntil("the nickname form", () -> phone.shown() != phone.game());
        Displayable form = (Displayable) phone.shown();
        assertEquals("unnamed.NicknameForm", form.getClass().getName());
        Class<?> formClass = form.getClass();
        ((TextField) formClass.getField("nicknameField").get(null)).setString(name);
        // OK is fired by calling the form's own CommandListener, fetched through Displayable's
        // declared getCommandListener. The test then waits for the canvas and the menu to return.
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(form)).commandAction((Command) formClass.getField("okCommand").get(null), form);
        phone.waitUntil("the game back", () -> phone.shown() == phone.game());
        phone.waitState(2, 10000);
    }

    @Test
    public void theServerReceivesTheScoreAndItsReplyNamesTheEntry() throws Exception {
        server = new ScoreServer(0);
        // Port 0 lets the system pick a free port, and the URL points the game at it.
        System.setProperty("scoreserver.url", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
        phone = Phone.boot();
        phone.newGame();
        playToGameOver();
        typeNameAndPressOk("Ace");
        assertEquals(1, server.scores.size());
        Map<String, String> sent = server.scores.get(0);
        assertEquals("Ace", sent.get("pid"));
        assertEquals("1500", sent.get("score"));
        assertEquals(1500, ((int[]) phone.get("highScores"))[0]);
        assertEquals("Ace", ((String[]) phone.get("highScoreNames"))[0]);
        phone.close();
        phone = Phone.restart();
        assertEquals(1500, ((int[]) phone.get("highScores"))[0]);
        // After a restart, the stored name reads back lower-cased while playerName keeps the typed
        // case.
        assertEquals("ace", ((String[]) phone.get("highScoreNames"))[0]);
        assertEquals("Ace", phone.get("playerName"));
    }

    @Test
    public void withNoServerTheEntryKeepsAnEmptyNameAndTheTableIsSaved() throws Exception {
        ScoreServer closed = new ScoreServer(0);
        // The server is stopped at once, so submitting to its port fails. The entry keeps an empty
        // name, but the 1500 is still saved.
        closed.http.stop(0);
        System.setProperty("scoreserver.url", "http://127.0.0.1:" + closed.http.getAddress().getPort() + "/");
        phone = Phone.boot();
        phone.newGame();
        playToGameOver();
        typeNameAndPressOk("Ace");
        assertEquals("", ((String[]) phone.get("highScoreNames"))[0]);
        phone.close();
        phone = Phone.restart();
        assertArrayEquals(new int[] {1500, 1000, 1000, 1000, 1000}, (int[]) phone.get("highScores"));
    }

    @Test
    public void aScoreMadeWithACheatBringsNoForm() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        // skipStage enters cheat 7667, so the 1500 scored afterwards brings no form and leaves the
        // table unchanged.
        phone.skipStage();
        playToGameOver();
        phone.waitState(2, 6000);
        assertSame(phone.game(), phone.shown());
        assertArrayEquals(new int[] {1000, 1000, 1000, 1000, 1000}, (int[]) phone.get("highScores"));
    }
}
