/*
 * Each test boots a phone with an empty record store and drives the menu with Phone's taps,
 * reading KidGame's statics for the state, the menu index and the cheat flags. State 2 is the
 * menu, state 1 the score table and state 6 the info screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's jobs, each from the MIDlet's start. */
public class MenuTest extends OnPhone {
    @Test
    public void titleLoopAlternatesTableAndMenuAndKeepsTheChoiceInBounds() throws Exception {
        phone = Phone.boot();
        // With no saved progress the lowest choice is 1, so index 0, Continue, cannot be reached.
        assertEquals("no Continue without progress", 1, phone.num("minChoice"));
        phone.waitState(1, 5000);
        phone.tap(Phone.FIVE);
        assertEquals(2, phone.state());
        phone.tap(Phone.LEFT);
        assertEquals(1, phone.num("menuIndex"));
        // The index stops at 4: five RIGHT taps from 1 would otherwise reach 6, and UP then steps
        // back one.
        for (int i = 0; i < 5; i++) phone.tap(Phone.RIGHT);
        assertEquals(4, phone.num("menuIndex"));
        phone.tap(Phone.UP);
        assertEquals(3, phone.num("menuIndex"));
    }

    @Test
    public void infoScreenReturnsToTheMenuOnFive() throws Exception {
        phone = Phone.boot();
        phone.menuTo(3);
        phone.tap(Phone.FIVE);
        assertEquals(6, phone.state());
        phone.tap(Phone.FIVE);
        assertEquals(2, phone.state());
    }

    @Test
    public void exitStopsTheGameShowsTheExitScreenAndDestroysTheMidlet() throws Exception {
        phone = Phone.boot();
        phone.menuTo(4);
        phone.tap(Phone.SELECT);
        assertFalse((Boolean) phone.get("running"));
        assertTrue("exit screen shown", (Boolean) Phone.of(phone.midlet, "bDestroyAdvShowed"));
        assertTrue("destroyed", (Boolean) Phone.of(phone.midlet, "destroyed"));
    }

    @Test
    public void cheatCodesOnTheMenu() throws Exception {
        phone = Phone.boot();
        // Codes are typed on the menu as '*', four digits, '#'. After 6662, touching the walker at
        // column 14 costs no life.
        phone.cheat("1234");
        assertFalse("a wrong code does nothing", (Boolean) phone.get("cheatActive"));
        phone.cheat("9866");
        assertTrue("power-up", (Boolean) phone.player("fireArmed"));
        assertTrue((Boolean) phone.get("cheatActive"));
        phone.cheat("6662");
        phone.newGame();
        phone.press(Phone.RIGHT);
        phone.waitUntil("the walker met", () -> phone.col() >= 14);
        assertEquals("the kid cannot die", 3, phone.lives());
        phone.release(Phone.RIGHT);
        phone.skipStage();
        assertEquals("7667 passed the stage", 2, phone.num("currentStage"));
    }
}
