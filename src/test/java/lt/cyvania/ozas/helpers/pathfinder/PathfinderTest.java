package lt.cyvania.ozas.helpers.pathfinder;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.cyvania.ozas.models.Edge;
import lt.cyvania.ozas.models.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PathfinderTest {

    @Test
    public void weighsFloorChangesFindsTheSameNodeAndNothingWithoutAConnection() {
        // Floor 1: 1 (0, 0), 6 (50, 30), 2 (100, 0); floor 2: 4 (0, 0), 3 (100, 0); 5 stands alone.
        // Stairs join 1 and 4, a lift 2 and 3.
        Node[] nodes = {node(1, 1, 0, 0), node(6, 1, 50, 30), node(2, 1, 100, 0), node(4, 2, 0, 0),
                node(3, 2, 100, 0), node(5, 1, 50, 0)};
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE edges (_node_a INTEGER, _node_b INTEGER)");
        for (long[] edge : new long[][] {{1, 6}, {6, 2}, {1, 4}, {4, 3}, {3, 2}}) {
            db.execSQL("INSERT INTO edges VALUES (?, ?)", new Object[] {edge[0], edge[1]});
        }
        Pathfinder pathfinder = new Pathfinder(nodes, Edge.loadAll(db));
        db.close();

        // A floor change costs distance: 1 to 2 keeps to floor 1 round 6 (117) rather than take
        // the straight line on floor 2 (100 and two changes); 1 to 3 goes up the stairs (150).
        // Each point keeps its floor as z, so the route can be drawn floor by floor.
        assertEquals(Arrays.asList("0,0,1", "50,30,1", "100,0,1"), points(pathfinder.find(1, 2)));
        assertEquals(Arrays.asList("0,0,1", "0,0,2", "100,0,2"), points(pathfinder.find(1, 3)));
        assertEquals(Arrays.asList("100,0,2"), points(pathfinder.find(3, 3)));
        assertNull(pathfinder.find(1, 5));
        assertNull(pathfinder.find(1, 99));
    }

    private static Node node(long id, long floorId, float x, float y) {
        Node node = new Node();
        node.setId(id);
        node.setFloorId(floorId);
        node.setX(x);
        node.setY(y);
        return node;
    }

    private static List<String> points(Path path) {
        List<String> points = new ArrayList<>();
        for (PathNode node : path.getNodes()) {
            points.add((int) node.getX() + "," + (int) node.getY() + "," + node.getZ());
        }
        return points;
    }
}
