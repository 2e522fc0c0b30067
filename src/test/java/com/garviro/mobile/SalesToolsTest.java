/*
 * Checks that the launcher activity registers itself and its application as the shared contexts,
 * and that a search intent reaches the search adapter's done callback and is saved as a recent
 * query. It also checks that the suggestion provider lists recent queries for blank text and rows
 * from the script callback for typed text. Recent queries are written off the main thread, so
 * reads of them poll.
 */
package com.garviro.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SalesToolsTest {
	/**
	 * The authority plus the platform's search suggestion path addresses the provider's query.
	 */
	private static final Uri SUGGESTIONS = Uri.parse("content://" + SalesToolsSearchSuggestionProvider.AUTHORITY + "/"
			+ SearchManager.SUGGEST_URI_PATH_QUERY);

	@Test
	public void startsAndHandsOutItselfAndItsApplication() {
		SalesTools activity = Robolectric.buildActivity(SalesTools.class).create().start().resume().get();
		System.out.println("Started " + activity.getComponentName().flattenToShortString() + " ("
				+ activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " " + BuildConfig.VERSION_NAME
				+ "), resumed: " + (KonyMain.appState == 1));
		// After start the activity is both the current activity context and the source of the
		// application context.
		assertSame(activity, KonyMain.getActContext());
		assertSame(activity, SalesTools.getActivityContext());
		assertSame(activity.getApplication(), KonyMain.getAppContext());
	}

	@Test
	public void searchIntentSavesRecentQueryAndRaisesDoneCallback() throws Exception {
		SalesToolsSearchSuggestionProvider provider = Robolectric.setupContentProvider(SalesToolsSearchSuggestionProvider.class,
				SalesToolsSearchSuggestionProvider.AUTHORITY);
		ActivityController<SalesTools> controller = Robolectric.buildActivity(SalesTools.class).setup();
		// A one-slot array lets the lambda record the callback's arguments.
		final Object[][] seen = new Object[1][];
		SearchDataAdapter.getInstance().onDoneCallback = args -> seen[0] = args;
		// newIntent delivers the search to the running activity. The query and the extra data
		// reach the callback in that order and are saved as text 1 and text 2.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme")
				.putExtra(SearchManager.EXTRA_DATA_KEY, "Acme Ltd"));
		assertArrayEquals(new Object[] { "acme", "Acme Ltd" }, seen[0]);
		Cursor recent = recentQueries(provider, 1);
		assertEquals("acme", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Acme Ltd", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
	}

	@Test
	public void suggestionsListEarlierSearchesForNoTextAndTheScriptRowsForText() throws Exception {
		SalesToolsSearchSuggestionProvider provider = Robolectric.setupContentProvider(SalesToolsSearchSuggestionProvider.class,
				SalesToolsSearchSuggestionProvider.AUTHORITY);
		Robolectric.buildActivity(SalesTools.class).setup();
		SearchRecentSuggestions history = new SearchRecentSuggestions(KonyMain.getAppContext(),
				SalesToolsSearchSuggestionProvider.AUTHORITY, SalesToolsSearchSuggestionProvider.MODE);
		history.saveRecentQuery("north", "North region");
		history.saveRecentQuery("south", "South region");
		assertEquals(2, recentQueries(provider, 2).getCount());
		// With no selection arguments the provider lists all recent queries.
		assertEquals(2, provider.query(SUGGESTIONS, null, null, null, null).getCount());

		// The callback gets the typed text as args[0] and returns a table of rows. "query" becomes
		// text 1 and "name" becomes the intent extra data.
		SearchDataAdapter.getInstance().onTextChangeCallback = args -> {
			LuaTable rows = new LuaTable();
			LuaTable row = new LuaTable();
			row.setTable("query", args[0] + "wood");
			row.setTable("name", "Account");
			rows.add(row);
			LuaTable nameless = new LuaTable();
			nameless.setTable("query", args[0] + "land");
			rows.add(nameless);
			return new Object[] { rows };
		};
		// " ?" with "oak" passes typed text, so rows come from the callback instead of the recent
		// list.
		Cursor typed = provider.query(SUGGESTIONS, null, " ?", new String[] { "oak" }, null);
		assertEquals(2, typed.getCount());
		typed.moveToFirst();
		assertEquals("oakwood", typed.getString(typed.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Account", typed.getString(typed.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		typed.moveToNext();
		assertEquals("oakland", typed.getString(typed.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// A row without "name" leaves both text 2 and the extra data null.
		assertNull(typed.getString(typed.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		assertNull(typed.getString(typed.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
	}

	/** Recent queries are saved on a worker thread: waits until there are as many as expected. */
	private static Cursor recentQueries(SalesToolsSearchSuggestionProvider provider, int expected) throws InterruptedException {
		Cursor cursor = null;
		// Polls up to 100 times at 50 ms, about five seconds. The loop runs at least once, so the
		// cursor is never null, and a cursor with too few rows is still returned for the caller's
		// assertions to catch.
		for (int i = 0; i < 100 && (cursor == null || cursor.getCount() < expected); i++) {
			Thread.sleep(50);
			// Empty text selects the recent queries.
			cursor = provider.query(SUGGESTIONS, null, " ?", new String[] { "" }, null);
		}
		cursor.moveToFirst();
		return cursor;
	}
}
