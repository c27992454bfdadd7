/*
 * Shows a floor plan of a building with shops and routes between named nodes. onCreate loads
 * floors, picture objects, nodes, edges, shops and unused shop areas from SQLite into one Data
 * holder and builds a Pathfinder from the nodes and edges. onStart wires the pathfinder controls
 * and comments view, then calls setFloor, which clears the MapView and rebuilds it for one floor:
 * shop and unused-area polygons and entrance circles at once, bitmaps through the Volley image
 * loader, and the background SVG in an AsyncTask, with a progress dialog that counts finished
 * loads. A pair of nodes chosen in the controls reaches onPathSelected, and setVisiblePath draws
 * the route per floor, snaps it to nodes and builds a comment list; stepping through comments
 * feeds a WalkingAnimator, which can switch floors. mCurrentFloor, mVisiblePath and
 * mSelectedMapObjects are shared by all of these steps, and mNumberOfNewPathsIgnored drops
 * selections the activity causes itself while it restores the controls.
 */
package lt.cyvania.ozas.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lt.cyvania.ozas.BaseActivity;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.MainActivity;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.ContentUri;
import lt.cyvania.ozas.helpers.map.EndPointObject;
import lt.cyvania.ozas.helpers.map.PathObject;
import lt.cyvania.ozas.helpers.map.StartPointObject;
import lt.cyvania.ozas.helpers.map.WalkingAnimator;
import lt.cyvania.ozas.helpers.pathfinder.Path;
import lt.cyvania.ozas.helpers.pathfinder.PathNode;
import lt.cyvania.ozas.helpers.pathfinder.Pathfinder;
import lt.cyvania.ozas.models.Corner;
import lt.cyvania.ozas.models.Edge;
import lt.cyvania.ozas.models.Floor;
import lt.cyvania.ozas.models.MapComment;
import lt.cyvania.ozas.models.Node;
import lt.cyvania.ozas.models.Shop;
import lt.cyvania.ozas.models.UnusedShopArea;
import lt.cyvania.ozas.network.SvgManager;
import lt.cyvania.ozas.views.CommentsView;
import lt.cyvania.ozas.views.PathfinderControlsView;
import lt.cyvania.ozas.views.map.canvas.CircleObject;
import lt.cyvania.ozas.views.map.canvas.GroupObject;
import lt.cyvania.ozas.views.map.canvas.ImageObject;
import lt.cyvania.ozas.views.map.canvas.MapObject;
import lt.cyvania.ozas.views.map.canvas.MapView;
import lt.cyvania.ozas.views.map.canvas.OnClickListener;
import lt.cyvania.ozas.views.map.canvas.PolygonObject;

/**
 * Receives path choices from PathfinderControlsView and comment steps from CommentsView;
 * everything it draws goes to the single MapView in the layout.
 */
