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
    public static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, STAR = 42, HASH = 35;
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
