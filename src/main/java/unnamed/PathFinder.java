package unnamed;

import java.util.Vector;

public final class PathFinder {
	/**
	 * Shared by every instance; each constructor call replaces both lists, and findPath empties
	 * them after a successful search.
	 */
	private static Vector openList = null, closedList = null;

	public PathFinder() {		
		openList = new Vector();
		closedList = new Vector();
	}
	public final void findPath(int pawn) {
		try {
			boolean isGoalReachable = false;
			int pawnGridX, pawnGridY;
			// Entry 0 of an adjacency row holds the node's packed cell; entries from 1 on are
			// neighbouring node indices.
			for(int link = 1; link < Grid.adjacency[Grid.nodeIndex[pawn]].length && !isGoalReachable; link++)
			{
				if(Grid.adjacency[Grid.nodeIndex[pawn]][link] == Grid.goalNode)
				{
					isGoalReachable = true;
					pawnGridX = GestureResolver.toCoord(Grid.positions[pawn][0])/(GameResources.tileHeight);
					pawnGridY = GestureResolver.toCoord(Grid.positions[pawn][1])/(GameResources.tileHeight);
					int pawnNodeX = Grid.adjacency[Grid.nodeIndex[pawn]][0]>>Grid.rowBits, pawnNodeY = Grid.adjacency[Grid.nodeIndex[pawn]][0]&((1<<Grid.rowBits)-1);
					int endNodeX = Grid.adjacency[Grid.goalNode][0]>>Grid.rowBits, endNodeY = Grid.adjacency[Grid.goalNode][0]&((1<<Grid.rowBits)-1);

					if(pawnNodeX == endNodeX)
					{
						if(pawnGridX - pawnNodeX <= 0 && pawnGridX - pawnNodeX >= 0)
						{
							Grid.targets[pawn] = Grid.goalNode;
						}
					}
					else if(pawnNodeY == endNodeY)
					{
						if(pawnGridY - pawnNodeY <= 0 && pawnGridY - pawnNodeY >= 0)
						{
							Grid.targets[pawn] = Grid.goalNode;
						}
					}
				}
			}
			if(!isGoalReachable) {
				pawnGridX = GestureResolver.toCoord(Grid.positions[pawn][0])/(GameResources.tileHeight);
				pawnGridY = GestureResolver.toCoord(Grid.positions[pawn][1])/(GameResources.tileHeight);
				int pawnCell = (pawnGridX<<Grid.rowBits)|pawnGridY;
				// Seeds use parent -1 and depth 0. Their cost is the pawn's distance to that node,
				// not a path length.
				int distance = manhattanDistance((pawnGridX<<Grid.rowBits)|pawnGridY, Grid.adjacency[Grid.nodeIndex[pawn]][0]), pawnNode = Grid.nodeIndex[pawn];
				addOrImprove(openList, new Cell(this, distance, pawnNode, -1, (byte)0));
				int endNode = -1;
				// When the pawn already stands on its target node, that node becomes the stop
				// marker for the walk back along parent links.
				if(Grid.nodeIndex[pawn] != Grid.targets[pawn]) {
					distance = manhattanDistance((pawnGridX<<Grid.rowBits)|pawnGridY, Grid.adjacency[Grid.targets[pawn]][0]);
					endNode = -1;
					addOrImprove(openList, new Cell(this, distance, Grid.targets[pawn], -1, (byte)0));
				}
				else {
					endNode = Grid.nodeIndex[pawn];
				}
				
				while(openList.isEmpty() == false)
				{
					// Expansion stops at depth 6, which bounds the search on large graphs. The
					// head is expanded in insertion order, not by lowest cost.
					if(((Cell)openList.elementAt(0)).depth < 6) {
						for(int link = 1; link<Grid.adjacency[((Cell)openList.elementAt(0)).node].length; link++)
						{
							int pathDistance = 0, closedCost = -1, vertA = ((Cell)openList.elementAt(0)).node;
							int vertB = Grid.adjacency[vertA][link];
							pathDistance = manhattanDistance(Grid.adjacency[vertA][0], Grid.adjacency[vertB][0])+((Cell)openList.elementAt(0)).cost;			
							
							for(int closedIndex = 0; closedIndex<closedList.size(); closedIndex++)
							{
								if(((Cell)closedList.elementAt(closedIndex)).node == vertB)
								{
									closedCost = ((Cell)closedList.elementAt(closedIndex)).cost;
									break;
								}
							}
							// A neighbour is offered only if it is not closed yet or the new route
							// is shorter than the closed one.
							if(closedCost == -1 || closedCost > pathDistance)
							{
								addOrImprove(openList, new Cell(this, pathDistance, Grid.adjacency[vertA][link], ((Cell)openList.elementAt(0)).node, (byte)(((Cell)openList.elementAt(0)).depth+1)));
							}
						}
					}
					addOrImprove(closedList, (Cell)openList.elementAt(0));
					openList.removeElementAt(0);
				}
				pawnGridX = GestureResolver.toCoord(Grid.playerPos)/(GameResources.tileHeight);
				pawnGridY = GestureResolver.toCoord(Grid.citizenPos)/(GameResources.tileHeight);
				// The best candidate starts as the last closed cell, scored by how far the pawn's
				// own cell is from the player/citizen cell.
				int best = closedList.size()-1, bestNode = ((Cell)closedList.elementAt(best)).node, bestDistance = manhattanDistance((pawnGridX<<Grid.rowBits)|pawnGridY, pawnCell);
				
				for(int i = 0; i < closedList.size(); i++)
				{
					// With a stop marker set, root cells (parent -1) are never picked.
					if(endNode!=-1 && ((Cell)closedList.elementAt(i)).parent==-1) { }
					else
					{
						distance = manhattanDistance((pawnGridX<<Grid.rowBits)|pawnGridY, Grid.adjacency[((Cell)closedList.elementAt(i)).node][0]);
						if(distance < bestDistance)
						{
							best = i;
							bestNode = ((Cell)closedList.elementAt(best)).node;
							bestDistance = distance;
						}
					}
				}
				// Parent links are followed until the current cell's parent equals endNode. The
				// final node becomes the pawn's next target.
				while(((Cell)closedList.elementAt(best)).parent!=endNode)
				{					
					boolean found = false;
					for(int i = 0; i < closedList.size() && !found; i++)
					{
						if(((Cell)closedList.elementAt(i)).node == ((Cell)closedList.elementAt(best)).parent)
						{
							best = i;
							bestNode = ((Cell)closedList.elementAt(best)).node;
							found = true;
						}
					}
				}
				Grid.targets[pawn] = bestNode;
				openList.removeAllElements();
				closedList.removeAllElements();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Node is the key. Returns 1 when a copy of the cell is appended. Otherwise it returns 0,
	 * lowering the cost of the existing entry only if the new cost is smaller.
	 */
	private byte addOrImprove(Vector list, Cell cell)
	{
		boolean exists = false;
		int i=0;
		for(; exists == false && i<list.size(); i++)
		{
			if(((Cell)list.elementAt(i)).node == cell.node)
			{
				exists = true;
			}
		}
		// The loop increments once more after the match, so step back to the matching index.
		i--;
		try
		{
			if(exists == false)
			{
				list.addElement(new Cell(this, cell));
				return 1;
			}
			else
			{	
				if(((Cell)list.elementAt(i)).cost > cell.cost) {
					int diff = ((Cell)list.elementAt(i)).cost - cell.cost;
					((Cell)list.elementAt(i)).parent = cell.parent;
					((Cell)list.elementAt(i)).cost = cell.cost;
					((Cell)list.elementAt(i)).depth = cell.depth;
					// Descendants reached through this cell shrink by the same amount.
					propagateDecrease(list, ((Cell)list.elementAt(i)), diff);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		System.gc();
		return 0;
	}
	
	/**
	 * Recurses into every entry whose parent is this cell's node, so parent links must not form a
	 * cycle.
	 */
	private void propagateDecrease(Vector list, Cell cell, int amount)
	{
		for(int i = 0; i < list.size(); i++)
		{
			if(((Cell)list.elementAt(i)).parent == cell.node) 
			{
				((Cell)list.elementAt(i)).cost-=amount;
				((Cell)list.elementAt(i)).depth = (byte) (cell.depth+1);
				propagateDecrease(list, ((Cell)list.elementAt(i)), amount);
			}
		}
	}
	
	// nodes pack x above rowBits and y in the low rowBits bits
	private static int manhattanDistance(int node1, int node2) {
		// For example, with rowBits 4, (3,5) against (1,7) gives 2 + 2 = 4.
		int X = (node1>>Grid.rowBits)-(node2>>Grid.rowBits);
		X=X<0?-X:X;
		int Y = (node1&((1<<Grid.rowBits)-1))-(node2&((1<<Grid.rowBits)-1));
		Y=Y<0?-Y:Y;
		return X+Y;
	}
}
