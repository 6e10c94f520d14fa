/*
 * Checks the first moments after start. Both MIDlet threads must be alive, and the canvas must
 * become the current displayable within 2 s. After a few frames the logo screen must be shown and
 * painted. Nothing written to System.err during all this may mention the game's package.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

public class StartTest {

    @Test
    public void startShowsTheLogoFromARunningCanvasLoop() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // System.err is swapped before start so that any stack trace from the game's threads is
        // captured; the finally block restores it even when an assertion fails.
        System.setErr(new PrintStream(err, true));
        try {
            Phone.start();
            assertTrue(ThiefRunnerMidlet.ms_vThread.isAlive());
            assertTrue(ThiefRunnerMidlet.ms_vSoundThread.isAlive());
            assertTrue(Phone.await(2000, new Callable<Boolean>() {
                public Boolean call() {
                    return Display.getDisplay(Phone.midlet).getCurrent() == ThiefRunnerMidlet.ms_vMain;
                }
            }));
            Phone.frames(6);
            assertEquals(TRCanvas.LOGO_RENROLIA, TRCanvas.menuState);

            // A white pixel at (4, 4) and a non-white one at (88, 104) show that the screen was
            // painted beyond its background.
            BufferedImage shot = (BufferedImage) ((J2SEMutableImage) Phone.SCREEN.getDisplayImage()).getImage();
            assertEquals(0xFFFFFF, shot.getRGB(4, 4) & 0xFFFFFF);
            assertNotEquals(0xFFFFFF, shot.getRGB(88, 104) & 0xFFFFFF);
        } finally {
            System.setErr(oldErr);
        }
        assertFalse(err.toString(), err.toString().contains("com.renrolia"));
    }
}