public class CenterPlanActivity extends BaseActivity implements PathfinderControlsView.OnPathSelectedListener,
        CommentsView.OnCommentChangedListener {
    private static final String TAG = CenterPlanActivity.class.getSimpleName();

    /**
     * The ID of the shop to show on the plan (a long), as setTargetShop would.
     */
    public static final String EXTRA_SHOP_ID = "shop_id";

    /**
     * A floor number, not a floor ID; onCreate only looks for it when no target shop floor was
     * found.
     */
    private static final int DEFAULT_FLOOR_NUMBER = 1;

    /**
     * getFloorName replaces this token in the floor label string with the floor number.
     */
    private static final String PLACEHOLDER_VALUE = "{VALUE}";

    // --- Map constants ---
    private static final float Z_BACKGROUND = 0f;
    /**
     * Depth values passed with each map object to MapView; the path group, start marker and end
     * marker use Z_PATH_EDGE, Z_START_POINT and Z_END_POINT.
     */
    private static final float Z_UNUSED_SHOP_AREA = 9f;
    private static final float Z_SHOP = 10f;
    private static final float Z_SELECTED_SHOP = 11f;
    private static final float Z_SHOP_POSITION = 12f;
    private static final float Z_DEBUG_EDGE = 14f;
    private static final float Z_DEBUG_NODE = 15f;
    private static final float Z_ENTRANCE = 13f;
    private static final float Z_OBJECT = 20f;
    private static final float Z_POSITION_MARKER = 45f;
    private static final float Z_PATH_EDGE = 29f;
    private static final float Z_START_POINT = 49f;
    private static final float Z_END_POINT = 50f;
    private static final boolean DRAW_DEBUG_SHOP_POSITION = false;

    private static final String COLOR_SHOP = "#778e95";
    private static final String COLOR_UNUSED_SHOP_AREA = "#959595";
    private static final String COLOR_SELECTED = "#ed1c24";

    /**
     * adjustPaintWidth scales the widths of STYLE_SHOP_POSITION and the two debug styles by screen
     * density, but not those of STYLE_ENTRANCE or STYLE_POSITION_MARKER.
     */
    private static final LineInfo STYLE_SHOP_POSITION = new LineInfo("#00ff00", 1);
    private static final LineInfo STYLE_ENTRANCE = new LineInfo("#778e95", 4);
    private static final LineInfo STYLE_POSITION_MARKER = new LineInfo("#000000", 2);
    
    private static final LineInfo STYLE_DEBUG_EDGE = new LineInfo("#3498db", 1);
    private static final LineInfo STYLE_DEBUG_NODE = new LineInfo("#2980b9", 3);
    private static final boolean DRAW_DEBUG_PATH = false;

    // --- Display constants ---
    private static final int TARGET_SHOP_ZOOM = 3;
    /**
     * TARGET_SHOP_ZOOM and this value are passed to MapView.centerAt when onStart centres on the
     * shop from the intent.
     */
    private static final int TARGET_SHOP_DURATION = 1000;
    
    /**
     * The LineInfo constants are static and adjustPaintWidth multiplies them in place, so this
     * process-wide flag stops each new activity instance from scaling them again, which would
     * compound the density.
     */
    private static boolean sPaintWidthAdjusted = false;

    /**
     * Filled once in onCreate and only read afterwards; every floor rebuild and lookup works on
     * these arrays.
     */
    private Data mData;
    private MapView mMapView;
    private PathfinderControlsView mPathfinderControls;
    /**
     * Looked up in onStart, so showFloorButton and onConfigurationChanged rely on onStart having
     * run.
     */
    private TextView mFlourChangeButton;
    
    /**
     * Chosen in onCreate and replaced by setFloor; SelectedMapObjects and addToMap compare floor
     * IDs against it to decide what goes on the map.
     */
    private Floor mCurrentFloor = null;

    /**
     * Null until the first path selection; it is kept across onStop/onStart so that onStart can
     * redraw the route and restore the controls and comments.
     */
    private VisiblePath mVisiblePath = null;

    /**
     * Holds the from, to and tapped-shop highlights and puts each one on the map only while its
     * floor is shown.
     */
    private final SelectedMapObjects mSelectedMapObjects = new SelectedMapObjects();

    private Pathfinder mPathfinder;
    private CommentsView mCommentsView;
    /**
     * Set in onCreateOptionsMenu; setFloorMenuItem checks it for null because setFloor can run
     * before the menu exists.
     */
    private MenuItem mMenuItem;

    /**
     * Cleared by onStart once it has centred on and highlighted the shop, so a later restart does
     * not jump back to it.
     */
    private Shop mTargetShop = null;
    
    // Counts path selections to skip while the controls are being restored
    private int mNumberOfNewPathsIgnored = 0;

    /**
     * The floor is picked in this order: the target shop's floor, then the floor numbered
     * DEFAULT_FLOOR_NUMBER, then the first loaded floor. If no floors were loaded, mCurrentFloor
     * stays null and onStart draws nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_center_plan);
        // Runs before any LineInfo width is read for drawing, so the first map objects already get
        // density-scaled widths.
        adjustPaintWidth(this);

        mData = loadData(this);
        mPathfinder = new Pathfinder(mData.nodes, mData.edges);
        // When the extra is missing, -1 is compared against every shop ID, and setTargetShop is
        // called only on a match.
        long targetShopId = getIntent().getLongExtra(EXTRA_SHOP_ID, -1L);
        for (Shop shop : mData.shops) {
            if (shop.getId() == targetShopId) {
                setTargetShop(shop);
            }
        }

        if (mData.floors.length != 0 && mCurrentFloor == null) {
            Floor searchedFloor = null;

            if (searchedFloor == null && mTargetShop != null) {
                searchedFloor = findFloorById(mData.floors, mTargetShop.getFloorId());
            }
            if (searchedFloor == null) {
                searchedFloor = findFloorByNumber(Arrays.asList(mData.floors), DEFAULT_FLOOR_NUMBER);
            }
            if (searchedFloor == null) {
                searchedFloor = mData.floors[0];
            }
            mCurrentFloor = searchedFloor;
        }

        // createWalkingAnimator throws if this view is missing, so it must be found before any
        // path is set.
        mMapView = (MapView) findViewById(R.id.map);
        setTitle(getString(R.string.navigation_center_plan));
    }
    
    /**
     * Only records the shop; the centring and the highlight happen in onStart after the floor has
     * been drawn.
     */
    public void setTargetShop(Shop shop) {
    	shop.getCorners();
    	mTargetShop = shop;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showFloorButton(newConfig);
    }

    /**
     * The button text follows the current floor, and the button is visible only in landscape; in
     * portrait the floor action-bar item opens the same dialog.
     */
    private void showFloorButton(Configuration config) {
        mFlourChangeButton.setText(getCurrentFloorStringId());
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	 mFlourChangeButton.setVisibility(View.VISIBLE);
        } else {
        	mFlourChangeButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clears the large count set by onPause; onStart has already reset it to 0, so this repeats
     * the reset after resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNumberOfNewPathsIgnored = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.center_plan, menu);
        
        mMenuItem = menu.findItem(R.id.floor);
        // When no floor has been chosen, the generic floor icon is used; the MULTIPLY filter with
        // black tints the icon's colours dark.
        Drawable drawable = getResources().getDrawable(getCurrentFloorActionbarDrawableId());
        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        mMenuItem.setIcon(drawable);
        
        return true;
    }

    /**
     * The item is not checked, so every menu item opens the floor selection dialog before the
     * default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showFloorSelectionDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Half of Integer.MAX_VALUE drops every path selection that arrives while paused, and it
        // leaves room for onStart to add 2 without overflowing, before onStart sets the count back
        // to 0.
        mNumberOfNewPathsIgnored = Integer.MAX_VALUE / 2;
    }

    /**
     * Clears the map and the view references; onStart finds the views again and rebuilds
     * everything from mData and mVisiblePath. The animator's marker is removed and the animator
     * discarded here, and onStart makes a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mVisiblePath != null && mVisiblePath.walkingAnimator != null) {
            mVisiblePath.walkingAnimator.removeMapObject();
            mVisiblePath.walkingAnimator = null;
        }
        mMapView.removeAllObjects();
        mPathfinderControls = null;
        mCommentsView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(this, Analytics.Screen.CENTER_PLAN);

        mPathfinderControls = (PathfinderControlsView) findViewById(R.id.pathfinderControlsView);
        mPathfinderControls.setItems(mData.nodesWithNames);
        mPathfinderControls.setOnPathSelectedListener(this);
        
        Log.d(TAG, "visiblePath=" + mVisiblePath + ".");
        if (mVisiblePath != null) {
            Log.v(TAG, "visiblePath.nodes.size()=" + mVisiblePath.nodes.size() + ".");
        }
        // Restores the controls to the first and last node of the kept route. Each of the two
        // setter calls may report a selection back through onPathSelected, and the two extra
        // counts drop those reports, so the kept route is not rebuilt.
        if (mVisiblePath != null && (!mVisiblePath.nodes.isEmpty())) {
            mNumberOfNewPathsIgnored += 2;
            mPathfinderControls.setFromNode(mVisiblePath.nodes.get(0).getId());
            mPathfinderControls.setToNode(mVisiblePath.nodes.get(mVisiblePath.nodes.size() - 1).getId());
        }
        
        mCommentsView = (CommentsView) findViewById(R.id.commentsView);
        mCommentsView.setOnCommentChangedListener(this);
        
        // A fresh animator is placed at lastWorkerNode, so the position marker resumes where the
        // walk last stopped, and commentsIndex puts the comments view back on the same step.
        if (mVisiblePath != null) {
            if (mVisiblePath.walkingAnimator != null) {
                mVisiblePath.walkingAnimator.dispose();
                mVisiblePath.walkingAnimator = null;
            }
            mVisiblePath.walkingAnimator = createWalkingAnimator(mVisiblePath.lastWorkerNode);
            if (mVisiblePath.comments != null) {
                mCommentsView.setComments(mVisiblePath.comments, mVisiblePath.commentsIndex);
            }
        }

        // setFloor clears and rebuilds the whole map, so the centring and highlight for the target
        // shop must come after it.
        if (mCurrentFloor != null) {
            setFloor(mData, mCurrentFloor);

            if (mTargetShop != null) {
                mMapView.centerAt(mTargetShop.getX(), mTargetShop.getY(), TARGET_SHOP_ZOOM, TARGET_SHOP_DURATION);
                Log.i(TAG, "Targeting shop at " + mTargetShop.getX() + ", " + mTargetShop.getY() + ".");
                mSelectedMapObjects.setSelected(mTargetShop);
                mTargetShop = null;
            }
        }
        // Ends the window opened at the restore above; only selections reported during onStart
        // were dropped.
        mNumberOfNewPathsIgnored = 0;
        mFlourChangeButton = (TextView) findViewById(R.id.flourChangeButton);
        mFlourChangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFloorSelectionDialog();
				
			}
		});
        // Applies the current orientation at once, since onConfigurationChanged is not called for
        // the starting configuration.
        showFloorButton(getResources().getConfiguration());
    }

    /**
     * Dialog rows follow the order of mData.floors, and FloorSelectionListener maps the tapped row
     * back to the floor at the same index.
     */
    private void showFloorSelectionDialog() {
        FloorSelectionListener listener = new FloorSelectionListener(Arrays.asList(mData.floors));
        AlertDialog dialog =new AlertDialog.Builder(this)
                .setItems(listener.getNames(), listener)
                .create();
        dialog.show();
    }

    /**
     * Rebuilds the map for one floor. It updates the menu icon and button, clears the view, adds
     * the route and the static polygons with rendering switched off, starts Volley loads for this
     * floor's pictures, re-adds highlights and finally starts the SVG background task. The tracker
     * counts one load per picture object plus one for the background.
     */
    private void setFloor(Data data, Floor floor) {
        Log.v(TAG, "Set floor ID=" + floor.getId() + ".");

        setFloorMenuItem(floor.getNumber());
        final OzasApplication application = (OzasApplication) getApplication();
        final ImageLoader imageLoader = application.getImageLoader();

        mCurrentFloor = floor;
        if(mFlourChangeButton!=null && mFlourChangeButton.getVisibility()==View.VISIBLE)
        	mFlourChangeButton.setText(getCurrentFloorStringId());

        List<AsyncTask<Void, ?, ?>> tasks = new ArrayList<>();

        final MapView mapView = (MapView) findViewById(R.id.map);
        // Worked count: with 5 picture objects, 2 of them on this floor, the tracker starts at 6
        // and the loop below lowers it three times to 3, that is 2 bitmaps plus the SVG. The +1
        // keeps the count at least 1 after every decrement, so setTrackeesCount never receives 0.
        LoadProgressTracker tracker = new LoadProgressTracker(this, data.objects.length + 1, mapView);
        tracker.start();
        mapView.setRenderingEnabled(false);
        mapView.removeAllObjects();

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The smallest zoom scale is the screen width in pixels divided by the floor width.
        final float minScaleFactor = metrics.widthPixels / floor.getWidth();
        mapView.setMinScaleFactor(minScaleFactor);
        mapView.setSize(floor.getWidth(), floor.getHeight());

        // Only the route group for this floor is added, together with the walker marker when its
        // last point lies on this floor.
        if (mVisiblePath != null) {
            addToMap(mapView, floor, mVisiblePath);
        }

        for (final Shop shop : data.shops) {
            if (shop.getFloorId() == floor.getId()) {
                mapView.addObject(new PolygonObject(toPointsArray(shop.getCorners()),
                        Z_SHOP,
                        COLOR_SHOP,
                        new ShopPolygonClickListener(shop)));
            }
        }
        // Only entrance nodes are drawn; nodes of any other type get no map object.
        for (final Node node : data.nodes) {
            if (node.getFloorId() == floor.getId()) {
                if (node.getType() == Node.Type.ENTRANCE) {
                    mapView.addObject(new CircleObject(node.getX(),
                            node.getY(),
                            Z_ENTRANCE,
                            STYLE_ENTRANCE.width,
                            STYLE_ENTRANCE.color,
                            null));
                }
            }
        }
        for (final UnusedShopArea unusedShopArea : data.unusedShopAreas) {
            if (unusedShopArea.getFloorId() == floor.getId()) {
                mapView.addObject(new PolygonObject(toPointsArray(unusedShopArea.getCorners()), 
                		Z_UNUSED_SHOP_AREA,
                		COLOR_UNUSED_SHOP_AREA,
                        null));
            }
        }
        // Rendering is switched back on before the bitmaps and the background arrive, because
        // those are added later from callbacks.
        mapView.setRenderingEnabled(true);

        // The floor check compares references; it holds because loadObjects took each object's
        // floor from the same mData.floors array. An object whose floor ID matched no floor has a
        // null floor and is skipped on every floor.
        for (PictureObject object : data.objects) {
            if (object.floor != floor) {
                tracker.setTrackeesCount(tracker.getTrackeesCount() - 1);
                continue;
            }
            // The rewritten URL is stored back in the object, so later calls replace nothing
            // further.
            object.imageUrl = object.imageUrl.replace("http:", "https:");
            imageLoader.get(object.imageUrl, new MyImageListener(mapView, object.x, object.y, Z_OBJECT, object.width, object.height, tracker));
        }

        // removeAllObjects above also removed the highlight polygons, so the ones whose floor is
        // this floor are added again.
        mSelectedMapObjects.reAddAll();

        // The background is centred at half the floor width and height, and it is sized to the
        // full floor.
        floor.setImageUrl(floor.getImageUrl().replace("http:", "https:"));
        tasks.add(new SvgLoader(mapView, floor.getWidth() / 2, floor.getHeight() / 2,
                    Z_BACKGROUND, floor.getImageUrl(), floor.getWidth(), floor.getHeight(), tracker));
            
        // The list holds only the SVG loader; it is started after every other object and load, so
        // its onPostExecute, which runs on the UI thread after this method returns, finishes after
        // the last tracker decrement.
        for (AsyncTask<Void, ?, ?> task : tasks) {
            task.execute();
        }
    }
    
    // Maps each path point to the closest node on the same floor
    private List<Node> toNodesList(List<PathNode> pathNodes) {
        // Nearest is by straight-line distance among nodes whose floor ID equals the point's z
        // value. On a tie the earlier node is kept, because the comparison is strict.
        List<Node> result = new ArrayList<>();
        // Reads the nodes again through Node.loadAll on each call rather than using mData.nodes;
        // the cost is one scan of all nodes for each path point.
        Node[] nodes = Node.loadAll(this);
        for (PathNode pathNode : pathNodes) {
            double x = pathNode.getX();
            double y = pathNode.getY();
            long floorId = pathNode.getZ();
            
            double nearestDistance = Double.MAX_VALUE;
            Node nearest = null;
            for (Node node : nodes) {
                if (node.getFloorId() == floorId) {
                    double currentDistance = distance(x, y, node.getX(), node.getY());
                    if (currentDistance < nearestDistance) {
                        nearestDistance = currentDistance;
                        nearest = node;
                    }
                }
            }
            // The first point with no node on its floor ends the mapping, so the result can be
            // shorter than the path; the two logs below show both sizes.
            if (nearest == null) {
                Log.v(TAG, "Neighbour not found at " + x + ", " + y + ".");
                break;
            }
            result.add(nearest);
        }
        Log.v(TAG, "Number of path nodes: " + pathNodes.size());
        Log.v(TAG, "Number of nodes: " + result.size());
        return result;
    }
    
    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * A null path gives no nodes, an empty comment list and an animator with no start point. The
     * old route is taken off the map before the new one is drawn, and the new animator is built
     * before the old one is disposed. Needs mMapView, because createWalkingAnimator throws without
     * it.
     */
    private synchronized void setVisiblePath(Path path) {
        MapView mapView = mMapView;

        if (mapView != null && mVisiblePath != null) {
            removeFromMap(mapView, mCurrentFloor, mVisiblePath);
        }

        VisiblePath visiblePath = new VisiblePath();
        visiblePath.path = path;
        visiblePath.mapObjects = toMapObjects(path);
        visiblePath.nodes = path == null ? new ArrayList<Node>() : toNodesList(path.getNodes());
        visiblePath.comments = loadComments(visiblePath.nodes);
        visiblePath.commentsIndex = -1;
        visiblePath.lastWorkerNode = visiblePath.nodes.isEmpty() ? null : visiblePath.nodes.get(0);
        visiblePath.walkingAnimator = createWalkingAnimator(visiblePath.lastWorkerNode);

        if (mVisiblePath != null && mVisiblePath.walkingAnimator != null) {
            mVisiblePath.walkingAnimator.dispose();
        }
        mVisiblePath = visiblePath;
        // The comments view starts at step 0, while commentsIndex stays -1 until onCommentChanged
        // records the step.
        if (mCommentsView != null) {
            mCommentsView.setComments(visiblePath.comments, 0);
        }

        if (mapView != null && mVisiblePath != null) {
            addToMap(mapView, mCurrentFloor, mVisiblePath);
        }
        
        Log.v(TAG, "--- setVisiblePath() ---");
        Log.v(TAG, "Number of nodes: " + visiblePath.nodes.size());
        Log.v(TAG, "Number of comments found: " + visiblePath.comments.size());
    }

    private WalkingAnimator createWalkingAnimator(Node startNode) {
        if (mMapView == null) {
            throw new IllegalStateException("Map view is null");
        }

        // The FloorSetter lets the animator ask for a floor by ID; it rebuilds the map only when
        // that floor differs from the one shown.
        WalkingAnimator walkingAnimator = new WalkingAnimator(mMapView,
                STYLE_POSITION_MARKER.color,
                STYLE_POSITION_MARKER.width,
                1000f,
                Z_POSITION_MARKER,
                new WalkingAnimator.FloorSetter() {
                    @Override
                    public void setFloor(long floorId) {
                        Floor floor = findFloorById(mData.floors, floorId);
                        if (floor == null) {
                            Log.e(TAG, "Could not set floor: floor ID=" + floorId + " not found.");
                        } else if (floor.getId() != mCurrentFloor.getId()) {
                            CenterPlanActivity.this.setFloor(mData, floor);
                        }
                    }
                },
                null
                );
        // A non-null start node becomes the animator's first point, placing the marker at the
        // route start.
        if (startNode != null) {
            walkingAnimator.add(startNode.getX(), startNode.getY(), startNode.getFloorId());
        }
        return walkingAnimator;
    }
    
    /**
     * Builds the comment list for a route. The first entry is a made-up "first" comment (-1, n0,
     * n1), then stored comments that exactly match each interior triple (previous, current, next),
     * then a made-up "last" comment. Example: nodes 10, 20, 30, 40 give (-1,10,20), lookups for
     * (10,20,30) and (20,30,40), and then (30,40,-1). A single node 10 gives only (-1,10,-1), and
     * no nodes give an empty list.
     */
    private List<MapComment> loadComments(List<Node> nodes) {
        List<MapComment> comments = MapComment.loadAll(this);
        List<MapComment> result = new ArrayList<>();

        final int nodesCount = nodes.size();
        if (nodesCount != 0 && nodesCount != 1) {
            Node first = nodes.get(0);
            Node second = nodes.get(1);
            MapComment comment = new MapComment();
            comment.setNodeA(-1L);
            comment.setNodeB(first.getId());
            comment.setNodeC(second.getId());
            comment.setText(getString(R.string.navigation_comment_first));
            result.add(comment);
        }

        // Covers indexes 1 to n-2, so each node looked up has both neighbours; a stored comment
        // whose triple is in the reverse order does not match.
        for (int i = 1; i < nodesCount - 1; i++) {
            Node a = null;
            Node b = nodes.get(i);
            Node c = null;

            if (i != 0) {
                a = nodes.get(i - 1);
            }
            if (i != nodesCount - 1) {
                c = nodes.get(i + 1);
            }

            long idA = a == null ? -1L : a.getId();
            long idB = b == null ? -1L : b.getId();
            long idC = c == null ? -1L : c.getId();

            MapComment found = findComment(comments, idA, idB, idC);
            if (found != null) {
                result.add(found);
            }
        }

        if (nodesCount != 0) {
            if (nodesCount == 1) {
                Node last = nodes.get(0);
                MapComment comment = new MapComment();
                comment.setNodeA(-1L);
                comment.setNodeB(last.getId());
                comment.setNodeC(-1L);
                comment.setText(getString(R.string.navigation_comment_last));
                result.add(comment);
            } else {
                Node secondLast = nodes.get(nodes.size() - 2);
                Node last = nodes.get(nodes.size() - 1);
                MapComment comment = new MapComment();
                comment.setNodeA(secondLast.getId());
                comment.setNodeB(last.getId());
                comment.setNodeC(-1L);
                comment.setText(getString(R.string.navigation_comment_last));
                result.add(comment);
            }
        }

        return result;
    }

    /**
     * Splits the route into one GroupObject per floor, keyed by the z value as a long so that
     * lookups with floor.getId() match the boxed keys. Each floor gets one android Path that
     * starts with moveTo at its first point and then uses lineTo. Example: z values 1,1,2,2,1 give
     * floor 1 the moves p0, p1, p4, so p1 and p4 are joined directly.
     */
    private Map<Long, GroupObject> toMapObjects(Path path) {
        if (path == null) {
            return new HashMap<>();
        }

        Map<Long, android.graphics.Path> pathByZ = new HashMap<>();

        List<PathNode> nodes = path.getNodes();
        for (PathNode node : nodes) {
            android.graphics.Path floorPath = pathByZ.get((long) node.getZ());
            if (floorPath == null) {
                floorPath = new android.graphics.Path();
                floorPath.moveTo(node.getX(), node.getY());
                pathByZ.put((long) node.getZ(), floorPath);
            } else {
                floorPath.lineTo(node.getX(), node.getY());
            }
        }

        Map<Long, GroupObject> result = new HashMap<>();
        for (long z : pathByZ.keySet()) {
            GroupObject objects = new GroupObject(Z_PATH_EDGE);
            objects.add(new PathObject(pathByZ.get(z), Z_PATH_EDGE));
            result.put(z, objects);
        }
        

        // The start marker goes in the group of the first point's floor and the end marker in the
        // group of the last point's floor; both groups exist, because every point created an entry
        // above.
        if (!nodes.isEmpty()) {
            PathNode firstNode = nodes.get(0);
            PathNode lastNode = nodes.get(nodes.size() - 1);
            GroupObject objects = result.get((long) firstNode.getZ());
            objects.add(new StartPointObject(this, firstNode.getX(), firstNode.getY(), Z_START_POINT));
            objects = result.get((long) lastNode.getZ());
            objects.add(new EndPointObject(this, lastNode.getX(), lastNode.getY(), Z_END_POINT));
        }

        return result;
    }

    /**
     * Example: floor number -1 puts "-1" where {VALUE} stands in the label string.
     */
    private String getFloorName(int floorNumber) {
        return getString(R.string.label_floor_name).replace(PLACEHOLDER_VALUE, Integer.toString(floorNumber));
    }

    /**
     * A null floor maps to Integer.MAX_VALUE and so to the generic floor icon; only floors -1, 1,
     * 2 and 3 have their own icon.
     */
    private int getCurrentFloorActionbarDrawableId() {
        int currentFloor = mCurrentFloor == null ? Integer.MAX_VALUE : mCurrentFloor.getNumber();
        
        switch (currentFloor) {
		case -1:
			return R.drawable.ic_action_floor_minus_one;
		case 1:
			return R.drawable.ic_action_floor_one;
		case 2:
			return R.drawable.ic_action_floor_two;
		case 3:
			return R.drawable.ic_action_floor_three;

		default:
			return R.drawable.ic_action_floor;
		}
    }
    
    /**
     * The int is reused to hold the string resource ID; a null floor and any floor number other
     * than -1, 2 and 3 give the floor_one label.
     */
    private int getCurrentFloorStringId() {
        int currentFloor = mCurrentFloor == null ? Integer.MAX_VALUE : mCurrentFloor.getNumber();
        
        switch (currentFloor) {
		case -1:
			currentFloor = R.string.floor_minus_one;
			break;
		case 1:
			currentFloor = R.string.floor_one;
			break;
		case 2:
			currentFloor = R.string.floor_two;
			break;
		case 3:
			currentFloor = R.string.floor_three;
			break;
		default:
			currentFloor = R.string.floor_one;
			break;
		}
        return currentFloor;

    }

    /**
     * Starts MainActivity with a content URI that points at this shop on the shops screen.
     */
    private void openShopFragment(long shopId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_CONTENT_URI, new ContentUri(ContentUri.Screen.SHOPS, shopId).toString());
        startActivity(intent);
    }

    /**
     * The logo click listener and the image are set only when the shop has a logo URL; the loader
     * is the application's shared ImageLoader.
     */
    private View createShopDialogView(Context context, Shop shop, View.OnClickListener logoOnClickListener) {
        View view = View.inflate(context, R.layout.dialog_shop, null);

        String logoUrl = shop.getLogoUrl();
        if (logoUrl != null) {
            NetworkImageView logoImage = (NetworkImageView) view.findViewById(R.id.logo);
            logoImage.setOnClickListener(logoOnClickListener);
            logoUrl = logoUrl.replace("http:", "https:");
            logoImage.setImageUrl(logoUrl, ((OzasApplication) getApplication()).getImageLoader());
        }

        return view;
    }

    /**
     * A negative ID means that end is unset. When both are negative, the call is ignored without
     * using up an ignore count. Otherwise pending ignore counts are used up first. When one end is
     * negative, the route is cleared, and two non-negative IDs go to the pathfinder.
     */
    @Override
    public void onPathSelected(long from, long to) {
        if (from < 0 && to < 0) {
            Log.v(TAG, "Path selected but IDs are negative. Ignored change.");
        } else if (mNumberOfNewPathsIgnored > 0) {
            Log.v(TAG, "Path selected but change is ignored.");
            mNumberOfNewPathsIgnored--;
        } else {
            Log.v(TAG, "Path selected: " + from + ", " + to + ".");

            // Only positive IDs update a highlight, so an ID of 0 is passed to the pathfinder
            // without changing a highlight; findShop returning null clears that highlight.
            if (from > 0) {
                mSelectedMapObjects.setFrom(findShop(from));
            }
            if (to > 0) {
                mSelectedMapObjects.setTo(findShop(to));
            }

            if (from < 0 || to < 0) {
                setVisiblePath(null);
            } else {
                setVisiblePath(mPathfinder.find(from, to));
            }
        }
    }

    /**
     * Returns the first shop whose node ID matches, or null.
     */
    private Shop findShop(long nodeId) {
        for (Shop shop : mData.shops) {
            if (shop.getNodeId() == nodeId) {
                return shop;
            }
        }
        return null;
    }

    /**
     * -1 as the shop's node ID means it has no node, and the user gets a toast. Otherwise only the
     * controls are updated here; the route is not computed in this method.
     */
    private void setFromShop(Shop shop) {
        long nodeId = shop.getNodeId();
        if (nodeId == -1L) {
            Log.e(TAG, "Node not associated with a shop `" + shop.getTitle() + "` (ID=" + shop.getId() + ").");
            showToast(this, getString(R.string.toast_node_not_found));
        } else {
            setFromNode(nodeId);
        }
    }

    /**
     * The controls are null between onStop and onStart, and then the call does nothing.
     */
    private void setFromNode(long nodeId) {
        if (mPathfinderControls != null) {
            mPathfinderControls.setFromNode(nodeId);
        }
    }

    private void setToShop(Shop shop) {
        long nodeId = shop.getNodeId();
        if (nodeId == -1L) {
            Log.e(TAG, "Node not associated with a shop `" + shop.getTitle() + "` (ID=" + shop.getId() + ").");
            showToast(this, getString(R.string.toast_node_not_found));
        } else {
            setToNode(nodeId);
        }
    }

    private void setToNode(long nodeId) {
        if (mPathfinderControls != null) {
            mPathfinderControls.setToNode(nodeId);
        }
    }

    /**
     * mVisiblePath must be set, because the step index is stored on it before any check. The floor
     * of the comment's node is shown first, then the walker gets every route node from the last
     * reached node to this one, and that node becomes the new starting point for the next step.
     */
    @Override
    public void onCommentChanged(CommentsView commentsView, MapComment comment, int index) {
        mVisiblePath.commentsIndex = index;
        
        if (comment == null) {
            Log.e(TAG, "Could not center for comment: comment is null.");
        } else if (mData == null) {
            Log.e(TAG, "Could not center for comment: data is null.");
        } else {
            long nodeId = comment.getNodeB();
            Node node = findNodeById(Arrays.asList(mData.nodes), nodeId);
            if (node == null) {
                Log.e(TAG, "Could not center for comment: node ID=" + nodeId + " not found.");
            } else {
                if (mCurrentFloor == null || mCurrentFloor.getId() != node.getFloorId()) {
                    setFloor(mData, findFloorById(mData.floors, node.getFloorId()));
                }
                
                Log.v(TAG, "Comment changed. Comment index=" + index + "; Node ID=" + nodeId + ".");
                // A null lastWorkerNode is passed as -1, which addTargetsToWalkingAnimator
                // replaces with the route's first node.
                addTargetsToWalkingAnimator(mVisiblePath.nodes, mVisiblePath.walkingAnimator,
                        mVisiblePath.lastWorkerNode == null ? -1 : mVisiblePath.lastWorkerNode.getId(), node.getId());
                mVisiblePath.lastWorkerNode = node;
                Log.d(TAG, "Center at " + node.getX() + ", " + node.getY() + ".");
            }
        }
    }

    // --- Private ---
    private void setFloorMenuItem(int floorNumber){
    	Drawable drawable;
    	// Unlike getCurrentFloorActionbarDrawableId, unknown floor numbers get the floor-one icon
    	// here; the black MULTIPLY filter matches the one used in onCreateOptionsMenu.
    	switch (floorNumber) {
            case -1:
                drawable = getResources().getDrawable(R.drawable.ic_action_floor_minus_one);
                break;
            case 1:
            	drawable = getResources().getDrawable(R.drawable.ic_action_floor_one);
            	break;
            case 2:
            	drawable = getResources().getDrawable(R.drawable.ic_action_floor_two);
            	break;
            case 3:
            	drawable = getResources().getDrawable(R.drawable.ic_action_floor_three);
            	break;
            default:
            	drawable = getResources().getDrawable(R.drawable.ic_action_floor_one);
            	break;
    	}
        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        
        if (mMenuItem != null) {
            mMenuItem.setIcon(drawable);
        }
    }

    // --- Static ---
    private static void removeFromMap(MapView mapView, Floor floor, VisiblePath data) {
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }
        Log.v(TAG, "Removing visible path from map.");
        // Only the group for the given floor is removed, since setFloor never puts other floors'
        // groups on the map; the walker marker is removed as well.
        GroupObject group = data.mapObjects.get(floor.getId());
        if (group != null && !mapView.removeObject(group)) {
            Log.w(TAG, "Could not remove visible path map object from map.");
        }
        if (data.walkingAnimator != null) {
            data.walkingAnimator.removeMapObject();
        }
    }

    /**
     * The group is removed before it is added so it is never on the map twice. The walker marker
     * is redrawn only when the animator's last point lies on this floor.
     */
    private static void addToMap(MapView mapView, Floor floor, VisiblePath data) {
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }
        Log.v(TAG, "Adding visible path to map.");
        GroupObject group = data.mapObjects.get(floor.getId());
        if (group != null) {
            if (mapView.removeObject(group)) {
                Log.w(TAG, "Visible path was already added to the map. Removed old instance.");
            }
            mapView.addObject(group);
        }
        if (data.walkingAnimator != null && data.walkingAnimator.getLastFloorId() == floor.getId()) {
            data.walkingAnimator.updateMapObject();
        }
    }

    /**
     * Returns the first comment with exactly this ordered triple of node IDs, or null.
     */
    private static MapComment findComment(List<MapComment> comments, long idA, long idB, long idC) {
        for (MapComment comment : comments) {
            if (comment.getNodeA() == idA && comment.getNodeB() == idB && comment.getNodeC() == idC) {
                return comment;
            }
        }
        return null;
    }

    private static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Matches the floor's number, not its database ID.
     */
    private static Floor findFloorByNumber(List<Floor> floors, int number) {
        for (Floor floor : floors) {
            if (floor.getNumber() == number) {
                return floor;
            }
        }
        return null;
    }

    /**
     * Keeps nodes whose name is neither null nor empty; the controls list only these.
     */
    private static Node[] filterNodesWithNames(Node[] nodes) {
        List<Node> nodesWithNames = new LinkedList<>();
        for (Node node : nodes) {
            if (node.getName() != null && !node.getName().isEmpty()) {
                nodesWithNames.add(node);
            }
        }
        return nodesWithNames.toArray(new Node[nodesWithNames.size()]);
    }

    /**
     * Floors are loaded before objects, because each object resolves its floor against this array.
     * nodesWithNames is a separate array filtered before sorting, so each of the two arrays is
     * sorted on its own; the Pathfinder in onCreate receives the sorted nodes.
     */
    private static Data loadData(Context context) {
        Data data = new Data();
        data.floors = loadFloors(context);
        data.objects = loadObjects(context, data.floors);
        data.nodes = loadNodes(context);
        data.edges = loadEdges(context);
        data.shops = loadShops(context);
        data.unusedShopAreas = loadUnusedShopAreas(context);
        data.nodesWithNames = filterNodesWithNames(data.nodes);
        sortByName(data.nodes);
        sortByName(data.nodesWithNames);
        return data;
    }

    // Nodes without a name are sorted to the end
    private static void sortByName(Node[] nodes) {
        // The reference check handles two null names; a null name sorts after every name. Example:
        // "b", null, "a" sorts to "a", "b", null.
        Arrays.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node lhs, Node rhs) {
                String left = lhs.getName();
                String right = rhs.getName();
                return (left == right ? 0 : left == null ? 1 : right == null ? -1 : left.compareTo(right));
            }
        });
    }

    private static Floor[] loadFloors(Context context) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        // The acquire/release pair keeps the shared database's reference count balanced around the
        // read, even when loadAll throws.
        readableDatabase.acquireReference();
        try {
            return Floor.loadAll(readableDatabase);
        } finally {
            readableDatabase.releaseReference();
        }
    }

    /**
     * Reads every map_objects row; getColumnIndexOrThrow throws if a column is missing. The cursor
     * is closed before the database reference is released.
     */
    private static PictureObject[] loadObjects(Context context, Floor[] floors) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        String[] projection = new String[] {
                "_id", "_floor_id", "_coordinate_x", "_coordinate_y", "_width", "_height", "_image_url"
        };
        readableDatabase.acquireReference();
        Cursor cursor = readableDatabase.query("map_objects", projection, null, null, null, null, null);
        try {
            List<PictureObject> objects = new LinkedList<>();
            // moveToFirst returns false for an empty table, so no objects are read.
            for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                long floorId = cursor.getLong(cursor.getColumnIndexOrThrow("_floor_id"));
                PictureObject object = new PictureObject();
                object.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                // Null when the row's floor ID matches no loaded floor.
                object.floor = findFloorById(floors, floorId);
                object.width = cursor.getFloat(cursor.getColumnIndexOrThrow("_width"));
                object.height = cursor.getFloat(cursor.getColumnIndexOrThrow("_height"));
                object.x = cursor.getFloat(cursor.getColumnIndexOrThrow("_coordinate_x"));
                object.y = cursor.getFloat(cursor.getColumnIndexOrThrow("_coordinate_y"));
                object.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
                objects.add(object);
            }
            return objects.toArray(new PictureObject[objects.size()]);
        } finally {
            cursor.close();
            readableDatabase.releaseReference();
        }
    }

    private static Node[] loadNodes(Context context) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        readableDatabase.acquireReference();
        try {
            return Node.loadAll(readableDatabase);
        } finally {
            readableDatabase.releaseReference();
        }
    }

    private static Edge[] loadEdges(Context context) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        readableDatabase.acquireReference();
        try {
            return Edge.loadAll(readableDatabase);
        } finally {
            readableDatabase.releaseReference();
        }
    }

    private static List<Shop> loadShops(Context context) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        readableDatabase.acquireReference();
        try {
            List<Shop> shops = Shop.loadAll(readableDatabase);
            // Corners are read while the same database reference is held, so shops come back with
            // their outlines loaded.
            loadCorners(readableDatabase, shops);
            return shops;
        } finally {
            readableDatabase.releaseReference();
        }
    }

    private static void loadCorners(SQLiteDatabase readableDatabase, List<Shop> shops) {
        for (Shop shop : shops) {
            shop.loadCorners(readableDatabase);
        }
    }

    private static List<UnusedShopArea> loadUnusedShopAreas(Context context) {
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance(context).getReadableDatabase();
        readableDatabase.acquireReference();
        try {
            List<UnusedShopArea> unusedShopAreas = UnusedShopArea.loadAll(readableDatabase);
            loadUnusedShopAreaCorners(readableDatabase, unusedShopAreas);
            return unusedShopAreas;
        } finally {
            readableDatabase.releaseReference();
        }
    }

    private static void loadUnusedShopAreaCorners(SQLiteDatabase readableDatabase, List<UnusedShopArea> unusedShopAreas) {
        for (UnusedShopArea unusedShopArea : unusedShopAreas) {
            unusedShopArea.loadCorners(readableDatabase);
        }
    }

    /**
     * Flattens the corners into x,y pairs, e.g. (1,2),(3,4) gives [1,2,3,4].
     */
    private static float[] toPointsArray(List<? extends Corner> corners) {
        float[] points = new float[corners.size() * 2];
        int i = 0;
        for (Corner corner : corners) {
            points[i++] = corner.getX();
            points[i++] = corner.getY();
        }
        return points;
    }

    private static Floor findFloorById(Floor[] floors, long floorId) {
        for (Floor floor : floors) {
            if (floor.getId() == floorId) {
                return floor;
            }
        }
        return null;
    }

    private static Node findNodeById(Iterable<Node> nodes, long nodeId) {
        for (Node node : nodes) {
            if (node.getId() == nodeId) {
                return node;
            }
        }
        return null;
    }

    /**
     * Negative start or end IDs fall back to the route's first or last node. Indexes are walked
     * from start to end in either direction; an intermediate node is added only if it lies on the
     * floor of both the start and the end, and the end node is always added.
     */
    private static void addTargetsToWalkingAnimator(List<Node> nodes, WalkingAnimator walkingAnimator, long startId, long endId) {
        if (startId < 0 && !nodes.isEmpty()) {
            startId = nodes.get(0).getId();
        }

        if (endId < 0 && !nodes.isEmpty()) {
            endId = nodes.get(nodes.size() - 1).getId();
        }

        Node start = findNodeById(nodes, startId);
        Node end = findNodeById(nodes, endId);
        int startIndex = findNodeIndexById(nodes, startId);
        int endIndex = findNodeIndexById(nodes, endId);
        if (startIndex == -1) {
            Log.w(TAG, "Could not add targets to the walking animator: start node (ID=" + startId + ") not found.");
        } else if (endIndex == -1) {
            Log.w(TAG, "Could not add targets to the walking animator: end node (ID=" + endId + ") not found.");
        } else {
            // Example with floors 1,1,1,2,2: start 1 and end 4 add only node 4, because the start
            // and end floors differ. Start 0 and end 2 add 0, 1 and then 2, and start 3 and end 1
            // add 3, 2 and then 1.
            int direction = startIndex > endIndex ? -1 : 1;
            for (int i = startIndex; i != endIndex; i += direction) {
                Node node = nodes.get(i);
                if (node.getFloorId() == start.getFloorId() && node.getFloorId() == end.getFloorId()) {
                    walkingAnimator.add(node.getX(), node.getY(), node.getFloorId());
                }
            }
            // When start and end are the same index, the loop adds nothing and this adds the node
            // once.
            Node node = nodes.get(endIndex);
            walkingAnimator.add(node.getX(), node.getY(), node.getFloorId());
        }
    }

    /**
     * Index of the first node with this ID, or -1.
     */
    private static int findNodeIndexById(List<Node> nodes, long nodeId) {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (nodes.get(i).getId() == nodeId) {
                return i;
            }
        }
        return -1;
    }

    // Scales the line widths by the screen density once per process
    private static void adjustPaintWidth(Context context) {
        // A null context returns without setting the flag, so a later call can still scale the
        // widths.
        if (sPaintWidthAdjusted || context == null) {
            return;
        }
        sPaintWidthAdjusted = true;

        // Example: at density 2.0 the STYLE_DEBUG_NODE width goes from 3 to 6.
        LineInfo[] styles = {
                STYLE_DEBUG_EDGE,
                STYLE_DEBUG_NODE,
                STYLE_SHOP_POSITION
            };

        float density = context.getResources().getDisplayMetrics().density;
        for (LineInfo style : styles) {
            style.width *= density;
        }
    }

    // --- Loaders ---
    private class SvgLoader extends AsyncTask<Void, Void, MapObject> {

        /**
         * Holds where and how large the floor background is placed, and the tracker to notify when
         * loading ends.
         */
        private final MapView mMapView;
        private final float mX;
        private final float mY;
        private final float mZ;
        private final String mImageUrl;
        private final float mWidth;
        private final float mHeight;
        private final LoadProgressTracker mTracker;

        private SvgLoader(MapView mapView,
                          float x,
                          float y,
                          float z,
                          String imageUrl,
                          float width,
                          float height,
                          LoadProgressTracker tracker) {
            mMapView = mapView;
            mX = x;
            mY = y;
            mZ = z;
            mImageUrl = imageUrl;
            mWidth = width;
            mHeight = height;
            mTracker = tracker;
        }

        /**
         * Runs on a worker thread: gets the SVG text through SvgManager and parses it into a
         * Picture wrapped in the canvas PictureObject, which is named in full to tell it apart
         * from the nested PictureObject class; null text gives null.
         */
        @Override
        protected MapObject doInBackground(Void... params) {
            String svgData = SvgManager.getInstance(CenterPlanActivity.this).load(mImageUrl);
            if (svgData != null) {
                SVG svg = new SVGBuilder().readFromString(svgData).build();
                if (svg != null) {
                    return new lt.cyvania.ozas.views.map.canvas.PictureObject(mX,
                            mY,
                            mZ,
                            svg.getPicture(),
                            mWidth,
                            mHeight,
                            null);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread and counts the tracker on failure as well as on success, so the
         * progress dialog can still close.
         */
        @Override
        protected void onPostExecute(MapObject mapObject) {
            if (mapObject == null) {
                Log.e(TAG, "Failed to load SVG image.");
            } else {
                mMapView.addObject(mapObject);
            }
            if (mTracker != null) {
                mTracker.onTrackeeFinish();
            }
        }
    }

    /**
     * Static, so it keeps no reference to the activity; it places one loaded bitmap at the given
     * position and size.
     */
    private static class MyImageListener implements ImageLoader.ImageListener {
        private final MapView mMapView;
        private final float mX;
        private final float mY;
        private final float mZ;
        private final float mWidth;
        private final float mHeight;
        private final LoadProgressTracker mTracker;

        public MyImageListener(MapView mapView,
                               float x,
                               float y,
                               float z,
                               float width,
                               float height,
                               LoadProgressTracker tracker) {
            mMapView = mapView;
            mX = x;
            mY = y;
            mZ = z;
            mWidth = width;
            mHeight = height;
            mTracker = tracker;
        }

        /**
         * Each picture counts the tracker once, through either a bitmap response or an error.
         */
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                mMapView.addObject(new ImageObject(mX, mY, mZ, bitmap, mWidth, mHeight, null));
                onFinished();
            } else if (!isImmediate) {
                // An uncached picture is first answered at once without a bitmap, and again when it
                // has loaded. A later response without a bitmap is handled as an error, so it still
                // advances the tracker.
                onErrorResponse(null);
            }
        }

        /**
         * The error is only logged; the picture is left off the map, but the tracker still counts
         * it.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Failed to load bitmap image.");
            onFinished();
        }

        private void onFinished() {
            if (mTracker != null) {
                mTracker.onTrackeeFinish();
            }
        }
    }

    /**
     * Hides the map view and shows a non-cancelable progress dialog until the number of finished
     * loads equals the dialog's max. The max is the only store of the expected count.
     */
    private class LoadProgressTracker {
        private boolean mStarted = false;
        private final View mView;
        private final ProgressDialog mDialog;

        /**
         * The count must be positive, because setTrackeesCount throws otherwise.
         */
        public LoadProgressTracker(Context context, int trackeesCount, View view) {
            mView = view;
            mDialog = new ProgressDialog(context);
            mDialog.setIndeterminate(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setMessage(context.getText(R.string.alert_data_being_loaded));
            mDialog.setCancelable(false);
            setTrackeesCount(trackeesCount);
        }

        private synchronized int getTrackeesCount() {
            return mDialog.getMax();
        }

        /**
         * Lowering the max below the progress already reached would skip the equality check;
         * setFloor lowers it before any finish that comes after its loop.
         */
        private synchronized void setTrackeesCount(int count) {
            if (count <= 0) {
                throw new IllegalArgumentException("Count is not positive");
            }
            mDialog.setMax(count);
        }

        /**
         * May be called only once; onTrackeeFinish throws if start has not been called first.
         */
        private synchronized void start() {
            if (mStarted) {
                throw new IllegalStateException("Already started");
            }
            mStarted = true;
            if (mView != null) {
                mView.setVisibility(View.INVISIBLE);
            }
            mDialog.show();
        }

        /**
         * Example: with max 3 the third call dismisses the dialog and shows the view again; only
         * the exact match with max ends the wait.
         */
        public synchronized void onTrackeeFinish() {
            if (!mStarted) {
                throw new IllegalStateException("Not started");
            }
            int progress = mDialog.getProgress() + 1;
            mDialog.setProgress(progress);
            Log.d(TAG, "Current loading progress: " + progress + "/" + mDialog.getMax() + ".");
            if (progress == mDialog.getMax()) {
                mDialog.dismiss();
                if (mView != null) {
                    mView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // --- Click listeners ---
    private class ShopPolygonClickListener implements OnClickListener {
        private final Shop mShop;
        /**
         * Kept so the logo click can close the dialog; the dismiss listener sets it back to null.
         */
        private Dialog mDialog;

        public ShopPolygonClickListener(Shop shop) {
            mShop = shop;
        }

        /**
         * Highlights the tapped shop and shows its dialog. The logo opens the shop screen, and the
         * neutral and positive buttons set the route start or end to the shop's node. Any
         * dismissal clears the highlight.
         */
        @Override
        public void onClick() {
            mSelectedMapObjects.setSelected(mShop);
            Log.v(TAG, "Clicked shop `" + mShop.getTitle() + "`.");

            View.OnClickListener shopLogoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShopFragment(mShop.getId());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            };
            View view = createShopDialogView(CenterPlanActivity.this, mShop, shopLogoListener);
            AlertDialog dialog = new AlertDialog.Builder(CenterPlanActivity.this)
                    .setView(view)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setNeutralButton(R.string.button_from_here, new FromHereListener(mShop))
                    .setPositiveButton(R.string.button_to_here, new ToHereListener(mShop))
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSelectedMapObjects.setSelected(null);
                    mDialog = null;
                }
            });
            mDialog = dialog;
            mDialog.show();
        }
    }

    private class NodeClickListener implements OnClickListener {

        private final Node mNode;

        public NodeClickListener(Node node) {
            mNode = node;
        }

        @Override
        public void onClick() {
        }
    }

    /**
     * Sets the start of the route in the pathfinder controls to this shop's node.
     */
    private class FromHereListener implements DialogInterface.OnClickListener {
        private final Shop mShop;

        public FromHereListener(Shop shop) {
            mShop = shop;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setFromShop(mShop);
        }
    }

    /**
     * Sets the end of the route in the pathfinder controls to this shop's node.
     */
    private class ToHereListener implements DialogInterface.OnClickListener {
        private final Shop mShop;

        public ToHereListener(Shop shop) {
            mShop = shop;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setToShop(mShop);
        }
    }

    /**
     * Row positions in the dialog match indexes in mItems, because getNames builds the rows in
     * list order.
     */
    private class FloorSelectionListener implements DialogInterface.OnClickListener {

        private final List<Floor> mItems;

        public FloorSelectionListener(List<Floor> items) {
            mItems = items;
        }

        public CharSequence[] getNames() {
            CharSequence[] names = new CharSequence[mItems.size()];
            for (int i = 0; i != names.length; i++) {
                names[i] = getFloorName(mItems.get(i).getNumber());
            }
            return names;
        }

        /**
         * Updates the icon and then rebuilds the map; setFloor sets the icon again itself.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Floor floor = mItems.get(which);
            setFloorMenuItem(floor.getNumber());
            setFloor(mData, floor);
        }
    }

    /**
     * All plan data loaded once per activity instance; nodes and nodesWithNames are sorted by
     * name.
     */
    private static class Data {
        public PictureObject[] objects;
        public Floor[] floors;
        public Node[] nodes;
        public Node[] nodesWithNames;
        public Edge[] edges;
        public List<Shop> shops;
        public List<UnusedShopArea> unusedShopAreas;
    }

    /**
     * One row of map_objects; floor refers into Data.floors and is null when the row's floor ID
     * matched none.
     */
    private static class PictureObject {
        public float x, y, width, height;
        public Floor floor;
        public long id;
        public String imageUrl;
    }

    /**
     * The width is mutable so that adjustPaintWidth can scale the shared constants in place.
     */
    private static class LineInfo {
        public String color;
        public float width;

        public LineInfo(String color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private static class VisiblePath {
        public Path path;
        public List<Node> nodes;
        public List<MapComment> comments;
        /**
         * The last route node passed to the animator; onCommentChanged continues the walk from it,
         * and onStart places a new animator there.
         */
        public Node lastWorkerNode;
        public WalkingAnimator walkingAnimator;

        /**
         * The comments step last reported by CommentsView; -1 before any report.
         */
        public int commentsIndex;

        /**
         * Route drawing per floor ID, as built by toMapObjects; empty for a null path.
         */
        public Map<Long, GroupObject> mapObjects = new HashMap<>();
    }

    /**
     * A floor ID of -1 with a null object marks an empty slot.
     */
    private static class MapObjectWithFloorPair {
        public MapObject mapObject = null;
        public long floorId = -1L;
    }

    /**
     * Three highlight slots (from, to, tapped) drawn in COLOR_SELECTED; each is on the map only
     * while its floor is shown, and reAddAll restores them after setFloor clears the map.
     */
    private class SelectedMapObjects {
        private final MapObjectWithFloorPair from = new MapObjectWithFloorPair();
        private final MapObjectWithFloorPair to = new MapObjectWithFloorPair();
        private final MapObjectWithFloorPair selected = new MapObjectWithFloorPair();

        public void setFrom(Shop shop) {
            setPair(from, shop);
        }

        public void setTo(Shop shop) {
            setPair(to, shop);
        }

        public void setSelected(Shop shop) {
            setPair(selected, shop);
        }

        /**
         * The old highlight is taken off the map before the slot is overwritten, and a null shop
         * empties the slot. Example: a shop on floor 2 chosen while floor 1 is shown is stored but
         * drawn only when setFloor(2) calls reAddAll.
         */
        private void setPair(MapObjectWithFloorPair objectPair, Shop shop) {
            if (objectPair == null) {
                throw new IllegalArgumentException("Pair is null");
            }

            if (objectPair.mapObject != null) {
                onRemoved(objectPair);
            }
            if (shop == null) {
                objectPair.floorId = -1;
                objectPair.mapObject = null;
            } else {
                objectPair.floorId = shop.getFloorId();
                objectPair.mapObject = new PolygonObject(toPointsArray(shop.getCorners()),
                        Z_SELECTED_SHOP,
                        COLOR_SELECTED,
                        null);
                onAdded(objectPair);
            }
        }

        /**
         * Called after the map has been cleared, so a slot whose floor is shown is added back
         * without first being removed.
         */
        public void reAddAll() {
            if (from != null) {
                onAdded(from);
            }
            if (to != null) {
                onAdded(to);
            }
            if (selected != null) {
                onAdded(selected);
            }
        }

        /**
         * Acts only when the slot's floor is the one shown, since only then could its polygon be
         * on the map.
         */
        private void onRemoved(MapObjectWithFloorPair objectPair) {
            MapView mapView = mMapView;
            if (mCurrentFloor != null && mCurrentFloor.getId() == objectPair.floorId && mapView != null) {
                mapView.removeObject(objectPair.mapObject);
            }
        }

        /**
         * Adds the polygon only when the slot's floor is the one shown and the map view exists.
         */
        private void onAdded(MapObjectWithFloorPair objectPair) {
            MapView mapView = mMapView;
            if (mCurrentFloor != null && mCurrentFloor.getId() == objectPair.floorId && mapView != null) {
                mapView.addObject(objectPair.mapObject);
            }
        }
    }
}
