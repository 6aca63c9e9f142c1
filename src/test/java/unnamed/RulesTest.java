/*
 * Calls the game's classes straight from the test, with KidGame's statics set up by hand, to check
 * the rules under the jobs. These cover digits, deaths, tiles, enemies, projectiles, particles,
 * ObjectList, the record store, the score URL, strings and images. Booting one phone first starts
 * MicroEmulator and empties target/phone-home, so the record store starts empty.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, through the game's own classes, on the phone MicroEmulator plays. */
public class RulesTest {
    private static Phone phone;
    private Player player;

    @BeforeClass
    public static void phone() throws Exception {
        phone = Phone.boot();
        phone.close();
    }

    @AfterClass
    public static void closePhone() {
        KidGame.player = null;
    }

    /**
     * Runs before each test, and again inside tests, to give a fresh level: an empty 2048-byte
     * map, empty lists, cheats and DOWN off, the camera at 0 and a player spawned at column 2, row
     * 6. Blinking and invulnerability are cleared so deaths count at once.
     */
    @Before
    public void level() {
        KidGame.resources = new PngLoader("/pal");
        KidGame.particles = new ObjectList();
        KidGame.projectiles = new ObjectList();
        KidGame.tileMap = new byte[2048];
        KidGame.cheatUnlocked = false;
        KidGame.DOWN_PRESSED = false;
        KidGame.camX = 0;
        player = KidGame.player = new Player();
        player.reset();
        player.spawn(2, 6);
        player.blinkTimer = 0;
        player.invulnerable = false;
    }

    /**
     * Calls updateScore first so that score reflects the digits added so far.
     */
    private int score() {
        player.updateScore();
        return player.score;
    }

    @Test
    public void scoreDigitsCarry() {
        // 98 plus 5 carries twice to 103; adding 09897 gives exactly 10000; adding 99999 more
        // holds at 99999.
        player.addScore(0, 0, 0, 9, 8);
        player.addScore(0, 0, 0, 0, 5);
        assertEquals(103, score());
        player.addScore(0, 9, 8, 9, 7);
        assertEquals(10000, score());
        player.addScore(9, 9, 9, 9, 9);
        assertEquals("the counter holds at its top", 99999, score());
    }

    @Test
    public void bonusCarriesAndPast99GivesALife() {
        // 9 plus 1 carries into {1, 0}. From 99, one more wraps to {0, 0} and adds a fourth life
        // and one particle.
        player.addBonus(0, 9);
        player.addBonus(0, 1);
        assertArrayEquals(new int[] {1, 0}, player.bonusDigits);
        player.bonusDigits = new int[] {9, 9};
        player.addBonus(0, 1);
        assertEquals(4, player.lives);
        assertArrayEquals(new int[] {0, 0}, player.bonusDigits);
        assertEquals(1, KidGame.particles.size);
    }

    @Test
    public void deathIsIgnoredWhileBlinkingOrDyingCostsTheArmedStateAndEndsTheGameAtZero() {
        // onDeath case by case: while invulnerable, nothing happens; while armed, fireArmed is
        // lost but not a life. Otherwise a life goes and deathTimer starts at 20, and deaths are
        // ignored while it runs; cheatUnlocked also blocks a loss. The last life leaves deathTimer
        // at 64 and the score updated to 100.
        player.invulnerable = true;
        player.onDeath();
        assertEquals(3, player.lives);
        player.invulnerable = false;
        player.fireArmed = true;
        player.onDeath();
        assertEquals("armed: the state is lost, not a life", 3, player.lives);
        assertFalse(player.fireArmed);
        assertNotNull(KidGame.kidSprite);
        player.onDeath();
        assertEquals(2, player.lives);
        assertEquals(20, player.deathTimer);
        player.onDeath();
        assertEquals("dying", 2, player.lives);
        player.deathTimer = 0;
        KidGame.cheatUnlocked = true;
        player.onDeath();
        assertEquals("cheat 6662", 2, player.lives);
        KidGame.cheatUnlocked = false;
        player.lives = 1;
        player.addScore(0, 0, 1, 0, 0);
        player.onDeath();
        assertEquals(0, player.lives);
        assertEquals("game over", 64, player.deathTimer);
        assertEquals(100, player.score);
    }

