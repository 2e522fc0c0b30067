/*
 * Main activity for the app: it keeps a static reference to itself and takes over search intents.
 * When a search is submitted, the query is saved to the recent-suggestions history and passed on
 * to the search adapter's done callback.
 */
package com.garviro.mobile;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class SalesTools extends KonyMain {
	private static SalesTools context;

	public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so getActivityContext already returns this activity while the
        // parent sets up.
        context = this;
		super.onCreate(savedInstanceState);
	}
    public static SalesTools getActivityContext() {
        return context;
    }
	
    @Override
	public void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String suggestedName = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            // MODE includes two-line storage, so suggestedName is saved as the second line next to
            // the query.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SalesToolsSearchSuggestionProvider.AUTHORITY, SalesToolsSearchSuggestionProvider.MODE);
            suggestions.saveRecentQuery(query, suggestedName);
            SearchDataAdapter.getInstance().raiseOnDoneCallback(query, suggestedName);
         } else {
            super.onNewIntent(intent);
         }
    }
    
    public int getAppSourceLocation() {
    	return 2;
    }
}
