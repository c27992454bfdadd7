/*
 * A* search over a PathNode graph. Each Checkpoint is a path prefix ending at one node; the
 * priority queue ranks them by length so far plus straight-line distance to the goal. Levels are
 * scaled by Z_MULTIPLIER, so moving between levels is costly. Nodes are matched by reference, both
 * in the goal test and as HashMap keys. search returns the node sequence rebuilt by backtrack, or
 * null when the goal cannot be reached.
 */
package lt.cyvania.ozas.helpers.pathfinder;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

class Astar
{
    private static final String TAG = Astar.class.getSimpleName();
    /**
     * Scales the integer level before distances are taken: one level apart adds 50 along that
     * axis, so levels 1 and 3 at the same x and y are 100 apart.
     */
    private static final int Z_MULTIPLIER = 50;


    private static class Checkpoint implements Comparable<Checkpoint>
    {
        public final PathNode   node;
        public final Checkpoint previous;
        public final double     distance;
        /**
         * The estimated total through this node, path so far plus straight-line distance to the
         * goal, which orders the queue.
         */
        public final double     weight;


        public Checkpoint(PathNode node, Checkpoint previous, PathNode endNode)
        {
            if (node == null)
            {
                throw new IllegalArgumentException("Node is null");
            }

            if (endNode == null)
            {
                throw new IllegalArgumentException("Target node is null");
            }

            this.node     = node;
            this.previous = previous;

            if (previous == null)
            {
                distance  = 0d;

            }

            else
            {
                distance  = previous.distance + calculateDistance(node, previous.node);

            }

            weight = distance + calculateDistance(node, endNode);
        }


        @Override
        public int compareTo(Checkpoint other)
        {
            return Double.compare(weight, other.weight);
        }
    }


    public static Path search(PathNode fromNode, PathNode toNode)
    {
        Path path = null;
        Queue<Checkpoint> queue = new PriorityQueue<Checkpoint>();
        Map<PathNode, Boolean> visitedNodes = new HashMap<PathNode, Boolean>();

        // When fromNode is toNode, the first poll matches and the path holds just that one node.
        queue.add(new Checkpoint(fromNode, null, toNode));

        while (!queue.isEmpty())
        {
            Checkpoint checkpoint = queue.poll();

            // The goal is tested when polled, not when queued, so a cheaper route queued later can
            // still be taken first.
            if (checkpoint.node == toNode)
            {
                path = backtrack(checkpoint);
                break;
            }

            // A node can be queued several times through different predecessors; only the first
            // copy polled expands it, and later copies are skipped.
            if (visitedNodes.containsKey(checkpoint.node))
            {
                continue;
            }

            visitedNodes.put(checkpoint.node, true);

            for (PathNode neighbour : checkpoint.node.getNeighbours())
            {
                queue.add(new Checkpoint(neighbour, checkpoint, toNode));
            }
        }

        return path;
    }


    /**
     * Follows the previous links back to the start, prepending each node so the path runs from
     * start to goal.
     */
    private static Path backtrack(Checkpoint checkpoint)
    {
        Path path = new Path();

        while (checkpoint != null)
        {
            path.addToFront(checkpoint.node);
            checkpoint = checkpoint.previous;
        }

        return path;
    }


    private static double calculateDistance(PathNode nodeA, PathNode nodeB)
    {
        return calculateDistance(
            nodeA.getX(),
            nodeA.getY(),
            nodeA.getZ() * Z_MULTIPLIER,
            nodeB.getX(),
            nodeB.getY(),
            nodeB.getZ() * Z_MULTIPLIER
        );
    }


    private static double calculateDistance(double x0, double y0, double z0, double x1, double y1, double z1)
    {
        return Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2) + Math.pow(z0 - z1, 2));
    }
}
