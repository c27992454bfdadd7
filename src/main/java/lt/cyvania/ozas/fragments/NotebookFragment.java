/*
 * Shows one notebook as a checklist, one row per line of its stored text, and keeps the checked
 * state of each line in a separate table keyed by notebook ID and line text. loadNotebook reads
 * the notebook row and its checked lines together and builds Item objects, which ItemsAdapter
 * draws with a checkbox and strike-through. A row tap flips the in-memory Item, redraws the list
 * and then writes the change through checkItem or uncheckItem. The action bar offers deletion,
 * after a confirmation dialog, and editing. setNotebookId must be called before the fragment is
 * created, because onCreate only restores the ID from a saved state.
 */
package lt.cyvania.ozas.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.database.NotebookChecks;
import lt.cyvania.ozas.database.Notebooks;
import lt.cyvania.ozas.helpers.Analytics;

public class NotebookFragment extends ActionbarListFragment {

	/**
	 * Bundle key that carries mNotebookId across recreation, written in onSaveInstanceState and
	 * read back in onCreate.
	 */
	private static final String STATE_NOTEBOOK_ID = "notebook_id";
	
	private static final String TAG = NotebookFragment.class.getSimpleName();
	
	/**
	 * Database row ID of the shown notebook; every query, check write and delete uses it.
	 */
	private long mNotebookId;
	
	/**
	 * Added and removed in ItemsAdapter.getView; the other paint flags stay as they are.
	 */
	private static final int STRIKE_THRU_FLAG = Paint.STRIKE_THRU_TEXT_FLAG;
	
