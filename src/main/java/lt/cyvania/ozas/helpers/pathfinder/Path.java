/*
 * An ordered node list for one route, filled inside the package, where backtrack prepends nodes
 * from the goal back to the start; getNodes returns a read-only view.
 */
package lt.cyvania.ozas.helpers.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Path
{
    public final List<PathNode> mNodes = new ArrayList<PathNode>();


    Path()
    {
        super();
    }


    public List<PathNode> getNodes()
    {
        return Collections.unmodifiableList(mNodes);
    }


    void addToFront(PathNode node)
    {
        mNodes.add(0, node);
    }


    void addToBack(PathNode node)
    {
        mNodes.add(node);
    }
}
