/*
 * Edits one notebook entry, made of a title and a multi-line body, stored in the "notebooks"
 * table. An existing entry is loaded through setNotebookId before the fragment starts; a recreated
 * fragment restores from saved state; otherwise onCreate starts a blank entry. Text watchers copy
 * every edit into the shared mNotebook. onPause cleans the body into trimmed, non-empty, unique
 * lines, then inserts the entry when it has no positive ID and otherwise updates it and unchecks
 * items whose lines are gone.
 */
package lt.cyvania.ozas.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.database.NotebookChecks;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.SoftInput;

public class NotebookEditFragment extends ActionbarFragment {
    private final static String TAG = NotebookEditFragment.class.getSimpleName();
    /**
     * Marks an entry that was never inserted; db.insert also returns -1 on failure, so a failed
     * insert is tried again at the next pause.
     */
    private final static long ID_NONE = -1;
    private final static String STATE_ID = "notebook_id";
    private final static String STATE_TITLE = "notebook_title";
    private final static String STATE_BODY = "notebook_body";

    /**
     * The screen's only mutable state, shared by the text watchers, the lifecycle methods and both
     * save paths.
     */
    private Notebook mNotebook = null;

    /**
     * Throws if an entry is already set or no row has this ID; onCreate keeps the loaded entry
     * unless saved state replaces it.
     */
    public void setNotebookId(Context context, long id) {
        if (mNotebook != null) {
            throw new IllegalStateException("Notebook is already set");
        } else {
            mNotebook = loadNotebook(context, id);
            if (mNotebook == null) {
                throw new IllegalArgumentException("Notebook with given ID not found");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Saved state takes precedence over an entry given through setNotebookId.
        if (savedState != null) {
            mNotebook = loadNotebook(savedState);
        }

        if (mNotebook == null) {
            mNotebook = new Notebook();
        }

        SoftInput.showSoftInput(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.onScreenOpen(getActivity(), Analytics.Screen.NOTEBOOK_EDIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save title and content in database:
        if (mNotebook.id > 0 || !(mNotebook.title.isEmpty() && mNotebook.body.isEmpty())) {
            saveNotebook(getActivity(), mNotebook);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mNotebook != null) {
            saveNotebook(outState, mNotebook);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_notebook_edit, null);

        EditText title = ((EditText) rootView.findViewById(R.id.title));
        title.setText(mNotebook.title);
        // Until a title is typed, the title field shows the body's first line as its hint.
        title.setHint(getFirstLine(mNotebook.body));
        title.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextChanged(String text) {
                mNotebook.title = text;
            }
        });

        EditText body = ((EditText) rootView.findViewById(R.id.body));
        body.setText(mNotebook.body);
        body.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextChanged(String text) {
                mNotebook.body = text;
            }
        });
        // Recomputes the title hint from the cleaned body on every body edit.
        body.addTextChangedListener(new HintApplier(title));

        return rootView;
    }

    @Override
    protected void initActionbarView(ActionbarView actionbar) {
        actionbar.setTitle(getString(R.string.navigation_shopping_list));
    }

    private static void saveNotebook(Context context, Notebook notebook) {
        // The cleaned body replaces notebook.body in memory as well, while the EditText still
        // holds the uncleaned text.
        notebook.body = cleanBody(notebook.body);

        if (notebook.id > 0) {
            updateNotebook(context, notebook);
            // Only an updated entry can have checked items, so lines removed by the edit are
            // unchecked here and new entries skip this step.
            uncheckUnused(context, notebook);
        } else {
            insertNotebook(context, notebook);
        }
    }

    private static void insertNotebook(Context context, Notebook notebook) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "notebooks";
        ContentValues values = new ContentValues();
        values.put("_name", notebook.title);
        values.put("_content", notebook.body);

        db.acquireReference();
        // insert returns the new row ID, or -1 on error; storing it sends later saves down the
        // update path.
        notebook.id = db.insert(table, null, values);
        db.releaseReference();

