package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator, headless, in this JVM, and plays it as a user would:
 * keys go through the game's own keyPressed and keyReleased, and what the screen shows is read
 * from KidGame's statics, by reflection through the emulator's class loader.
 */
public class Phone {
    /**
     * FIVE, STAR and HASH are the character codes of '5', '*' and '#', so a digit char can be
     * passed as a key code.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, FIVE = 53, STAR = 42, HASH = 35;
    /**
     * Absolute, so that user.home names the same directory whatever the working directory is.
     */
    private static final File HOME = new File("target/phone-home").getAbsoluteFile();
    public final Object midlet;
    public final Class<?> kidGame;

    private Phone(Object midlet) throws Exception {
        this.midlet = midlet;
        // KidGame must come from the MIDlet's own class loader; a KidGame loaded by the caller's
        // loader would have separate statics.
        kidGame = midlet.getClass().getClassLoader().loadClass("unnamed.KidGame");
    }

    /** Starts unnamed.iMidlet on a phone with an empty record store, and waits for the menu. */
    public static Phone boot() throws Exception {
        // Deletes the old record store, so the game starts with no scores and no progress.
        delete(HOME);
        return restart();
    }

    /** Starts unnamed.iMidlet again, keeping the record store, and waits for the menu. */
    public static Phone restart() throws Exception {
        // Set before the start, so the file record store lands under HOME.
        System.setProperty("user.home", HOME.getPath());
        // The previous MIDlet is kept so that the loop waits for a new one instead of returning
        // the old one.
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "unnamed.iMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == old || MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("MIDlet did not start");
            Thread.sleep(20);
        }
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // State 2 is the menu.
        phone.waitState(2, 10000);
        return phone;
    }

    /** Stops the game thread, so that the next phone runs alone. */
    public void close() throws Exception {
        kidGame.getMethod("stopThread").invoke(null);
    }

    public Object get(String name) throws Exception {
        return field(kidGame, name).get(null);
    }

    public int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public Object player(String name) throws Exception {
        return of(get("player"), name);
    }

    public int lives() throws Exception {
        return ((Number) player("lives")).intValue();
    }

    public int x() throws Exception {
        return (Integer) player("posX");
    }

    public int col() throws Exception {
        // Tiles are 16 pixels wide; for example, posX 280 is column 17.
        return x() >> 4;
    }

    /** The score as the HUD shows it, from its five digits. */
    public int score() throws Exception {
        int score = 0;
        // For example, the digits {0, 1, 5, 0, 0} give 1500.
        for (int digit : (int[]) player("scoreDigits")) score = score * 10 + digit;
        return score;
    }

    public int bonus() throws Exception {
        int[] digits = (int[]) player("bonusDigits");
        // For example, {1, 0} gives 10.
        return digits[0] * 10 + digits[1];
    }

    public Object game() throws Exception {
        return of(midlet, "game");
    }

    public Object shown() throws Exception {
        return ((javax.microedition.lcdui.Display) of(midlet, "display")).getCurrent();
    }

    public void press(int key) throws Exception {
        key("keyPressed", key);
    }

    public void release(int key) throws Exception {
        key("keyReleased", key);
    }

    /** Presses and releases a key, each held for a few frames of the game loop. */
    public void tap(int key) throws Exception {
        press(key);
        Thread.sleep(120);
        release(key);
        Thread.sleep(120);
    }

    /** '*', the four digits, '#': a cheat code typed on the menu. */
    public void cheat(String code) throws Exception {
        tap(STAR);
        // The char widens to its character code, so '9' taps key 57.
        for (char digit : code.toCharArray()) tap(digit);
        tap(HASH);
    }

    public void menuTo(int index) throws Exception {
        while (num("menuIndex") > index) tap(LEFT);
        while (num("menuIndex") < index) tap(RIGHT);
    }

    /** From the menu: New game, the four story pages, the loading screen, then play. */
    public void newGame() throws Exception {
        menuTo(1);
        // FIVE on New game opens the first story page, state 8; each further FIVE turns one page.
        tap(FIVE);
        for (int page = 0; page < 4; page++) tap(FIVE);
        waitState(4, 10000);
    }

    /** Leaves play for the menu with '*', enters 7667 there and continues: the stage is passed. */
    public void skipStage() throws Exception {
        tap(STAR);
        waitState(2, 2000);
        cheat("7667");
        menuTo(0);
        tap(FIVE);
        // Waiting for the loading screen, state 10, first matters because Continue can also go
        // straight back to play, state 4, without loading.
        waitState(10, 5000);
        waitState(4, 5000);
    }

    /** Runs right until the kid loses a life, then waits until the kid is back. */
    public void runToDeath() throws Exception {
        int lives = lives();
        press(RIGHT);
        waitUntil("a life lost", () -> lives() < lives);
        release(RIGHT);
        // After the last life the kid never comes back, so waiting then would time out.
        if (lives > 1) waitUntil("the kid back", () -> ((Number) player("deathTimer")).intValue() == 0);
    }

    /** Walks right through the first block's coins towards the walker and jumps onto it. */
    public void stompWalker() throws Exception {
        int lives = lives();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && lives() == lives) {
            Object walker = enemy(0);
            // 999 stands for no walker, so the branches below choose to run right.
            int gap = walker == null ? 999 : (Integer) of(walker, "posX") - x();
            boolean coming = walker != null && (Integer) of(walker, "velX") < 0;
            // Any lost life ends the loop and fails; an absent walker past column 12 means it was
            // stomped.
            if (walker == null && col() > 12) {
                return;
            } else if (coming && gap >= 26 && gap <= 40 && ((Number) player("moveSpeed")).intValue() == 0) {
                tap(UP);
            } else if (gap > 90 || !coming && gap > 50) {
                press(RIGHT);
            } else {
                // Stands still near the walker, so the next jump starts with moveSpeed 0.
                release(RIGHT);
            }
            Thread.sleep(5);
        }
        throw new AssertionError("walker not stomped");
    }

    /** Runs right and jumps the pit at columns 20 and 21, then holds right. */
    public void jumpPit() throws Exception {
        press(RIGHT);
        // 280 is column 17, which leaves room for the jump to clear columns 20 and 21.
        waitUntil("the pit's edge", () -> x() >= 280);
        tap(UP);
        // RIGHT stays pressed when this returns.
        waitUntil("the far side", () -> col() >= 23 && (Boolean) player("onGround"));
    }

    /** The first object of a kind in KidGame.enemies, or null; the game thread may change the list meanwhile. */
    public Object enemy(int kind) throws Exception {
        Object enemies = get("enemies");
        // Slots at or past size are nulled by remove, and the array never shrinks, so a stale size
        // gives null rather than an exception.
        int size = enemies.getClass().getField("size").getInt(enemies);
        for (int i = 0; i < size; i++) {
            Object e = enemies.getClass().getMethod("get", int.class).invoke(enemies, i);
            if (e != null && ((Number) of(e, "kind")).intValue() == kind) return e;
        }
        return null;
    }

    public void waitState(int wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) throw new AssertionError("state " + state() + ", wanted " + wanted);
            Thread.sleep(5);
        }
    }

    public int state() throws Exception {
        return num("state");
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public void waitUntil(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what);
            Thread.sleep(5);
        }
    }

    public static Object of(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private void key(String method, int key) throws Exception {
        // Only methods declared in KidGame itself are found; setAccessible lets a non-public key
        // handler be called.
        Method m = kidGame.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(game(), key);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        if (files != null) for (File f : files) delete(f);
        file.delete();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Walks up the superclasses so inherited fields are found too; the nearest declaration of
        // a name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
