/*
 * Loads each map through Game.init and checks mission spots against Game's private tile rules,
 * called by reflection. Each spot must lie on a walkable, drivable or sidewalk tile, as listed for
 * it. A second test checks that every crossing has a link and that each link runs both ways along
 * one row or column. setUp prepares the shared state once for both tests.
 */
package com.renrolia.thiefrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.gui.TRCanvas;
import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Loads each map as a mission does and checks its places against the game's own tile rules. */
public class MapsTest {

    /**
     * Runs once before both tests, which load maps into the same static Game state.
     */
    @BeforeClass
    public static void setUp() {
        Phone.create();
        ThiefRunnerMidlet.ms_vMIDlet = Phone.midlet;
        TRCanvas.menuState = TRCanvas.PLAY;
    }

    /**
     * The rule takes a row-major tile index, so tile (x, y) is y * N_TILES_WIDTH + x.
     */
    private static boolean rule(String name, int x, int y) throws Exception {
        Method m = Game.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        return ((Boolean) m.invoke(null, y * Game.N_TILES_WIDTH + x)).booleanValue();
    }

    /**
     * selectMap turns the mission set in nextMission into its map number, so mission 3 loads map
     * 2.
     */
    private static void load(int mission) {
        Game.nextMission = (byte) mission;
        Game.init(Game.selectMap());
    }

    /** Tiles: {x, y} pairs. */
    private static void walkable(int... tiles) throws Exception {
        // Tiles come as flat x, y pairs; an odd count would index past the array on the last y.
        for (int i = 0; i < tiles.length; i += 2) {
            assertFalse("walk " + tiles[i] + "," + tiles[i + 1], rule("isTileBlocked", tiles[i], tiles[i + 1]));
        }
    }

    private static void drivable(int... tiles) throws Exception {
        for (int i = 0; i < tiles.length; i += 2) {
            assertFalse("drive " + tiles[i] + "," + tiles[i + 1], rule("isTileOpenForCivils", tiles[i], tiles[i + 1]));
        }
    }

    private static void sidewalk(int... tiles) throws Exception {
        // A sidewalk tile must pass the walk rule and also give false from isTileOpenForCars.
        walkable(tiles);
        for (int i = 0; i < tiles.length; i += 2) {
            assertFalse("sidewalk " + tiles[i] + "," + tiles[i + 1], rule("isTileOpenForCars", tiles[i], tiles[i + 1]));
        }
    }

    /** The crossing lies on road; its position is x << basePosition | y. */
    private static void crossings(int... indices) throws Exception {
        for (int c : indices) {
            // Checked before CrossingsLinks is read, so a bad index fails with its number rather
            // than an array error.
            assertTrue("crossing " + c, c < Game.N_CROSSINGS);
            int pos = Game.CrossingsLinks[c][0];
            // pos = (x << basePosition) | y, so the mask (1 << basePosition) - 1 recovers y while
            // y fits in basePosition bits.
            drivable(pos >> Game.basePosition, pos & ((1 << Game.basePosition) - 1));
        }
    }

    @Test
    public void everyMissionPlaceLiesOnATileOfItsKind() throws Exception {
        load(1); // map 1, missions 1 and 2
        assertEquals(1, Game.mapNumber);
        walkable(28, 46, 3, 5, 45, 16);
        sidewalk(30, 46, 46, 16, 7, 41, 46, 42, 39, 7);

        load(3); // map 2, missions 3, 7 and 9
        assertEquals(2, Game.mapNumber);
        walkable(2, 65, 78, 9, 79, 101, 64, 5, 65, 39, 81, 74, 5, 5, 78, 100);
        drivable(3, 64, 77, 8, 76, 8, 78, 100, 76, 100, 3, 63, 63, 10, 67, 39, 76, 74, 82, 77, 5, 7, 7, 7, 75, 100);
        sidewalk(4, 65, 78, 8, 79, 99, 63, 5, 64, 39, 80, 74, 3, 5, 79, 100);
        crossings(2, 11, 21, 25, 26, 92, 93);

        load(4); // map 3, missions 4 and 5
        assertEquals(3, Game.mapNumber);
        walkable(58, 9, 67, 32, 54, 4, 8, 27, 5, 29);
        drivable(62, 1, 9, 25, 9, 27);
        sidewalk(53, 3, 8, 28, 6, 29);
        crossings(3, 5, 28);

        load(6); // map 4, missions 5 (second part), 6 and 8
        assertEquals(4, Game.mapNumber);
        walkable(64, 5, 3, 13, 50, 18, 22, 114);
        drivable(63, 5, 62, 5, 5, 12, 5, 13, 19, 113, 59, 99);
        sidewalk(3, 14, 49, 18, 28, 117);
        crossings(6, 70, 86, 89, 96, 99);

        // Game.init takes the map number here directly, with no mission set through selectMap.
        Game.init((byte) 5); // the interior of mission 5
        walkable(54, 38, 29, 14, 53, 38);
        assertEquals(0, Game.N_CIVILIANS);
    }

    @Test
    public void crossingLinksLoadBothWaysAlongRowsAndColumns() {
        for (int map = 1; map <= 4; map++) {
            // CrossingsLinks[c][0] is the crossing's packed position and the later entries are
            // indices of its linked crossings.
            Game.init((byte) map);
            int[][] links = Game.CrossingsLinks;
            assertEquals(Game.N_CROSSINGS, links.length);
            int mask = (1 << Game.basePosition) - 1;
            for (int c = 0; c < links.length; c++) {
                assertTrue("map " + map + " crossing " + c + " has no link", links[c].length > 1);
                for (int k = 1; k < links[c].length; k++) {
                    int other = links[c][k];
                    // Scans the other crossing's links for c, so a link present on only one side
                    // fails.
                    boolean back = false;
                    for (int j = 1; j < links[other].length; j++) {
                        back |= links[other][j] == c;
                    }
                    assertTrue("map " + map + ": " + c + " -> " + other + " one way", back);
                    // Linked crossings share either the x part (high bits) or the y part (low
                    // bits) of their packed positions, so every link is a straight road.
                    int a = links[c][0], b = links[other][0];
                    assertTrue("map " + map + ": " + c + " -> " + other + " not straight",
                            (a >> Game.basePosition) == (b >> Game.basePosition) || (a & mask) == (b & mask));
                }
            }
        }
    }
}
