package com.garviro.mobile;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class SalesToolsSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.garviro.mobile.SalesToolsSuggestionProvider";
    private SearchDataAdapter mSearchAdapter;
    /**
     * Two-line mode stores the suggested name as a second line beside each query.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public SalesToolsSearchSuggestionProvider() {
        super.setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // An empty or missing query falls back to the recent-query history, which reads its text
        // from the first argument; any other text goes to the search adapter.
        if (selectionArgs == null || selectionArgs[0].equals("")) {
            return super.query(uri, projection, selection, selectionArgs == null ? new String[] { "" } : selectionArgs, sortOrder);
        }

        if (mSearchAdapter == null) {
            mSearchAdapter = SearchDataAdapter.getInstance();
        }

        mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);

        return mSearchAdapter.getDataCursor(selectionArgs[0]);
    }
}
