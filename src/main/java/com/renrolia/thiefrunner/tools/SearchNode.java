/*
 * Holds one AStar search entry: a crossing index, the cost to reach it, its parent crossing (-1
 * for a root) and link depth; the second constructor copies another node's fields.
 */
package com.renrolia.thiefrunner.tools;

final class SearchNode {
    public int cost, crossing;
    public int parent;
    public byte depth;

    public SearchNode(AStar search, int costValue, int crossingValue, int parentValue, byte depthValue) {
        cost = costValue;
        crossing = crossingValue;
        parent = parentValue;
        depth = depthValue;
    }

    public SearchNode(AStar search, SearchNode node) {
        cost = node.cost;
        crossing = node.crossing;
        parent = node.parent;
        depth = node.depth;
    }
}
