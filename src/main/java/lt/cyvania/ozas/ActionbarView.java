/*
 * Builds a custom action bar by inflating a layout into this FrameLayout, then lets callers set
 * the logo, title, drawer opener, icon actions and text overflow actions. Overflow actions are
 * kept in a list whose order matches the rows of the overflow ListView, so a tapped row position
 * maps straight to its listener. Each add or clear rebuilds the adapter and hides the overflow
 * button when no entries remain. setTextInputListener swaps the title for an edit field and keeps
 * at most one text watcher attached, finishing the previous one before attaching the next.
 */
package lt.cyvania.ozas;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.helpers.SoftInput;

/**
 * Custom actionbar view for Ozas application.
 */
public class ActionbarView extends FrameLayout {

    private ViewGroup mActionBarContainer;
    private ImageView mLogoView;
    private TextView mTitleView;
    private EditText mInputView;
    private LinearLayout mActionsHolder;
    private ListView mOverflowList;
    private View mOverflowAction;
    /**
     * The only watcher currently attached to mInputView; null means input mode is off, which is
     * what isTextInputEnabled reports.
     */
    private TextInputListenerWrapper mLastTextWatcher = null;

    /**
     * Order matches the adapter rows built by updateOverflowList, so row position N in the
     * overflow click handler is index N here.
     */
    private final List<OverflowAction> mOverflowActions = new LinkedList<OverflowAction>();

    public ActionbarView(Context context) {
        super(context);
        initialize(context);
    }

    public ActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ActionbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Initializes the layout. Here we inflate actionbar layout, find all essential views and
     * bind all click listeners.
     */
    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes the child that every later findViewById searches, so view
        // lookups must follow this call.
        addView(inflater.inflate(R.layout.actionbar, null));

        // find views
        mActionBarContainer = (ViewGroup) findViewById(R.id.actionbarContainer);
        mLogoView = (ImageView) findViewById(R.id.actionbar_logo);
        mActionsHolder = (LinearLayout) findViewById(R.id.actionbar_actions);
        mOverflowList = (ListView) findViewById(R.id.actionbar_overflow_list);
        mOverflowAction = findViewById(R.id.actionbar_action_overflow);
        mTitleView = (TextView) findViewById(R.id.actionbar_title);
        mInputView = (EditText) findViewById(R.id.actionbar_input);