        if (notebook.id != -1) {
            Log.v(TAG, "Inserted notebook ID=" + notebook.id + ".");
        } else {
            Log.e(TAG, "Could not insert new notebook.");
        }
    }

    private static void updateNotebook(Context context, Notebook notebook) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "notebooks";
        String whereClause = "_id=?";
        // Passed as a bound argument so the ID fills the placeholder in whereClause.
        String[] whereArgs = { Long.toString(notebook.id) };
        ContentValues values = new ContentValues();
        values.put("_name", notebook.title);
        values.put("_content", notebook.body);

        db.acquireReference();
        db.update(table, values, whereClause, whereArgs);
        db.releaseReference();

        Log.v(TAG, "Updated notebook ID=" + notebook.id + ".");
    }

    /**
     * Writes the ID, title and body under the STATE_* keys that loadNotebook(Bundle) reads back.
     */
    private static void saveNotebook(Bundle outState, Notebook notebook) {
        if (notebook == null) {
            throw new IllegalArgumentException("Notebook is null");
        } else if (outState == null) {
            throw new IllegalArgumentException("Output bundle is null");
        } else {
            outState.putLong(STATE_ID, notebook.id);
            outState.putString(STATE_TITLE, notebook.title);
            outState.putString(STATE_BODY, notebook.body);
        }
    }

    private static Notebook loadNotebook(Bundle inState) {
        Notebook result;
        if (inState == null) {
            throw new IllegalArgumentException("Input bundle is null");
        } else {
            result = new Notebook();
            result.id = inState.getLong(STATE_ID);
            result.title = inState.getString(STATE_TITLE);
            result.body = inState.getString(STATE_BODY);
        }
        return result;
    }

    /**
     * Returns null when no row matches, which setNotebookId turns into an exception; the cursor is
     * closed and the reference released in finally.
     */
    private static Notebook loadNotebook(Context context, long id) {
        Notebook result = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, null);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "notebooks";
        String[] columns = {
            "_name",
            "_content"
        };
        String selection = "_id=?";
        String[] selectionArgs = { Long.toString(id) };

        db.acquireReference();
        Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                result = new Notebook();
                result.id = id;
                result.title = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                result.body = cursor.getString(cursor.getColumnIndexOrThrow("_content"));
            }
        } finally {
            cursor.close();
            db.releaseReference();
        }

        return result;
    }

    /**
     * Trims each line, drops blank lines and later duplicates, and keeps first-seen order, e.g. "
     * a \n\nb\na" becomes "a\nb"; the map serves only as a set of lines already seen.
     */
    private static String cleanBody(String body) {
        StringBuilder builder = new StringBuilder();
        String[] lines = body.split("\n");
        Map<String, Boolean> checks = new HashMap<String, Boolean>();

        for (String line : lines) {
            if (line != null) {
                line = line.trim();
                if (line.length() != 0 && !checks.containsKey(line)) {
                    checks.put(line, true);

                    if (builder.length() != 0) {
                        builder.append('\n');
                    }
                    builder.append(line);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Unchecks every checked item that no longer equals one of the cleaned body lines exactly,
     * comparing case-sensitively.
     */
    private static void uncheckUnused(Context context, Notebook notebook) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context, null);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] lines = notebook.body.split("\n");

        db.acquireReference();
        String[] checkedItems = NotebookChecks.getCheckedItems(notebook.id, db);
        for (String item : checkedItems) {
            if (!contains(lines, item)) {
                NotebookChecks.uncheckItem(notebook.id, item, db);
            }
        }
        db.releaseReference();
    }

    private static boolean contains(String[] array, String item) {
        boolean result = false;
        for (String entry : array) {
            if (entry.equals(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * null gives "", otherwise the text before the first newline, e.g. "a\nb" gives "a".
     */
    private static String getFirstLine(String text) {
        if (text == null) {
            text = "";
        } else {
            int pos = text.indexOf('\n');
            if (pos != -1) {
                text = text.substring(0, pos);
            }
        }
        return text;
    }

    /**
     * Defaults describe a blank, never-inserted entry with ID_NONE.
     */
    private static class Notebook {
        public long id = ID_NONE;
        public String title = "";
        public String body = "";
    }

    /**
     * Adapts TextWatcher to a single callback that receives the full new text during
     * onTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged(s.toString());
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Do nothing.
        }

        abstract void onTextChanged(String text);
    }

    /**
     * Keeps the target field's hint equal to the first cleaned line of the watched text, e.g. "\n
     * milk\nbread" sets the hint "milk".
     */
    private static class HintApplier implements TextWatcher {
        private final EditText mTargetEditText;

        public HintApplier(EditText editText) {
            mTargetEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String hint = getFirstLine(cleanBody(s.toString()));
            mTargetEditText.setHint(hint);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing.
        }
    }
}
