/*
 * Shows saved search keywords as a ListView whose ArrayAdapter wraps the records list, and
 * loadRecords refills that list from the records table, ordered by id descending. setEditText
 * binds the search box and reloads the list. saveRecord inserts a row and reloads. hasRecord
 * reports whether a name is already stored, since saveRecord does no such check. A tap writes the
 * keyword into the bound box, hides the keyboard and asks the hosting SearchActivity to search it.
 */
package com.jalmelio.video.presentation.search.view;

import aimoxiu.theme.zg.R;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmelio.video.presentation.search.activity.SearchActivity;
import com.jalmelio.video.presentation.search.db.HistoryDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved search keywords from search_history.db, newest first. A tapped keyword is written back into
 * the search box and searched again.
 */
public class SearchHistoryView extends ListView implements AdapterView.OnItemClickListener {

    private HistoryDbHelper dbHelper;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old rows.
     */
    private List<String> records = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private EditText editText;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dbHelper = new HistoryDbHelper(context);
        // Each row inflates px_search_list_item, and the adapter puts the string into the TextView
        // with id name.
        adapter = new ArrayAdapter<String>(context, R.layout.px_search_list_item, R.id.name, records);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    /**
     * Called each time the history is shown, so the list is reloaded here.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        loadRecords();
    }

    public boolean hasRecord(String name) {
        // The name is bound as a ? argument rather than joined into the SQL text.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select id from records where name = ?", new String[]{name});
        try {
            // True as soon as one matching row exists; the cursor is closed in finally even on the
            // early return.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void saveRecord(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // A name saved twice gets a second row, and it appears twice in the list.
        dbHelper.getWritableDatabase().insert("records", null, values);
        loadRecords();
    }

    private void loadRecords() {
        // Cleared first so a reload replaces the rows instead of appending to them.
        records.clear();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select name from records order by id desc", null);
        try {
            while (cursor.moveToNext()) {
                records.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes records directly, because the adapter's items are that list.
        String keyword = records.get(position);
        if (editText != null) {
            editText.setText(keyword);
            // Puts the cursor at the end of the keyword, e.g. offset 5 for "hello".
            editText.setSelection(keyword.length());
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Only a SearchActivity host runs the search; in any other Context a tap only fills the
        // box.
        if (getContext() instanceof SearchActivity) {
            ((SearchActivity) getContext()).performSearch(keyword);
        }
    }
}
