/*
 * A container that keeps child map objects sorted by ascending z and acts as one object. Drawing
 * goes from lowest to highest z so later children cover earlier ones, and clicks are offered from
 * highest z down, stopping at the first child that handles them. Adding, drawing and click
 * dispatch all lock on the group.
 */
package lt.cyvania.ozas.views.map.canvas;

import android.graphics.Canvas;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupObject extends MapObject {
    private List<MapObject> mObjects;

    public GroupObject(float z) {
        super(z, null);

        mObjects = new LinkedList<>();
    }

    public synchronized void addAll(Collection<? extends MapObject> objects) {
        mObjects.addAll(objects);
        // Re-sorting after each insert keeps the z order; the sort is stable, so children with
        // equal z keep their insertion order.
        Collections.sort(mObjects);
    }

    public synchronized void add(MapObject object) {
        mObjects.add(object);
        Collections.sort(mObjects);
    }

    Collection<MapObject> getMapObjects() {
        return Collections.unmodifiableCollection(mObjects);
    }

    @Override
    synchronized void draw(Canvas canvas) {
        for (MapObject object : mObjects) {
            object.draw(canvas);
        }
    }

    @Override
    synchronized boolean onClick(float x, float y) {
        for (MapObject object : Lists.reverse(mObjects)) {
            if (object.onClick(x, y)) {
                return true;
            }
        }

        return false;
    }

}
