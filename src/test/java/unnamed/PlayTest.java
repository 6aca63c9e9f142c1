/*
 * Plays whole games on a freshly booted phone with keys only, and checks each job through
 * KidGame's statics and the player's fields. Positions are pixels, and Phone.col shifts them right
 * four into 16-pixel columns, so x 16 is column 1 and x 460 is column 28. Stages are passed with
 * the 7667 cheat through Phone.skipStage rather than by play.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The play jobs, each from the MIDlet's start, with keys. */
public class PlayTest extends OnPhone {
    /**
     * The five entries an empty record store starts with; tests whose play ends below 1000 expect
     * this table unchanged.
     */
    private static final int[] DEFAULT_TABLE = {1000, 1000, 1000, 1000, 1000};
    @Test
    public void newGameShowsTheStoryLoadsTheFramesAndPlaysLevelOne() throws Exception {
        phone = Phone.boot();
        phone.menuTo(1);
        phone.tap(Phone.FIVE);
        // Each story page is state 8, with menuIndex counting the page from 0; the last tap leads
        // to loading, state 10.
        for (int page = 0; page < 4; page++) {
            assertEquals(8, phone.state());
            assertEquals(page, phone.num("menuIndex"));
            phone.tap(Phone.FIVE);
        }
        phone.waitState(10, 2000);
        Object[] frames = (Object[]) phone.get("frameImages");
        // Frame 0 is still null when loading begins, so the frames are read while the bar fills;
        // by play, state 4, all 23 are set.
        assertNull("frames load while the bar fills", frames[0]);
        phone.waitState(4, 5000);
        for (int i = 0; i < 23; i++) assertNotNull(frames[i]);
        assertTrue("banner", phone.num("bannerTimer") > 0);
        assertEquals(1, phone.num("currentLevel"));
        assertEquals(1, phone.num("currentStage"));
    }