        // overflow listener
        mOverflowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position with no matching entry throws and is ignored; the finally block hides
                // the overflow list in every case, whether or not a listener ran.
                try {
                    // invoke listener on selected item
                    OverflowAction item = mOverflowActions.get(position);

                    if (item.listener != null) {
                        item.listener.onClick(view);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // don't care
                } finally {
                    mOverflowList.setVisibility(View.GONE);
                }
            }
        });

        // overflow action listener
        mOverflowAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the overflow button flips the list between shown and gone, so a
                // second tap closes it without choosing an item.
                if (mOverflowList.getVisibility() == View.VISIBLE) {
                    mOverflowList.setVisibility(View.GONE);
                } else {
                    mOverflowList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideActionBar() {
        mActionBarContainer.setVisibility(View.GONE);
    }

    public void showActionBar() {
        mActionBarContainer.setVisibility(View.VISIBLE);
    }

    public void setLogoResource(int logoResID) {
        mLogoView.setImageResource(logoResID);
    }

    public void setDrawerOpener(DrawerOpener opener) {
        View homeArea = findViewById(R.id.actionbar_home_area);
        // The wrapper ignores a null opener, so passing null leaves the home area clickable but
        // doing nothing; each call replaces the previous click listener.
        DrawerOpenerWrapper wrapper = new DrawerOpenerWrapper(opener);
        homeArea.setOnClickListener(wrapper);
    }

    public FrameLayout getContentHolder() {
        // Looked up on every call rather than cached in a field.
        return (FrameLayout) findViewById(R.id.actionbar_content_holder);
    }

    public void setContentShadowVisible(boolean shadowVisible) {
        // INVISIBLE rather than GONE keeps the shadow's space in the layout when hidden.
        findViewById(R.id.actionbar_content_shadow).setVisibility(shadowVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public synchronized void setTextInputListener(ActionbarView.TextInputListener textInputListener) {

        // A null listener switches back to title mode; a non-null one shows the edit field instead
        // of the title.
        boolean enableInput = textInputListener != null;

        mTitleView.setVisibility(enableInput ? GONE : View.VISIBLE);
        mInputView.setVisibility(enableInput ? View.VISIBLE : GONE);

        // The old watcher is detached before its onInputFinish runs, so text changes from then on
        // no longer reach it; the keyboard is hidden only when a watcher was active, so replacing
        // one listener with another hides and then shows it.
        if (mLastTextWatcher != null) {
            mInputView.removeTextChangedListener(mLastTextWatcher);
            mLastTextWatcher.onInputFinish();
            mLastTextWatcher = null;

            SoftInput.hideSoftInput(getContext(), mInputView);
        }

        if (textInputListener != null) {
            // The edit field's text is not cleared, so any text typed for the previous listener
            // stays and the new one is not told about it until it changes.
            mLastTextWatcher = new TextInputListenerWrapper(textInputListener);
            mInputView.addTextChangedListener(mLastTextWatcher);
            mInputView.requestFocus();

            SoftInput.showSoftInput(getContext(), mInputView);
        }
    }

    public synchronized boolean isTextInputEnabled() {
        return mLastTextWatcher != null;
    }

    public void addAction(int iconResID, OnClickListener clickListener) {
        Context context = getContext();
        Resources res = context.getResources();

        // The same spacing is used as padding on all four sides of each icon.
        int actionSpacing = res.getDimensionPixelSize(R.dimen.actionbar_action_spacing);
        ImageView action = new ImageView(context);
        action.setImageResource(iconResID);
        action.setOnClickListener(clickListener);
        action.setPadding(actionSpacing, actionSpacing, actionSpacing, actionSpacing);

        mActionsHolder.addView(action);
    }

    public void addOverflowAction(String actionTitle, OnClickListener clickListener) {
        // Titles become adapter rows, so null is rejected before anything is stored.
        if (actionTitle == null) {
            throw new IllegalArgumentException("Text is null");
        }

        OverflowAction action = new OverflowAction();
        action.text = actionTitle;
        action.listener = clickListener;

        // Appended at the end, so rows appear in call order; duplicate titles become separate rows
        // with their own listeners.
        mOverflowActions.add(action);

        updateOverflowList();
    }

    /**
     * Clears both icon actions and overflow entries; the overflow list's own visibility is left as
     * it was.
     */
    public void removeAllActions() {
        mActionsHolder.removeAllViews();
        mOverflowActions.clear();

        updateOverflowList();
    }

    private void updateOverflowList() {
        // The adapter is rebuilt in full each time, so adding three actions creates three adapters
        // in turn.
        String[] actions = getTexts(mOverflowActions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.list_item, android.R.id.text1, actions);
        mOverflowList.setAdapter(adapter);

        // For example, after removeAllActions the array has length 0 and the overflow button is
        // hidden until the next addOverflowAction.
        if (actions.length == 0) {
            mOverflowAction.setVisibility(GONE);
        } else {
            mOverflowAction.setVisibility(View.VISIBLE);
        }
    }

    private static String[] getTexts(List<OverflowAction> actions) {
        List<String> texts = new LinkedList<String>();

        for (OverflowAction action : actions) {
            texts.add(action.text);
        }

        // Copies the titles in list order into an array sized to the list.
        return texts.toArray(new String[texts.size()]);
    }

    private static class OverflowAction {
        private String text;
        private OnClickListener listener;
    }

    public static interface TextInputListener {
        void onTextChanged(String text);
        void onInputFinish();
    }

    public static interface OnViewSelectedListener {
        void onViewSelected(String title, int position);
    }

    private static class ViewSelectionListener implements AdapterView.OnItemSelectedListener {

        private final OnViewSelectedListener mListener;

        private ViewSelectionListener(OnViewSelectedListener listener) {
            mListener = listener;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Casts the list's adapter to an ArrayAdapter of strings, so it only works on lists
            // backed by one; it reports the row text and its position.
            if (mListener != null) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                mListener.onViewSelected(adapter.getItem(position), position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // ignore
        }
    }

    public static interface DrawerOpener {
        void openDrawer();
    }

    private static class DrawerOpenerWrapper implements OnClickListener {

        private final DrawerOpener mOpener;

        public DrawerOpenerWrapper(DrawerOpener opener) {
            mOpener = opener;
        }

        @Override
        public void onClick(View v) {
            // A null opener makes clicks do nothing instead of throwing.
            if (mOpener != null) {
                mOpener.openDrawer();
            }
        }
    }

    private static class TextInputListenerWrapper implements TextWatcher {

        private final TextInputListener mListener;

        public TextInputListenerWrapper(TextInputListener listener) {
            mListener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Forwards the whole current text on every change, not only the changed range.
            mListener.onTextChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do
        }

        /**
         * Called by setTextInputListener when this watcher is replaced or input is switched off.
         */
        public void onInputFinish() {
            mListener.onInputFinish();
        }
    }
}
