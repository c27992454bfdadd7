/*
 * Lists every stored notebook, newest ID first, and opens the chosen one in NotebookFragment or a
 * new one in NotebookEditFragment. loadNotebooks reads ID and title for each row, taking the first
 * line of the content when the name is empty. The adapter returns each notebook's database ID as
 * its item ID, which is how a tap hands the right ID to the detail screen. createAdapter records
 * whether the list is empty, and onViewCreated uses that flag to show a hint asking the user to
 * create a notebook.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.DatabaseHelper;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;

public class NotebooksFragment extends ActionbarListFragment {

	private static final String TAG = NotebooksFragment.class.getSimpleName();
	
	/**
	 * Written by createAdapter and read in onViewCreated; the default true means the hint shows if
	 * createAdapter has not run by then.
	 */
	boolean mIsEmpty = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int colorId = R.color.notebook_background;
		setBackground(getColor(colorId));
		
		colorId = R.color.notebook_divider;
		setDivider(getColor(colorId));
	}
	
	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		actionbar.setTitle(getString(R.string.navigation_shopping_list));
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNotebookEditFragment();
			}
		};
		actionbar.addAction(R.drawable.ic_action_new, clickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.NOTEBOOKS_LIST);
	}

	@Override
	protected ListAdapter createAdapter(Context context) {
		Notebook[] notebooks = loadNotebooks(getActivity());
		mIsEmpty = notebooks.length == 0;
		
		return new NotebooksAdapter(context, notebooks);
	}
	
	@Override
	protected View createOverlayView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View overlay = inflater.inflate(R.layout.fragment_notebooks_overlay, container, false);
		View hintView = overlay.findViewById(R.id.hint_create_notebook);

		// The overlay starts with the hint hidden; onViewCreated decides its final visibility.
		hintView.setVisibility(View.GONE);

		return overlay;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		View hint = view.findViewById(R.id.hint_create_notebook);
		hint.setVisibility(mIsEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openNotebookFragment(id);
	}
	
	private void openNotebookEditFragment() {
		NotebookEditFragment fragment = new NotebookEditFragment();
		openFragment(fragment);
	}
	
	private void openNotebookFragment(long id) {
		NotebookFragment fragment = new NotebookFragment();
		fragment.setNotebookId(id);
		openFragment(fragment);
	}

	private static Notebook[] loadNotebooks(Context context) {
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(context, null);
		SQLiteDatabase database = helper.getReadableDatabase();
		String table = "notebooks";
		String[] projection = new String[] { "_id", "_name", "_content" };
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		// Descending ID order puts the most recently inserted notebooks at the top.
		String orderBy = "_id DESC";
		
		// The reference and cursor are released in the finally block, also when a column lookup
		// throws.
		database.acquireReference();
		Cursor cursor = database.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
		
		try {
			List<Notebook> resultList = new LinkedList<Notebook>();
			boolean moved = cursor.moveToFirst();
			
			while (moved) {
				Notebook notebook = new Notebook();
				notebook.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				notebook.title = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
				
				// Content is fetched only for notebooks without a name; a null content yields an
				// empty title through getFirstLine.
				if (notebook.title == null || notebook.title.isEmpty()) {
					String content = cursor.getString(cursor.getColumnIndexOrThrow("_content"));
					notebook.title = getFirstLine(content);
				}
					
				resultList.add(notebook);
				moved = cursor.moveToNext();
			}
			
			Notebook[] result = new Notebook[resultList.size()];
			result = resultList.toArray(result);
			
			return result;
		} finally {
			cursor.close();
			database.releaseReference();
		}
	}
	
	/**
	 * For example "Eggs\nTea" gives "Eggs", text without a newline is returned whole, and null
	 * gives an empty string.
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
	}

	private class NotebooksAdapter extends ArrayAdapter<Notebook> {

		public NotebooksAdapter(Context context, Notebook[] objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			if (v == null) {
				Context context = parent.getContext();
				v = View.inflate(context, R.layout.item_notebook, null);
			}
			
			Notebook notebook = getItem(position);
			TextView textView = (TextView)v.findViewById(R.id.text);
			
			textView.setText(notebook.title);
			
			return v;
		}

		@Override
		public long getItemId(int position) {
			// Returning the database ID here is what makes the id argument of onItemClick usable
			// with NotebookFragment.setNotebookId.
			return getItem(position).id;
		}

	}
	
	private int getColor(int id) {
		return getActivity().getResources().getColor(id);
	}
}
