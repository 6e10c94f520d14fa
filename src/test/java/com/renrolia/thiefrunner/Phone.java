package com.renrolia.thiefrunner;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The MIDlet on MicroEmulator's default device, wired in-process as the headless emulator does,
 * with keys and touches sent through the emulator's display to TRCanvas. Each test class runs in
 * its own JVM (the game keeps its state in static fields).
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, BACK = -8;
    static final NoUiDisplayComponent SCREEN = new NoUiDisplayComponent();
    public static ThiefRunnerMidlet midlet;

    private Phone() {
    }

    /** Sets up the device (record stores in memory) without starting the MIDlet. */
    public static void boot() {
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        EmulatorContext ctx = new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return SCREEN; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
            public boolean platformRequest(String u) { return false; }
        };
        Common common = new Common(ctx);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** Creates the MIDlet (it becomes the current one, so record stores can be set up). */
    public static void create() {
        boot();
        if (midlet == null) {
            midlet = new ThiefRunnerMidlet();
        }
    }

    /** Starts the MIDlet as the emulator does. */
    public static void start() throws Exception {
        create();
        MIDletBridge.getMIDletAccess(midlet).startApp();
    }

    /** The single record of a record store, or null when there is none. */
    public static byte[] record(String name) throws Exception {
        if (!hasStore(name)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(rs.getNextRecordID() - 1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Replaces a record store with one holding the given record. */
    public static void saveRecord(String name, byte[] data) throws Exception {
        if (hasStore(name)) {
            RecordStore.deleteRecordStore(name);
        }
        RecordStore rs = RecordStore.openRecordStore(name, true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    /** A THRUR progress record: byte 0 the next mission, then a big-endian long per mission. */
    public static byte[] progress(int nextMission, long... scores) {
        byte[] data = new byte[73];
        data[0] = (byte) nextMission;
        for (int i = 0; i < scores.length; i++) {
            for (int b = 0; b < 8; b++) {
                data[1 + 8 * i + b] = (byte) (scores[i] >> (56 - 8 * b));
            }
        }
        return data;
    }

    /** The score a THRUR record holds for mission i+1. */
    public static long score(byte[] progress, int i) {
        long v = 0;
        for (int b = 0; b < 8; b++) {
            v = (v << 8) | (progress[1 + 8 * i + b] & 0xFF);
        }
        return v;
    }

    private static boolean hasStore(String name) {
        String[] names = RecordStore.listRecordStores();
        return names != null && Arrays.asList(names).contains(name);
    }

    /** Sets a private static field of the game (a clock the test moves on). */
    public static void set(Class<?> owner, String name, Object value) throws Exception {
        staticField(owner, name).set(null, value);
    }

    /** Reads a private static field of the game (state the screens keep to themselves). */
    public static Object field(Class<?> owner, String name) throws Exception {
        return staticField(owner, name).get(null);
    }

    private static java.lang.reflect.Field staticField(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts the MIDlet and answers the first screens (language, sound No) up to the main menu. */
    public static void toMainMenu() throws Exception {
        start();
        await(8000, new Callable<Boolean>() {
            public Boolean call() {
                return TRCanvas.menuState == TRCanvas.SELECT_LAN_MENU || TRCanvas.menuState == TRCanvas.ACT_SOUND_MENU;
            }
        });
        if (TRCanvas.menuState == TRCanvas.SELECT_LAN_MENU) {
            key(FIRE);
            awaitState(3000, TRCanvas.ACT_SOUND_MENU);
        }
        key(FIRE);
        if (!awaitState(3000, TRCanvas.MAIN_MENU)) {
            throw new AssertionError("main menu not reached, state " + TRCanvas.menuState);
        }
    }

    /** Moves the menu selection down to option n (counted from the top) and confirms it. */
    public static void choose(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the canvas loop has handled the queued events and painted a few frames. */
    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(TRCanvas.ms_iMillisPerTick);
        }
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // the MIDlet has ended
        }
        final Object lock = new Object();
        synchronized (lock) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
            lock.wait(2000);
        }
    }

    /**
     * Presses and releases a key, holding it for a few frames and, once the press is delivered,
     * until a whole pass of the canvas loop has run with it down (the game reads keys once a pass).
     */
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        frames(2);
        loops(2);
        display().keyReleased(code);
        frames(4);
    }

    /** A quick key press: held for one frame, released for one, as a player tapping fast. */
    public static void press(int code) throws InterruptedException {
        display().keyPressed(code);
        frames(1);
        display().keyReleased(code);
        frames(1);
    }

    /** A short tap at (x, y). */
    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        frames(3);
        display().pointerReleased(x, y);
        frames(4);
    }

    /** Waits up to ms for the condition to hold. */
    public static boolean await(long ms, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return cond.call();
    }

    /**
     * Waits up to ms for the screen, then until the loop has ended the pass that switched to it
     * and one whole pass on it: a switch may still be loading graphics, and a key pressed before
     * the new screen has seen it up once may count as still held from the last screen.
     */
    public static boolean awaitState(long ms, final int state) throws Exception {
        boolean reached = await(ms, new Callable<Boolean>() {
            public Boolean call() {
                return TRCanvas.menuState == state;
            }
        });
        if (reached) {
            loops(2);
        } else {
            System.err.println("screen " + state + " awaited, still " + TRCanvas.menuState);
        }
        return TRCanvas.menuState == state;
    }

    /** Waits until the canvas loop has ended n more passes (each moves its frame clock on). */
    public static void loops(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            final long last = TRCanvas.ms_lLastFrameTime;
            await(3000, new Callable<Boolean>() {
                public Boolean call() {
                    return TRCanvas.ms_lLastFrameTime != last || MIDletBridge.getMIDletContext(midlet) == null;
                }
            });
        }
    }
}