	public void setNotebookId(long id) {
		mNotebookId = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring here matters because a recreated fragment never gets setNotebookId called
		// again.
		if (savedInstanceState != null) {
			mNotebookId = savedInstanceState.getLong(STATE_NOTEBOOK_ID);
		}
		
		int colorId = R.color.notebook_background;
		setBackground(getColor(colorId));
		
		colorId = R.color.notebook_divider;
		setDivider(getColor(colorId));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.NOTEBOOK);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putLong(STATE_NOTEBOOK_ID, mNotebookId);
	}
	
	@Override
	protected ListAdapter createAdapter(Context context) {
		// Queries the database afresh; initActionbarView runs its own separate load of the same
		// row.
		Notebook notebook = loadNotebook(getActivity(), mNotebookId);
		return new ItemsAdapter(context, notebook.items);
	}
	
	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		Notebook notebook = loadNotebook(getActivity(), mNotebookId);
		// The title is already resolved by loadNotebook, falling back to the first content line
		// when the stored name is empty.
		actionbar.setTitle(notebook.title);
		
		int iconResId = R.drawable.ic_action_delete;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteConfirmationDialog();
			}
		};
		actionbar.addAction(iconResId, clickListener);
		
		iconResId = R.drawable.ic_action_edit;
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditFragment();
			}
		};
		actionbar.addAction(iconResId, clickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		ItemsAdapter adapter = (ItemsAdapter)parent.getAdapter();
		Item item = adapter.getItem(position);
		
		// The in-memory flag is flipped before the database write, so the list redraws at once and
		// the write only has to persist the new state.
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
		
		// The check is stored by line text, so two identical lines share one stored state and both
		// show the same state after the next load.
		if (item.checked) {
			NotebookFragment.checkItem(clickedView.getContext(), mNotebookId, item.text);
		} else {
			NotebookFragment.uncheckItem(clickedView.getContext(), mNotebookId, item.text);
		}
	}
	
	private static void checkItem(Context context, long notebookId, String text) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context, null);
		SQLiteDatabase database = helper.getWritableDatabase();
		// The reference taken here is released right after the single write.
		database.acquireReference();
		
		NotebookChecks.checkItem(notebookId, text, database);
		database.releaseReference();
	}
	
	private static void uncheckItem(Context context, long notebookId, String text) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context, null);
		SQLiteDatabase database = helper.getWritableDatabase();
		database.acquireReference();
		
		NotebookChecks.uncheckItem(notebookId, text, database);
		database.releaseReference();
	}
	
	private void showDeleteConfirmationDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteNotebook();
			}
		};
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setMessage(R.string.alert_notebook_delete_confirm)
			.setNegativeButton(R.string.button_cancel, null)
			.setPositiveButton(R.string.button_ok, clickListener)
			.create();
		dialog.show();
	}
	
	private void deleteNotebook() {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(getActivity(), null);
		SQLiteDatabase database = helper.getWritableDatabase();
		// Both deletes run under one acquired reference: first the notebook row, then every stored
		// check for its ID.
		database.acquireReference();
			
		Notebooks.delete(mNotebookId, database);
		NotebookChecks.deleteAll(mNotebookId, database);
		database.releaseReference();
		
		// Once the notebook is gone this screen has nothing to show, so the notebook list replaces
		// it.
		NotebooksFragment fragment = new NotebooksFragment();
		openFragment(fragment, true);
	}
	
	private int getColor(int id) {
		return getActivity().getResources().getColor(id);
	}
	
	private void openEditFragment() {
		Activity context = getActivity();
		
		// getActivity returns null when the fragment is detached, and the edit fragment needs a
		// context to load the notebook.
		if (context == null) {
			Log.e(TAG, "Could not open edt fragment: activity is null.");
			return;
		}
		
		NotebookEditFragment fragment = new NotebookEditFragment();
		fragment.setNotebookId(context, mNotebookId);
		
		openFragment(fragment);
	}

	/**
	 * Returns null when no row has this ID; otherwise a Notebook with its items already marked
	 * from the checked-lines table.
	 */
	private static Notebook loadNotebook(Context context, long notebookId) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context, null);
		SQLiteDatabase database = helper.getReadableDatabase();
		String table = "notebooks";
		String[] projection = new String[] {
			"_name",
			"_content"
		};
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
			Long.toString(notebookId)
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		
		database.acquireReference();
		// The checked lines are read before the notebook query, under the same acquired reference,
		// which the finally block releases together with the cursor.
		String[] checkedItems = NotebookChecks.getCheckedItems(notebookId, database);
		Cursor cursor = database.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
		Notebook notebook = null;
		
		try {
			if (cursor.moveToFirst()) {
				String content = cursor.getString(cursor.getColumnIndexOrThrow("_content"));
				
				// A null content becomes an empty string so that parseItems and getFirstLine can
				// split it without a null check.
				if (content == null) {
					content = "";
				}
				
				notebook = new Notebook();
				notebook.id = notebookId;
				notebook.title = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
				notebook.items = parseItems(content, checkedItems);
				
				if (notebook.title == null || notebook.title.length() == 0) {
					notebook.title = getFirstLine(content);
				}
			}
		} finally {
			cursor.close();
		    database.releaseReference();
		}
		
		return notebook;
	}
	
	/**
	 * Each line becomes one Item, checked when its exact text appears in checkedItems. For example
	 * "Milk\nBread\n" yields two items, since String.split drops trailing empty strings, while
	 * empty content yields one item with empty text.
	 */
	private static Item[] parseItems(String content, String[] checkedItems) {
		String[] rawItems = content.split("\n");
		List<Item> resultList = new LinkedList<NotebookFragment.Item>();
		
		for (String rawItem : rawItems) {
			Item item = new Item();
			item.checked = contains(checkedItems, rawItem);
			item.text = rawItem;
			resultList.add(item);
		}
		
		Item[] result = new Item[resultList.size()];
		result = resultList.toArray(result);
		
		return result;
	}
	
	/**
	 * Linear scan with exact, case-sensitive equals; an empty array returns false.
	 */
	private static boolean contains(String[] array, String value) {
		boolean result = false;
		
		for (String potential : array) {
			if (potential.equals(value)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns everything before the first newline, so "Milk\nBread" gives "Milk", text without a
	 * newline is returned whole, and null gives an empty string.
	 */
	private static String getFirstLine(String content) {
		String result;
		
		if (content == null) {
			result = "";
		} else {
			int index = content.indexOf('\n');
			
			if (index == -1) {
				result = content;
			} else {
				result = content.substring(0, index);
			}
		}
		
		return result;
	}
	
	private static class Notebook {
		public long id;
		public String title;
		public Item[] items;
	}
	
	private static class Item {
		public String text;
		public boolean checked;
	}
	
	private static class ItemsAdapter extends ArrayAdapter<Item> {

		public ItemsAdapter(Context context, Item[] objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new row is inflated only when none is given.
			if (convertView == null) {
				Context context = parent.getContext();
				convertView = View.inflate(context, R.layout.item_notebook_item, null);
			}
			
			Item item = getItem(position);
			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			TextView textView = (TextView)convertView.findViewById(R.id.text);
			
			textView.setText(item.text);
			checkBox.setChecked(item.checked);
			
			// Both branches set the flag explicitly because a recycled row may still carry the
			// strike-through of the item it showed before.
			if (item.checked) {
				textView.setPaintFlags(textView.getPaintFlags() | STRIKE_THRU_FLAG);
			} else {
				textView.setPaintFlags(textView.getPaintFlags() & ~STRIKE_THRU_FLAG);
			}
			
			return convertView;
		}
		
	}

}
