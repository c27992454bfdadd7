/*
 * Builds one undirected PathNode graph from model nodes and edges, keyed by node ID, and answers
 * route queries by looking up both IDs and running Astar. Each node's floor ID becomes its integer
 * level. Unknown IDs are logged and give null, as does an unreachable goal. Edges with a missing
 * endpoint are logged and skipped.
 */
package lt.cyvania.ozas.helpers.pathfinder;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lt.cyvania.ozas.models.Edge;
import lt.cyvania.ozas.models.Node;

public class Pathfinder
{
    private static final String TAG = Pathfinder.class.getSimpleName();


    /**
     * Built once in the constructor; queries only read it, so the same graph serves every find
     * call.
     */
    private final Map<Long, PathNode> mNodesMap;


    public Pathfinder(Node[] nodes, Edge[] edges)
    {
        super();

        mNodesMap = toFilledNodesMap(nodes, edges);
    }


    /**
     * Returns null after logging when either ID is unknown. The start ID is checked first, so only
     * it is logged when both are unknown.
     */
    public Path find(long fromId, long toId)
    {
        Path     path = null;
        PathNode from = mNodesMap.get(fromId);
        PathNode to   = mNodesMap.get(toId);

        if (from == null)
        {
            Log.e(TAG, "Could not find node ID=" + fromId + ".");
        }

        else if (to == null)
        {
            Log.e(TAG, "Could not find node ID=" + toId + ".");
        }

        else
        {
            path = find(from, to);
        }

        return path;
    }


    private Path find(PathNode fromNode, PathNode toNode)
    {
        return find(fromNode, toNode, new LinkedList<Long>());
    }


    private Path find(PathNode fromNode, PathNode toNode, List<Long> visitedZIndices)
    {
        if (fromNode == null)
        {
            throw new IllegalArgumentException("Starting node is null");
        }

        if (toNode == null)
        {
            throw new IllegalArgumentException("Finish node is null");
        }

        if (visitedZIndices == null)
        {
            throw new IllegalArgumentException("List of visited Z-indices is null");
        }

        return Astar.search(fromNode, toNode);
    }


    private static Map<Long, PathNode> toFilledNodesMap(Node[] nodes, Edge[] edges)
    {
        Map<Long, PathNode> nodesMap = toNodesMap(nodes);
        fillNeighbours(nodesMap, edges);
        return nodesMap;
    }


    private static void fillNeighbours(Map<Long, PathNode> nodesMap, Edge[] edges)
    {
        for (Edge edge : edges)
        {
            PathNode a = nodesMap.get(edge.getNodeAId());
            PathNode b = nodesMap.get(edge.getNodeBId());

            if ((a != null) && (b != null))
            {
                // Links are added both ways, so every edge can be walked in either direction.
                a.addNeighbour(b);
                b.addNeighbour(a);
            }

            else
            {
                Log.e(TAG, "Edge (nodes ID=" + edge.getNodeAId() + " and ID=" + edge.getNodeBId() + ") skipped: at least one node not found.");
            }
        }
    }


    private static Map<Long, PathNode> toNodesMap(Node[] nodes)
    {
        Map<Long, PathNode> map = new HashMap<Long, PathNode>();

        for (Node node : nodes)
        {
            // A repeated node ID replaces the earlier PathNode, and edges then attach to the later
            // one.
            map.put(node.getId(), toPathNode(node));
        }

        return map;
    }


    private static PathNode toPathNode(Node node)
    {
        // The long floor ID is narrowed to int, so IDs outside the int range wrap and change the
        // level used in distances.
        return new PathNode(node.getX(), node.getY(), (int) node.getFloorId());
    }
}
