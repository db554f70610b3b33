import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the built suite as the README does, in MicroEmulator's headless launcher with its own
 * MIDlet class loader and in-memory record stores, presses keys through the game screen and reads
 * the game's fields through the MIDlet's class loader.
 */
public final class Phone {
    // MIDP key codes: digits are their characters, the rest as MicroEmulator's default device sends them
    public static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, STAR = 42;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static final String JAD = new File(System.getProperty("jad", "target/club-game-1.0.0.jad")).toURI().toString();

    public final MIDlet midlet;
    final Class<?> game;
    final Object screen;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        game = midlet.getClass().getClassLoader().loadClass("CardGame");
        screen = field(midlet.getClass(), "gameScreen").get(null);
    }

    /** Starts the suite; with again, in the running emulator, so that its record stores are kept. */
    public static Phone start(boolean again) throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        if (again)
            Common.openMIDletUrlSafe(JAD);
        else
            Headless.main(new String[] { JAD });
        long end = System.currentTimeMillis() + 20000;
        boolean launched = false;
        while (System.currentTimeMillis() < end) {
            MIDlet now = MIDletBridge.getCurrentMIDlet();
            if (now instanceof Launcher) {
                // a reopened suite shows the emulator's MIDlet list: launch its entry as the player does
                if (again && !launched)
                    ((Launcher) now).commandAction(List.SELECT_COMMAND, (Displayable) field(Launcher.class, "menuList").get(now));
                launched = true;
            } else if (now != null && now != before && field(now.getClass(), "gameScreen").get(null) != null)
                return new Phone(now);
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the suite and picks a language, up to the title menu. */
    public static Phone title(int language) throws Exception {
        Phone phone = start(false);
        phone.waitState(11);
        phone.press(STAR);
        phone.waitState(27);
        for (int i = 0; i < language; i++)
            phone.press(DOWN);
        phone.press(FIRE);
        phone.waitState(2);
        return phone;
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of CardGame, static or of the running instance. */
    public Object get(String name) throws Exception {
        return field(game, name).get(logic());
    }

    /** Sets a field of CardGame, only for a situation that would take long play. */
    public void set(String name, int value) throws Exception {
        Field f = field(game, name);
        f.set(logic(), f.getType() == byte.class ? (Object) (byte) value : (Object) value);
    }

    /** The messages queued on screen. */
    public String[] messages() throws Exception {
        return (String[]) get("queuedMessages");
    }

    public int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public Object screen(String name) throws Exception {
        return field(screen.getClass(), name).get(screen);
    }

    public String text(int index) throws Exception {
        return ((String[]) screen("texts"))[index];
    }

    public Object logic() throws Exception {
        return field(midlet.getClass(), "logic").get(null);
    }

    /** Calls a method of the game screen, as the phone does. */
    public void call(String name) throws Exception {
        invoke(screen.getClass().getMethod(name));
    }

    /**
     * Calls a public method of the game screen through a method handle: after some calls,
     * Method.invoke generates an accessor class that the MIDlet class loader cannot link.
     */
    void invoke(Method m, Object... args) throws Exception {
        try {
            MethodHandles.publicLookup().unreflect(m).bindTo(screen).invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /** Presses a key and waits until the game has read it and finished that frame. */
    public void press(int key) throws Exception {
        invoke(screen.getClass().getMethod("keyPressed", int.class), key);
        long end = System.currentTimeMillis() + 5000;
        while (((Integer) screen("lastKey")) == key) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("key " + key + " not read in state " + get("state"));
            Thread.sleep(10);
        }
        idle();
    }

    /** Waits until the game loop has finished its frame and sleeps before the next. */
    public void idle() throws Exception {
        Thread loop = (Thread) get("thread");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            StackTraceElement[] stack = loop.getStackTrace();
            if (stack.length > 1 && stack[0].getMethodName().equals("wait") && stack[1].getMethodName().equals("run"))
                return;
            Thread.sleep(5);
        }
        throw new AssertionError("the game loop is busy in state " + get("state"));
    }

    public void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(key);
    }

    public void waitState(int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (num("state") != state) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + get("state") + " instead of " + state);
            Thread.sleep(20);
        }
    }

    /** Ends the MIDlet as the phone does. */
    public void close() throws Exception {
        midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, true);
    }
}