    @Test
    public void theKidLandsOnFloorCodesFallsThroughOthersAndStopsAtWalls() {
        // Row 7 is floor code 15 across columns 0 to 7, except code 14 at column 3; code 19 stands
        // at column 6 of row 6.
        for (int col = 0; col < 8; col++) KidGame.tileMap[col + (7 << 8)] = 15;
        KidGame.tileMap[3 + (7 << 8)] = 14;
        KidGame.tileMap[6 + (6 << 8)] = 19;
        for (int frame = 0; frame < 10; frame++) player.update();
        assertTrue(player.onGround);
        // The kid falls to y 96, row 6, standing on row 7. Moved to x 48, column 3, it loses the
        // ground over code 14.
        assertEquals(96, player.posY);
        player.posX = 48;
        player.update();
        assertFalse("code 14 does not stand", player.onGround);
        player.posX = 32;
        player.posY = 96;
        player.fallSpeed = 0;
        for (int frame = 0; frame < 40; frame++) {
            player.moveSpeed = 2;
            player.update();
        }
        // Forty frames at speed 2 from x 32 would reach 112, but the kid stops at x 80, column 5,
        // beside column 6.
        assertEquals("stopped by the wall in column 6", 80, player.posX);
    }

    @Test
    public void enemiesAreStompedOrHurtCoinsPayDoorsKeepTheCheckpointAndOldOnesFinish() {
        Enemy walker = new Enemy(2, 6, (byte) 0, 0, 0, false);
        // Falling onto the walker at y 90 with fall speed 3 stomps it for 100 points. Meeting it
        // with fall speed 0 costs a life and leaves the walker alive.
        player.posY = 90;
        player.fallSpeed = 3;
        walker.update(player);
        assertTrue("stomped", walker.finished);
        assertEquals(100, score());
        assertEquals(3, player.lives);
        walker = new Enemy(2, 6, (byte) 0, 0, 0, false);
        player.fallSpeed = 0;
        walker.update(player);
        assertFalse(walker.finished);
        assertEquals("touched", 2, player.lives);

        level();
        player.fireArmed = true;
        player.posY = 90;
        player.fallSpeed = 3;
        new Enemy(2, 6, (byte) 0, 0, 0, false).update(player);
        assertEquals("stomped while armed: one explosion", 100, score());

        level();
        KidGame.tileMap[3 + (6 << 8)] = 37;
        // A kind 9 object at column 3, row 6 pays 25 points and one bonus, ends, and clears its
        // map cell, which held 37.
        Enemy coin = new Enemy(3, 6, (byte) 9, 0, 0, false);
        player.posX = 40;
        assertFalse(coin.update(player));
        assertTrue(coin.finished);
        assertEquals(25, score());
        assertEquals(1, player.bonusDigits[1]);
        assertEquals(0, KidGame.tileMap[3 + (6 << 8)]);

        Enemy door = new Enemy(5, 6, (byte) 11, 0, 0, false);
        player.posX = 80;
        door.update(player);
        assertFalse("the door needs down", door.finished);
        // The kind 11 door acts only with DOWN held. It then makes its own cell the checkpoint and
        // sets resetTimer to 100.
        KidGame.DOWN_PRESSED = true;
        door.update(player);
        assertEquals(5, player.checkpointX);
        assertEquals(6, player.checkpointY);
        assertEquals(100, KidGame.resetTimer);

        // With camX at 20, a kind 1 object at column 10 ends, while a kind 6 object there stays.
        KidGame.camX = 20;
        Enemy left = new Enemy(10, 2, (byte) 1, 0, 0, false);
        assertFalse(left.update(player));
        assertTrue("left behind the camera", left.finished);
        Enemy platform = new Enemy(10, 2, (byte) 6, 0, 0, false);
        platform.update(player);
        assertFalse("platforms stay", platform.finished);
    }

    @Test
    public void projectilesHitTheirGroupBurstsOnlyWhenFinishedAndRisingPickupsPass() {
        // The last argument of collides is the group, and a group 1 projectile hits only group 1.
        // Kind 2 hits nothing until 16 moves finish it; kind 4 passes while rising fast and hits
        // after two moves.
        assertFalse(new Projectile(1, (byte) 0, 0, 0, 0, 0).collides(0, 0, 20, 10, 2));
        assertTrue(new Projectile(1, (byte) 0, 0, 0, 0, 0).collides(0, 0, 20, 10, 1));
        Projectile burst = new Projectile(1, (byte) 2, 16, 40, 0, 0);
        assertFalse(burst.collides(16, 33, 20, 10, 1));
        for (int frame = 0; frame < 16; frame++) burst.move(0);
        assertTrue(burst.finished);
        assertTrue(burst.collides(16, 33, 20, 10, 1));
        Projectile pickup = new Projectile(1, (byte) 4, 16, 40, 0, 0);
        assertFalse("rising fast", pickup.collides(16, 40, 20, 10, 1));
        pickup.move(0);
        pickup.move(0);
        assertTrue(pickup.collides(16, pickup.posY, 20, 10, 1));
    }

