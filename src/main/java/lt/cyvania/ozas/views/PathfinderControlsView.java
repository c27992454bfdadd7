/*
 * A pair of searchable spinners for choosing a start node and an end node, plus a button that
 * swaps them. Both spinners feed one handler, which reports the pair of ids to the listener only
 * when the pair differs from the last one reported; -1 means no node. Each node list gains a
 * leading placeholder item with id -1 and is wrapped in a filter adapter, and selection by code
 * goes through the adapter's lookup by id. When a swap changes both spinners, a counter swallows
 * the first of the two selection events, so the listener hears only the final pair.
 */
package lt.cyvania.ozas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.adapters.FilterAdapter;
import lt.cyvania.ozas.models.Node;

public class PathfinderControlsView extends FrameLayout {
    private static final String TAG = PathfinderControlsView.class.getSimpleName();

    private SearchSpinnerView mFromSpinner;

    private SearchSpinnerView mToSpinner;

    private OnPathSelectedListener mListener;

    /**
     * Last pair passed to the listener; switchDirections swaps these rather than the current
     * spinner values.
     */
    private long mLastFromId = -1, mLastToId = -1;

    /**
     * Number of upcoming selection events to drop without reporting.
     */
    private int mIgnoreChanges = 0;

    public PathfinderControlsView(Context context) {
        super(context);
        initialize(context);
    }
    public PathfinderControlsView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initialize(context);
    }
    public PathfinderControlsView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        View root = View.inflate(context, R.layout.view_pathfinder_controls, null);

        mFromSpinner = (SearchSpinnerView) root.findViewById(R.id.pathfinderControlFrom);
        mToSpinner = (SearchSpinnerView) root.findViewById(R.id.pathfinderControlTo);

        mFromSpinner.setOnItemSelectedListener(new SearchSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(long id) {
                onFromSelected(id);
            }
        });
        mToSpinner.setOnItemSelectedListener(new SearchSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(long id) {
                onToSelected(id);
            }
        });

        root.findViewById(R.id.pathfinderSwitch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDirections();
            }
        });

        addView(root);
    }

    /**
     * Resetting the last pair means the next selection is reported to the new listener even if it
     * matches what an earlier listener heard.
     */
    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        mLastFromId = -1;
        mLastToId = -1;

        mListener = listener;
    }

    public void setItems(Node[] nodes) {
        setItems(Arrays.asList(nodes));
    }

    /**
     * Each spinner gets its own copy of the list with its own placeholder label. Setting the
     * adapter reselects position 0, the placeholder, which fires the selection handlers.
     */
    public void setItems(List<Node> nodes) {
        setItems(mFromSpinner, nodes, getString(R.string.label_where_from));
        setItems(mToSpinner, nodes, getString(R.string.label_where_to));
    }

    public NodeSpinnerAdapter setItems(SearchSpinnerView spinner, List<Node> nodes, String itemDescription) {
        // Copied so the caller's list is not modified when the placeholder is inserted at the
        // front.
        nodes = new ArrayList<Node>(nodes);

        // Add an option to choose no node
        Node node = new Node();
        // Id -1 matches what SearchSpinnerView reports when nothing is selected, so picking the
        // placeholder reads the same as no node.
        node.setId(-1);
        node.setName(itemDescription);
        nodes.add(0, node);


        // Create an adapter to display the nodes
        NodeSpinnerAdapter adapter = new NodeSpinnerAdapter(getContext(), nodes);

        // Wrap the adapter with a filter adapter
        spinner.setAdapter(new FilterAdapter(adapter));

        return adapter;
    }

    public void setFromNode(long nodeId) {
        setNode(mFromSpinner, nodeId);
    }

    public void setToNode(long nodeId) {
        setNode(mToSpinner, nodeId);
    }

    /**
     * An id not in the list is logged and ignored, leaving the selection and the listener
     * untouched.
     */
    private void setNode(SearchSpinnerView view, long nodeId) {
        NodeSpinnerAdapter adapter = getNodeSpinnerAdapter(view);
        if(adapter == null) {
            return;
        }

        int position = adapter.getNodePosition(nodeId);
        if(position == -1) {
            Log.w(TAG, "Node (ID=" + nodeId + ") not found.");
            return;
        }

        view.setSelection(position);
    }

    private static NodeSpinnerAdapter getNodeSpinnerAdapter(SearchSpinnerView spinner) {
        // Unwraps the FilterAdapter that setItems installed to reach the node adapter inside it.
        return (NodeSpinnerAdapter) spinner.getAdapter().getAdapter();
    }

    private void switchDirections() {
        setNodes(mLastToId, mLastFromId);
    }

    /**
     * Example: the last pair reported is from 5 to 8, and a swap asks for from 8 to 5. Both
     * spinners differ, so one event is marked to ignore. Setting the from spinner fires
     * onSelected(8, 8), which is dropped, and setting the to spinner fires onSelected(8, 5), which
     * is reported. If only one side differs, its single event is reported normally.
     */
    private void setNodes(long fromId, long toId) {
        // Check if we actually have to do anything
        boolean changeFrom = mFromSpinner.getSelectedItemId() != fromId;
        boolean changeTo = mToSpinner.getSelectedItemId() != toId;

        // We don't want to fire both events in the case when
        // we are setting both values at the same time
        if(changeFrom && changeTo) {
            // Ignore only one event
            mIgnoreChanges++;
        }

        if(changeFrom) {
            setFromNode(fromId);
        }
        if(changeTo) {
            setToNode(toId);
        }
    }

    public long getFromNodeId() {
        return getNodeId(mFromSpinner);
    }

    public long getToNodeId() {
        return getNodeId(mToSpinner);
    }

    public long getNodeId(SearchSpinnerView view) {
        return view.getSelectedItemId();
    }

    private void onFromSelected(long fromId) {
        onSelected(fromId, mToSpinner.getSelectedItemId());
    }

    private void onToSelected(long toId) {
        onSelected(mFromSpinner.getSelectedItemId(), toId);
    }

    /**
     * The ignore counter is checked first, so a dropped event does not update the last pair. The
     * duplicate check then stops repeats, such as picking the same item again.
     */
    private void onSelected(long fromId, long toId) {
        if(mIgnoreChanges > 0) {
            Log.v(TAG, "Selection changed but ignored.");
            mIgnoreChanges--;
            return;
        }
        if(mLastFromId == fromId && mLastToId == toId) {
            Log.v(TAG, "Selected changed but it matches last known.");
            return;
        }

        mLastFromId = fromId;
        mLastToId = toId;
        Log.v(TAG, "Selected from node (ID=" + fromId + ") to node (ID=" + toId + ").");

        notifyPathSelectionChanged(fromId, toId);
    }

    private void notifyPathSelectionChanged(long fromId, long toId) {
        if(mListener != null) {
            mListener.onPathSelected(fromId, toId);
        }
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Passes resource 0 because getView inflates its own row layout.
     */
    private static class NodeSpinnerAdapter extends ArrayAdapter<Node> implements FilterAdapter.Filterable {
        public NodeSpinnerAdapter(Context context, List<Node> nodes) {
            super(context, 0, nodes);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses the normal row and then centers its text.
            View view = getView(position, convertView, parent);

            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setGravity(Gravity.CENTER);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            // Inflate the view if required
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.item_direction_spinner_item, null);
            }

            // Get node for this position
            Node node = getItem(position);


            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            // Gravity is set every time because a recycled view may still be centered from
            // drop-down use.
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setText(node.getName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are node ids; this is how the spinners report node ids and how the
            // placeholder yields -1.
            return getItem(position).getId();
        }

        /**
         * A linear scan that returns the first position with the id, or -1; for id -1 it finds the
         * placeholder at position 0.
         */
        public int getNodePosition(long nodeId) {
            for(int i = 0; i < getCount(); i++)  {
                Node n = getItem(i);
                if(n.getId() == nodeId) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Matching is a case-insensitive substring test on the name. An empty filter shows every
         * node, and a node without a name is hidden whenever a filter is typed.
         */
        @Override
        public boolean matches(int position, String filter) {
            // Hide the first position when using the filter
            // The first item has a special meaning
            if(position == 0) {
                return false;
            }

            if(filter == null || filter.isEmpty()) {
                return true;
            }

            String name = getItem(position).getName();
            if(name == null) {
                return false;
            }
            name = name.toLowerCase();

            return name.contains(filter.toLowerCase());
        }
    }

    public interface OnPathSelectedListener {
        public void onPathSelected(long fromId, long toId);
    }
}
