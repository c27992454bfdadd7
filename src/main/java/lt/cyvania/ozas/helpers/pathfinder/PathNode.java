/*
 * A graph vertex with planar coordinates, an integer level and an adjacency list. Astar compares
 * and hashes vertices by identity, since equals is not overridden.
 */
package lt.cyvania.ozas.helpers.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathNode
{
    private final float mX;
    private final float mY;
    private final int   mZ;

    private final List<PathNode> mNeighbours = new ArrayList<PathNode>();


    public PathNode(float x, float y, int z)
    {
        super();

        mX = x;
        mY = y;
        mZ = z;
    }


    /**
     * No duplicate check is made: adding the same neighbour twice lists it twice, and the search
     * then queues it twice.
     */
    public void addNeighbour(PathNode neighbour)
    {
        mNeighbours.add(neighbour);
    }


    public List<PathNode> getNeighbours()
    {
        return Collections.unmodifiableList(mNeighbours);
    }


    public int getZ()
    {
        return mZ;
    }


    public float getY()
    {
        return mY;
    }


    public float getX()
    {
        return mX;
    }
}