    @Test
    public void eachParticleKindEnds() {
        // kinds 0, 3 and 4 end when their frames run out; the others after their first frame step
        int[] lastFrame = {3, 3, 11, 8, 4, 4, 5, 0, 4, 5};
        for (int kind = 0; kind < lastFrame.length; kind++) {
            Particle particle = new Particle(32, 32, kind);
            boolean going;
            // Advances until advance returns false or the particle finishes, so going tells which
            // of the two ended it.
            while ((going = particle.advance()) && !particle.finished) { }
            assertTrue("kind " + kind, particle.finished);
            assertEquals("kind " + kind, kind == 0 || kind == 3 || kind == 4, !going);
            assertEquals("kind " + kind, lastFrame[kind], particle.frame);
        }
    }

    @Test
    public void objectsCanBeRemovedWhileTheListIsWalked() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < 40; i++) list.add(Integer.valueOf(i));
        // Walking down from the top, each removal shifts only entries already visited, so none is
        // skipped; the 14 multiples of 3 remain in order.
        for (int index = list.size; --index >= 0; )
            if (((Integer) list.get(index)) % 3 != 0) list.remove(index);
        assertEquals(14, list.size);
        for (int i = 0; i < list.size; i++) assertEquals(Integer.valueOf(i * 3), list.get(i));
    }

    @Test
    public void scoresAndProgressComeBackAsSavedAndDefaultsAreWrittenFirst() throws Exception {
        // The store is empty, so loading gives five 1000 entries and writes them, and a fresh
        // SaveStore on Dkid2 then finds them.
        KidGame.loadScores();
        assertArrayEquals(new int[] {1000, 1000, 1000, 1000, 1000}, KidGame.highScores);
        assertTrue("defaults written", new SaveStore("Dkid2").load());
        KidGame.highScores[2] = 4321;
        KidGame.highScoreNames[2] = "Bob";
        KidGame.playerName = "Bob";
        KidGame.currentLevel = 3;
        KidGame.currentStage = 2;
        KidGame.saveScores();
        // Zeroing the saved level and stage first shows that the reload restores 3 and 2. Table
        // names come back lower-cased, while playerName keeps its case.
        KidGame.savedLevel = KidGame.savedStage = 0;
        KidGame.loadScores();
        assertEquals(4321, KidGame.highScores[2]);
        assertEquals("bob", KidGame.highScoreNames[2]);
        assertEquals("Bob", KidGame.playerName);
        assertEquals(3, KidGame.savedLevel);
        assertEquals(2, KidGame.savedStage);
    }

    @Test
    public void withNoSettingTheScoreIsPostedOverHttps() throws Exception {
        // With scoreserver.url cleared, prepareSubmit uses its built-in HTTPS address.
        System.clearProperty("scoreserver.url");
        ScoreSubmitter.setPlayerId(1);
        ScoreSubmitter.setPassword("pw");
        ScoreSubmitter.setGameId(19);
        ScoreSubmitter.prepareSubmit("Ace", 1500, "1500");
        java.lang.reflect.Field url = ScoreSubmitter.class.getDeclaredField("submitUrl");
        url.setAccessible(true);
        assertEquals("https://www.scoreserver.example/rxscadd.php", url.get(null));
    }

    @Test
    public void localizedStringsAreFoundByTheirLine() throws Exception {
        KidGame game = new KidGame();
        assertEquals("GAME OVER", game.readLocalizedString("/loc", 1));
        assertEquals("SENDING SCORE...", game.readLocalizedString("/loc", 13));
    }

    @Test
    public void imagesDecodeWithThePaletteSplicedIn() {
        // Images decode through the PngLoader that level set up with /pal, and a frame can be read
        // at a levelOffsets offset inside a level's data file.
        Image kid = KidGame.resources.loadImage("/kid");
        assertEquals(96, kid.getWidth());
        Image frame = KidGame.resources.loadImageAt("/world2.dat", KidGame.levelOffsets[1][7]);
        assertEquals(16, frame.getHeight());
    }
}
