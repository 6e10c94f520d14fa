package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;

import com.renrolia.thiefrunner.resources.Ktext;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class KtextTest {

    @Test
    public void scrollOfATextShorterThanItsBoxStaysAtTheTop() throws Exception {
        Phone.boot();
        Sprite font = new Sprite(Image.createImage(330, 8), 6, 8);
        Ktext.setText("Short text", font, 143, 86);
        assertEquals(0, Ktext.setScrollLine((byte) 3));
        Ktext.drawText(Image.createImage(176, 208).getGraphics(), font, 16, 40, Ktext.LEFT_ALINGMENT);

        // A long text clamps to its last page.
        Ktext.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen"
                + " fifteen sixteen seventeen eighteen nineteen twenty", font, 60, 24);
        assertEquals(13, Ktext.setScrollLine((byte) 20));

        // A word longer than a line is laid out (on a line of its own) and drawn.
        Ktext.setText("supercalifragilistic", font, 60, 24);
        Ktext.setText("a supercalifragilistic word", font, 60, 24);
        Ktext.drawText(Image.createImage(176, 208).getGraphics(), font, 16, 40, Ktext.LEFT_ALINGMENT);
    }
}
