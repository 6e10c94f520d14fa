/*
 * Chooses the next road crossing a police car should drive to in order to chase the player. It
 * works over the graph in Game.CrossingsLinks, where entry 0 of each row is the crossing's packed
 * tile position (x shifted left by Game.basePosition, ORed with y) and later entries are indices
 * of linked crossings. pursuePlayer first checks whether the player's last crossing is a direct
 * neighbour the car is lined up with. Otherwise it runs a depth-limited search from the car's
 * crossings through the shared static openList and closedList, then walks parent links back to the
 * first step. The constructor must run before pursuePlayer because it creates those lists, and
 * runTest drives a scripted one-car chase.
 */
package com.renrolia.thiefrunner.tools;

import com.renrolia.thiefrunner.game.Game;
import com.renrolia.thiefrunner.resources.ResourcesManager;

import java.util.Vector;

public class AStar {
    /**
     * Static, so all instances share them and each construction replaces them; a full search
     * empties both at its end.
     */
    private static Vector openList = null, closedList = null;
    private static String message;
    /**
     * Set after the first test run so runTest does nothing on later calls.
     */
    private static boolean testRan = false;

    public AStar() {
        openList = new Vector();
        closedList = new Vector();
    }

    /**
     * Reads the car's fixed-point position, its last and next crossings, and the player's position
     * and last crossing from Game, and writes its answer to Game.policeNextCrossing[policeIndex];
     * any exception is printed and swallowed, leaving that entry as it stood.
     */
    public void pursuePlayer(int policeIndex, boolean solo) {
        try {
            int i, j;
            int calculatedHeuristic;
            int startPosition, endPosition;
            int playerLinked = -1;
            int bestIndex, bestHCost;
            int parentPosition, parentCost;

            // FIRST: Check if player position is in the same direction of closest conversion as the car (in moving)
            // if true we don't need anything more
            playerLinked = -1;
            j = 1;
            // Link scan starts at 1 because entry 0 holds a position, not a link, and ends after
            // the first link equal to the player's crossing.
            while ((j < Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]].length) && (playerLinked == -1)) {
                if (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][j] == Game.carPlayerLastCrossing) {
                    playerLinked = 1;
                    // Car position to whole tiles: drop the fixed-point fraction, then divide by
                    // the tile width.
                    i = FFloat.quitPrecision(Game.policeCarPos[policeIndex][0]) / ResourcesManager.TILEWIDTH;
                    j = FFloat.quitPrecision(Game.policeCarPos[policeIndex][1]) / ResourcesManager.TILEWIDTH;
                    // We have to check if player is 'before' the pursuing police car
                    if ((Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] >> Game.basePosition) == (Game.CrossingsLinks[Game.carPlayerLastCrossing][0] >> Game.basePosition)) {
                        // Reached when both crossings share a tile column; the two bounds together
                        // mean the car's column equals that column, so it is on the joining road
                        // and heads straight for the player's crossing, otherwise
                        // policeNextCrossing is kept.
                        if ((i - (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] >> Game.basePosition) <= 0) && (i - (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] >> Game.basePosition) >= 0)) {
                            Game.policeNextCrossing[policeIndex] = Game.carPlayerLastCrossing;
                        }
                    }
                    else if ((Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] & ((1 << Game.basePosition) - 1)) == (Game.CrossingsLinks[Game.carPlayerLastCrossing][0] & ((1 << Game.basePosition) - 1))) {
                        // Same test for a shared row, using the low basePosition bits as the y
                        // tile.
                        if ((j - (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] & ((1 << Game.basePosition) - 1)) <= 0) && (j - (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0] & ((1 << Game.basePosition) - 1)) >= 0)) {
                            Game.policeNextCrossing[policeIndex] = Game.carPlayerLastCrossing;
                        }
                    }
                }
                j++;
            }
            // SECOND: If we have already obtained next ordenation in previous operation
            //        we don't need anymore. otherwise calculate it
            if (playerLinked == -1) {
                // We calculate the heuristic cost of start position
                startPosition = ((FFloat.quitPrecision(Game.policeCarPos[policeIndex][0]) / ResourcesManager.TILEWIDTH) << Game.basePosition) | (FFloat.quitPrecision(Game.policeCarPos[policeIndex][1]) / ResourcesManager.TILEWIDTH);
                // Root cost is the tile distance from the car to its last crossing; roots get
                // parent -1 and depth 0.
                calculatedHeuristic = AStar.manhattanDistance(startPosition, (Game.CrossingsLinks[Game.policeLastCrossing[policeIndex]][0]));
                insertOrUpdate(openList, (new SearchNode(this, calculatedHeuristic, Game.policeLastCrossing[policeIndex], -1, (byte)0)));

                // We calculate the heure cost of next position has it was startPosition
                if (Game.policeLastCrossing[policeIndex] != Game.policeNextCrossing[policeIndex]) {
                    // When the car is between two crossings, the one it is heading to becomes a
                    // second root, and parentPosition -1 lets either root be the answer; when both
                    // are the same crossing, the answer must be one of its neighbours.
                    parentCost = AStar.manhattanDistance(startPosition, (Game.CrossingsLinks[Game.policeNextCrossing[policeIndex]][0]));
                    insertOrUpdate(openList, new SearchNode(this, parentCost, Game.policeNextCrossing[policeIndex], -1, (byte) 0));
                    parentPosition = -1;
                }
                else {
                    parentPosition = Game.policeLastCrossing[policeIndex];
                }
                // We iterate through the list
                while (!openList.isEmpty()) {
                    // The head of openList is expanded in insertion order, not by lowest cost;
                    // nodes at depth 6 or more are closed without expansion, capping the search at
                    // six links from a root.
                    if (((SearchNode)openList.elementAt(0)).depth < 6) {
                        for (j=1; j<Game.CrossingsLinks[((SearchNode)openList.elementAt(0)).crossing].length; j++) {
                            // We calculate the heuristic value between parent and it's descendant
                            endPosition = Game.CrossingsLinks[((SearchNode)openList.elementAt(0)).crossing][j];
                            // Neighbour cost is the head's cost plus the tile distance between the
                            // two crossings, e.g. crossings at tiles (3,5) and (6,1) add 3+4 = 7.
                            calculatedHeuristic = AStar.manhattanDistance((Game.CrossingsLinks[((SearchNode)openList.elementAt(0)).crossing][0]), (Game.CrossingsLinks[endPosition][0])) + ((SearchNode)openList.elementAt(0)).cost;
                            // We have to check if the position is already setled in closedList
                            i = getHeuristic(endPosition, closedList);
                            // Skipped when the neighbour is already closed at no higher cost.
                            if ((i == -1) || (i > calculatedHeuristic)) {
                                insertOrUpdate(openList, new SearchNode(this, calculatedHeuristic, Game.CrossingsLinks[((SearchNode) openList.elementAt(0)).crossing][j], ((SearchNode) openList.elementAt(0)).crossing, (byte) (((SearchNode) openList.elementAt(0)).depth + 1)));
                            }
                        }
                    }
                    // If the crossing is already closed at a higher cost, the closed entry and its
                    // closed descendants take the cheaper values.
                    insertOrUpdate(closedList, ((SearchNode)openList.elementAt(0)));
                    openList.removeElementAt(0);
                }
                // Fallback target is the last closed node; another node replaces it only by being
                // nearer the player than the car's own tile is.
                bestIndex = closedList.size()-1;
                endPosition = (((FFloat.quitPrecision(Game.XPlayerPos) / ResourcesManager.TILEWIDTH) << Game.basePosition) | (FFloat.quitPrecision(Game.YPlayerPos) / ResourcesManager.TILEWIDTH));
                bestHCost =  AStar.manhattanDistance(endPosition, startPosition);
                for (i=0; i<closedList.size(); i++) {
                    // With the car parked at its last crossing, root entries (parent -1) are not
                    // considered as targets.
                    if ((parentPosition == -1) || (((SearchNode) closedList.elementAt(i)).parent != -1)) {
                        if ((calculatedHeuristic = AStar.manhattanDistance(endPosition, (Game.CrossingsLinks[((SearchNode) closedList.elementAt(i)).crossing][0]))) < bestHCost) {
                            bestIndex = i;
                            bestHCost = calculatedHeuristic;
                        }
                    }
                }
                // Climbs from the chosen node through parents found in closedList to the node
                // whose parent is parentPosition, the first step from the car: a root when
                // parentPosition is -1, else a neighbour of the last crossing.
                endPosition = ((SearchNode) closedList.elementAt(bestIndex)).crossing;
                while (((SearchNode) closedList.elementAt(bestIndex)).parent != parentPosition) {
                    j=0;
                    i = 0;
                    // Linear lookup of the parent's entry; i flags that it was found.
                    while ((j<closedList.size()) && (i == 0)) {
                        if (((SearchNode) closedList.elementAt(j)).crossing == ((SearchNode) closedList.elementAt(bestIndex)).parent) {
                            bestIndex = j;
                            endPosition = ((SearchNode) closedList.elementAt(bestIndex)).crossing;
                            i = 1;
                        }
                        j++;
                    }
                }
                // We calculate position.
                Game.policeNextCrossing[policeIndex] = endPosition;
                // We free all memory
                openList.removeAllElements();
                // Emptied so the next call starts from bare shared lists.
                closedList.removeAllElements();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps one node per crossing in list: a new crossing is appended as a copy and gives 1; an
     * existing one is overwritten only when the new cost is strictly lower, the saving pushed to
     * its descendants, and gives 0.
     */
    private byte insertOrUpdate(Vector list, SearchNode node) {
        int index = 0;
        int costDif;
        boolean contain = false;

        while ((!contain) && (index < list.size())) {
            if (((SearchNode) list.elementAt(index)).crossing == node.crossing) {
                contain = true;
            }
            index++;
        }
        // Back to the matched slot, since index was incremented after the match.
        index--;
        try {
            if (!contain) {
                list.addElement(new SearchNode(this, node));
                return 1;
            }
            else if (((SearchNode) list.elementAt(index)).cost > node.cost) {
                // E.g. old cost 12 and new cost 9 give costDif 3, taken off every descendant.
                costDif = ((SearchNode) list.elementAt(index)).cost - node.cost;
                ((SearchNode) list.elementAt(index)).parent = node.parent;
                ((SearchNode) list.elementAt(index)).cost = node.cost;
                ((SearchNode) list.elementAt(index)).depth = node.depth;
                propagateCostUpdate(list, (SearchNode) list.elementAt(index), costDif);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when the node was not appended.
        System.gc();
        return 0;
    }

    /**
     * Lowers cost by costDif and resets depth for each node in list whose parent is node's
     * crossing, recursing to their children within this one list.
     */
    private void propagateCostUpdate(Vector list, SearchNode node, int costDif) {
        for (int j=0; j<list.size(); j++) {
            if (((SearchNode) list.elementAt(j)).parent == node.crossing) {
                ((SearchNode) list.elementAt(j)).cost -= costDif;
                ((SearchNode) list.elementAt(j)).depth = (byte)(node.depth+1);
                propagateCostUpdate(list, (SearchNode) list.elementAt(j), costDif);
            }
        }
    }

    /**
     * Cost of the node for crossing value in list, or -1 when absent.
     */
    private int getHeuristic(int value, Vector list) {
        int j;
        for (j=0; j<list.size(); j++) {
            if (((SearchNode) list.elementAt(j)).crossing == value) {
                return ((SearchNode) list.elementAt(j)).cost;
            }
        }
        return -1;
    }

    /**
     * Packed positions hold x in the bits above basePosition and y in the low basePosition bits;
     * e.g. (3,5) and (6,1) give |3-6| + |5-1| = 7.
     */
    private static int manhattanDistance(int value1, int value2) {
        int dif1, dif2;
        dif1 = (value1 >> Game.basePosition) - (value2 >> Game.basePosition);
        dif1 = (dif1 < 0 ? -dif1 : dif1);
        dif2 = (value1 & ((1 << Game.basePosition) - 1)) - (value2 & ((1 << Game.basePosition) - 1));
        dif2 = (dif2 < 0 ? -dif2 : dif2);
        return (dif1 + dif2);
    }
    // Test routine for the pursuit algorithm
    public static void runTest() {
        if (!testRan) {
            Game.initTestAStar((byte)2);

            // State of the player
            Game.XPlayerPos = FFloat.addPrecision(3 * ResourcesManager.TILEWIDTH);
            // Player sits at tile (3,64) with last crossing 2.
            Game.YPlayerPos = FFloat.addPrecision(64 * ResourcesManager.TILEWIDTH);
            Game.carPlayerLastCrossing = 2;
            // State of the police car
            Game.policeCarsActive = 1;
            Game.policeCarAngle = new int[1];
            Game.policeCarPos = new int[Game.policeCarsActive][2];
            Game.policeCarSpeed = new int[Game.policeCarsActive];
            Game.policeLastCrossing = new int[Game.policeCarsActive];
            Game.policeNextCrossing = new int[Game.policeCarsActive];
            Game.policeLastTime = new long[Game.policeCarsActive];

            for (int i = 0; i < Game.policeCarsActive; i++) {
                Game.policeLastTime[i] = System.currentTimeMillis();
                Game.policeCarSpeed[i] = 0;
            }
            // Car starts exactly on crossing 87's tile, turned back into fixed point, heading for
            // crossing 86.
            Game.policeCarPos[0][0] = FFloat.addPrecision((Game.CrossingsLinks[87][0] >> Game.basePosition) * ResourcesManager.TILEWIDTH);
            Game.policeCarPos[0][1] = FFloat.addPrecision((Game.CrossingsLinks[87][0] & ((1 << Game.basePosition) - 1)) * ResourcesManager.TILEWIDTH);
            Game.policeLastCrossing[0] = 87;
            Game.policeNextCrossing[0] = 86;
            Game.policeCarAngle[0] = Game.CIRCLE_6_8;

            // We print
            message = "TEST BEGINNING";
            printMessage();
            // Crossing indices are printed one-based.
            message = "\nPlayer last cross " + (Game.carPlayerLastCrossing + 1);
            printMessage();
            // We run the algorithm until police car get's the player
            boolean exit = false;
            // Each round moves the car straight onto the crossing pursuePlayer picked and stops
            // once it is the player's crossing; exit starts true so a car already there ends the
            // loop.
            while (!exit) {
                exit = true;
                for (int j=0; j<=0; j++) {
                    if (Game.carPlayerLastCrossing != Game.policeLastCrossing[j]) {
                        Game.algorithm.pursuePlayer(j, true);
                        Game.policeLastCrossing[j] = Game.policeNextCrossing[j];
                        exit = (Game.policeLastCrossing[j] == Game.carPlayerLastCrossing);
                    }
                }
            }
            message = "TEST ENDING";
            printMessage();
            Game.freeStructures();
            testRan = true;

        }
    }

    private static void printMessage() {
        System.out.println(message);
    }

}
