package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator, headless, in this JVM, and reaches the running game
 * through the emulator's class loader: KidGame's statics by reflection, keys through the game's
 * own keyPressed and keyReleased.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, FIVE = 53, STAR = 42, HASH = 35;
    public final Object midlet;
    public final Class<?> kidGame;

    private Phone(Object midlet) throws Exception {
        this.midlet = midlet;
        kidGame = midlet.getClass().getClassLoader().loadClass("unnamed.KidGame");
    }

    /** Starts unnamed.iMidlet and waits until the game has passed the splash. */
    public static Phone boot() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"unnamed.iMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == old || MIDletBridge.getCurrentMIDlet() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("MIDlet did not start");
            Thread.sleep(20);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    public Object get(String name) throws Exception {
        return field(kidGame, name).get(null);
    }

    public void set(String name, Object value) throws Exception {
        field(kidGame, name).set(null, value);
    }

    public Object player(String name) throws Exception {
        Object player = get("player");
        return field(player.getClass(), name).get(player);
    }

    public void setPlayer(String name, Object value) throws Exception {
        Object player = get("player");
        field(player.getClass(), name).set(player, value);
    }

    public int state() throws Exception {
        return ((Number) get("state")).intValue();
    }

    public Object game() throws Exception {
        return field(midlet.getClass(), "game").get(midlet);
    }

    public void press(int key) throws Exception {
        key("keyPressed", key);
    }

    public void release(int key) throws Exception {
        key("keyReleased", key);
    }

    /** Presses and releases a key, giving the game loop frames to see it. */
    public void tap(int key) throws Exception {
        press(key);
        Thread.sleep(150);
        release(key);
        Thread.sleep(150);
    }

    public void waitState(int wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) throw new AssertionError("state " + state() + ", wanted " + wanted);
            Thread.sleep(10);
        }
    }

    public int col() throws Exception {
        return ((Integer) player("posX")) >> 4;
    }

    /** From the menu: New game, the four story pages, the loading screen, then play. */
    public void newGame() throws Exception {
        waitState(2, 10000);
        while (((Number) get("menuIndex")).intValue() > 1) tap(LEFT);
        while (((Number) get("menuIndex")).intValue() < 1) tap(RIGHT);
        tap(FIVE);
        for (int page = 0; page < 4; page++) tap(FIVE);
        waitState(4, 10000);
    }

    /** The first object of a kind in KidGame.items, or null. */
    public Object item(int kind) throws Exception {
        Object items = get("items");
        int size = items.getClass().getField("size").getInt(items);
        for (int i = 0; i < size; i++) {
            Object e = items.getClass().getMethod("get", int.class).invoke(items, i);
            if (((Number) of(e, "kind")).intValue() == kind) return e;
        }
        return null;
    }

    public static Object of(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    /** Walks right through the first block's coins towards the walker and jumps onto it. */
    public boolean stompWalker() throws Exception {
        int lives = ((Number) player("lives")).intValue();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && ((Number) player("lives")).intValue() == lives) {
            Object walker = item(0);
            int gap = walker == null ? 999 : (Integer) of(walker, "posX") - (Integer) player("posX");
            boolean coming = walker != null && (Integer) of(walker, "velX") < 0;
            if (walker == null && col() > 12) {
                return true;
            } else if (coming && gap >= 26 && gap <= 40 && ((Number) player("moveSpeed")).intValue() == 0) {
                tap(UP);
            } else if (gap > 90 || !coming && gap > 50) {
                press(RIGHT);
            } else {
                release(RIGHT);
            }
            Thread.sleep(5);
        }
        release(RIGHT);
        waitPlayer("deathTimer", 0);
        return false;
    }

    public void waitPlayer(String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (((Number) player(name)).intValue() != value && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    private void key(String method, int key) throws Exception {
        Method m = kidGame.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(game(), key);
    }

    private static Field field(Class<?> type, String name) throws Exception {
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