    @Test
    public void coinsScoreEnemiesAndPitsCostLivesAndTheKidReturnsAtTheCheckpoint() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        assertNull(phone.enemy(0));
        phone.press(Phone.RIGHT);
        phone.waitUntil("the walker spawned", () -> phone.enemy(0) != null);
        assertTrue("the map scrolls", phone.num("camX") > 0);
        phone.release(Phone.RIGHT);
        // The first death is the walker, which puts the kid back at x 16 with a bonus of 10 and
        // 500 points. The second pass adds 500 more and 125 for the stomp, and the next death is
        // the pit.
        phone.runToDeath();
        assertEquals("touching the walker", 2, phone.lives());
        assertEquals("back at the checkpoint", 16, phone.x());
        assertEquals(10, phone.bonus());
        assertEquals(500, phone.score());
        phone.stompWalker();
        assertEquals("ten coins and the stomp", 500 + 500 + 125, phone.score());
        phone.runToDeath();
        assertEquals("the pit", 1, phone.lives());
        assertEquals(16, phone.x());
        assertEquals(20, phone.bonus());
    }

    @Test
    public void doorLeadsToTheBonusRoomAndBackAndTheObjectToTheCheckpoint() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        phone.stompWalker();
        phone.jumpPit();
        // Holding DOWN at the object, at x 460 or more, sends the kid back to the checkpoint at x
        // 16. The walker and the pit must then be passed again.
        phone.waitUntil("the object", () -> phone.x() >= 460);
        phone.press(Phone.DOWN);
        phone.waitUntil("the checkpoint", () -> phone.x() == 16);
        phone.release(Phone.DOWN);
        phone.release(Phone.RIGHT);
        phone.stompWalker();
        phone.jumpPit();
        phone.waitUntil("the door", () -> phone.x() >= 400);
        phone.release(Phone.RIGHT);
        phone.press(Phone.DOWN);
        // DOWN at the door, at x 400, moves the kid to column 128. Running right there ends at
        // column 26 beside the door, with five more bonus and no life lost.
        phone.waitUntil("the bonus room", () -> phone.col() == 128);
        phone.release(Phone.DOWN);
        phone.waitUntil("the room's floor", () -> (Boolean) phone.player("onGround"));
        int bonus = phone.bonus();
        phone.press(Phone.RIGHT);
        phone.waitUntil("back at the door", () -> phone.col() == 26);
        phone.release(Phone.RIGHT);
        assertEquals("the room's coins", bonus + 5, phone.bonus());
        assertEquals("falling out costs no life", 3, phone.lives());
    }

    @Test
    public void stagesReorderTheBlocksLevelsLoadTheirOwnAndProgressIsSaved() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        byte[] map = (byte[]) phone.get("tileMap");
        // Map rows are 256 bytes (col + (row << 8) in RulesTest), so marker is column 8 of row 3,
        // and 5 * 32 + marker is the same cell in the 32-column block at index 5. On stage 2, tile
        // 47 and tile 0 swap between blocks 5 and 7.
        int marker = 8 + (3 << 8);
        assertEquals(47, map[5 * 32 + marker]);
        assertEquals(0, map[7 * 32 + marker]);
        phone.skipStage();
        assertEquals(2, phone.num("currentStage"));
        assertEquals("file block 0 now stands fifth", 0, map[5 * 32 + marker]);
        assertEquals("file block 6 now stands last", 47, map[7 * 32 + marker]);
        Object frame = ((Object[]) phone.get("frameImages"))[0];
        // Passing stages 2 to 5 brings level 2, stage 1, so a level holds four stages. The new
        // level has its own background colour and a new frame 0.
        for (int stage = 3; stage <= 5; stage++) phone.skipStage();
        assertEquals(2, phone.num("currentLevel"));
        assertEquals(1, phone.num("currentStage"));
        assertEquals("level 2's colours", 15197887, phone.num("bgColor"));
        assertNotSame("level 2's frames", frame, ((Object[]) phone.get("frameImages"))[0]);
        phone.close();
        // Restart keeps the record store, so the reached level and stage are read back.
        phone = Phone.restart();
        assertEquals(2, phone.num("savedLevel"));
        assertEquals(1, phone.num("savedStage"));
    }

    @Test
    public void gameOverWithAScoreThatDoesNotQualifyReturnsToTheMenu() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        for (int life = 3; life > 0; life--) {
            phone.waitUntil("the kid standing", () -> (Boolean) phone.player("onGround"));
            phone.press(Phone.RIGHT);
            phone.waitUntil("a run-up", () -> phone.x() >= 40);
            phone.press(Phone.UP);
            // Holding UP for 700 ms after a run-up gives a long jump that ends in a lost life. The
            // jump clears most coins, so the score stays under 1000.
            Thread.sleep(700);
            phone.release(Phone.UP);
            int lives = life;
            phone.waitUntil("a life lost", () -> phone.lives() < lives);
            phone.release(Phone.RIGHT);
        }
        assertTrue("jumping over most coins", phone.score() < 1000);
        assertEquals("GAME OVER shows", 4, phone.state());
        // GAME OVER stays in state 4 before the menu, and the canvas stays shown, so no nickname
        // form opened.
        phone.waitState(2, 6000);
        assertArrayEquals(DEFAULT_TABLE, (int[]) phone.get("highScores"));
        assertSame("no nickname form", phone.game(), phone.shown());
    }

    @Test
    public void continueResumesTheGameOrStartsTheSavedStage() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        phone.press(Phone.RIGHT);
        phone.waitUntil("a few coins", () -> phone.x() >= 100);
        phone.release(Phone.RIGHT);
        phone.waitUntil("the kid still", () -> ((Number) phone.player("moveSpeed")).intValue() == 0);
        int x = phone.x(), bonus = phone.bonus();
        phone.tap(Phone.STAR);
        assertEquals(2, phone.state());
        // With a game under way, '*' opens the menu with Continue at index 0, and FIVE resumes at
        // the same position and bonus.
        assertEquals("Continue offered", 0, phone.num("menuIndex"));
        phone.tap(Phone.FIVE);
        assertEquals(4, phone.state());
        assertEquals(x, phone.x());
        assertEquals(bonus, phone.bonus());
        // Key -21 also leaves play for the menu within a second.
        phone.press(-21);
        phone.waitState(2, 1000);
        phone.release(-21);
        phone.skipStage();
        phone.close();
        // After a restart, Continue starts the saved progress: level 1, stage 2, as reached by
        // skipStage.
        phone = Phone.restart();
        assertEquals("Continue offered for the saved stage", 0, phone.num("menuIndex"));
        phone.tap(Phone.FIVE);
        phone.waitState(4, 5000);
        assertEquals(1, phone.num("currentLevel"));
        assertEquals(2, phone.num("currentStage"));
    }

    @Test
    public void randomModePlaysRandomStagesAndLeavesTheTableAlone() throws Exception {
        phone = Phone.boot();
        phone.menuTo(2);
        phone.tap(Phone.FIVE);
        phone.waitState(4, 5000);
        assertTrue((Boolean) phone.get("randomMode"));
        assertTrue(phone.num("currentLevel") >= 1 && phone.num("currentLevel") <= 4);
        assertTrue(phone.num("currentStage") >= 1 && phone.num("currentStage") <= 2);
        for (byte block : (byte[]) phone.get("randomOrder")) assertTrue(block >= 0 && block <= 8);
        phone.skipStage();
        assertTrue("another random stage", (Boolean) phone.get("randomMode"));
        // Three deaths end the random game on the menu without Continue, with the table and the
        // shown screen as before.
        for (int life = 0; life < 3; life++) phone.runToDeath();
        phone.waitState(2, 6000);
        assertFalse((Boolean) phone.get("continueAvailable"));
        assertArrayEquals(DEFAULT_TABLE, (int[]) phone.get("highScores"));
        assertSame(phone.game(), phone.shown());
    }

    @Test
    public void finishingLevelFourShowsTheEndingAndSavesLevelOne() throws Exception {
        phone = Phone.boot();
        phone.newGame();
        // Fifteen passes from level 1, stage 1 reach the sixteenth stage: level 4, stage 4.
        for (int stage = 1; stage < 16; stage++) phone.skipStage();
        assertEquals(4, phone.num("currentLevel"));
        assertEquals(4, phone.num("currentStage"));
        phone.tap(Phone.STAR);
        phone.cheat("7667");
        phone.menuTo(0);
        phone.tap(Phone.FIVE);
        // Passing the last stage shows the ending, state 9, over four pages counted in menuIndex,
        // and resets saved progress to level 1, stage 1.
        phone.waitState(9, 2000);
        for (int page = 0; page < 4; page++) {
            assertEquals(9, phone.state());
            assertEquals(page, phone.num("menuIndex"));
            phone.tap(Phone.FIVE);
        }
        assertEquals(2, phone.state());
        phone.close();
        phone = Phone.restart();
        assertEquals(1, phone.num("savedLevel"));
        assertEquals(1, phone.num("savedStage"));
    }

    @Test
    public void theAttractDemoPlaysAfterTheTableAndEndsOnFireOrByItself() throws Exception {
        phone = Phone.boot();
        phone.waitState(1, 5000);
        phone.waitState(4, 8000);
        assertTrue((Boolean) phone.get("demoMode"));
        assertEquals(1, phone.num("currentLevel"));
        phone.waitUntil("the kid running", () -> phone.x() > 48);
        phone.tap(Phone.FIVE);
        // FIVE in the demo returns to the menu, and 300 ms later the state is still 2, so the same
        // press selected no entry. Left idle, the demo runs again and then ends on the menu by
        // itself.
        assertEquals(2, phone.state());
        Thread.sleep(300);
        assertEquals("the fire picked nothing", 2, phone.state());
        phone.waitState(4, 10000);
        phone.waitState(2, 10000);
        assertFalse((Boolean) phone.get("demoMode"));
    }
}
