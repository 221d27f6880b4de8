/*
 * Lists the saved favourite points from DbManager and acts on them through a context menu that a
 * tap also opens. When started with an "adding" extra, it first stores the passed point. It then
 * loads the table into the list adapter and into pointsList, whose order matches the list rows. A
 * menu choice returns the point's coordinates to the caller, deletes one point or deletes all of
 * them, and each choice closes the database and finishes.
 */
package com.cyvinor.transport.transporturban.dbmain;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;
import java.util.List;

public class FavsActivity extends ListActivity {

	private static final String LOG_TAG = FavsActivity.class.getPackage()
			.getName()
			+ " - "
			+ FavsActivity.class.getSimpleName();

	/**
	 * These must match DbManager's column names, because processAllRecords finds columns by these
	 * strings.
	 */
	private static String KEY_NAME = "Name";
	private static String KEY_LATITUDE = "LATITUDE";
	private static String KEY_LONGITUDE = "LONGITUDE";

	private static final int MENU_DELETE_ID = 0;
	private static final int MENU_CENTER_ID = 1;
	private static final int MENU_DELETE_ALL_ID = 2;


	private DbManager mDbManager;
	private Cursor mCursor;

	private List<String> strings;
	ArrayList<FavPoint> pointsList;

	String newName;
	int newLatitude;
	int newLongitude;

	/**
	 * Becomes true only when the intent carried a point that was stored during this creation.
	 */
	boolean addingPoint = false;

	FavPoint newPoint = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_row);
		setTitle("Best Route - " + "Puncte favorite");
		mDbManager = new DbManager(this);
		// open() must run before the insert below and before fillData, since both use the database
		// handle it creates.
		mDbManager.open();

		registerForContextMenu(getListView());

		
		// With no extras, infoFromApp is null, and the catch below leaves addingPoint false. A
		// missing latitude or longitude reads as 0. A recreated activity (after a rotation) has
		// stored its point already.
		Bundle infoFromApp = getIntent().getExtras();
		try {
			if (savedInstanceState == null && infoFromApp.containsKey("adding")) {
				addingPoint = true;
				newName = infoFromApp.getString("name");
				newLatitude = infoFromApp.getInt("latitude");
				newLongitude = infoFromApp.getInt("longitude");

				mDbManager.addFavPointRecord(newName, newLatitude, newLongitude);
			}
		} catch (Exception e) {
			addingPoint = false;
		}

		fillData();

		processData();

		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				openContextMenu(view);

			}
		});
	}

	private void fillData() {

		mCursor = mDbManager.fetchAllFavPoints();
		// startManagingCursor ties the cursor to this activity's lifecycle, so it is deactivated
		// and requeried as the activity stops and restarts.
		startManagingCursor(mCursor);

		String[] from = new String[] { DbManager.KEY_NAME };

		int[] to = new int[] { android.R.id.text1 };

		// Only the Name column is shown, in the row's text1 view; SimpleCursorAdapter also needs
		// the _id column, which fetchAllFavPoints includes.
		SimpleCursorAdapter pointsAdapter = new SimpleCursorAdapter(this,
				R.layout.fav_row, mCursor, from, to);

		setListAdapter(pointsAdapter);
	}

	private void processData() {

		// This reads the same cursor the adapter shows, so pointsList index i is list row i;
		// MENU_CENTER_ID depends on this to find the tapped point.
		pointsList = processAllRecords(mCursor);

		strings = new ArrayList<String>();

		for (int i = 0; i < pointsList.size(); i++) {
			strings.add(pointsList.get(i).pointName);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_CENTER_ID, 0, "Zoom catre punct");
		menu.add(0, MENU_DELETE_ID, 0, "Sterge punct");
		menu.add(0, MENU_DELETE_ALL_ID, 0, "Sterge lista");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row's _id and info.position is its list index; deleting uses the first
		// and centering uses the second.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DELETE_ID:
			mDbManager.deleteFavPoint(info.id);
			fillData();
			processData();
			 mDbManager.close();

			finish();

			return true;
		case MENU_CENTER_ID:
			 Intent returnIntent = new Intent();
			 // The caller receives the point's coordinates as int extras with RESULT_OK; leaving
			 // by Back sets no result.
			 returnIntent.putExtra("latitude",
			 pointsList.get(info.position).pointLat);
			 returnIntent.putExtra("longitude",
			 pointsList.get(info.position).pointLong);

			 setResult(RESULT_OK, returnIntent);

			 mDbManager.close();

			finish();
			return true;

		case MENU_DELETE_ALL_ID:
			mDbManager.deleteAllPoints();
			mDbManager.close();
			finish();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	public ArrayList<FavPoint> processAllRecords(Cursor c) {

		int indexName;
		int indexLatitude;
		int indexLongitude;

		ArrayList<FavPoint> result = new ArrayList<FavPoint>();

		// An empty cursor skips the loop and returns an empty list; otherwise moveToFirst lands on
		// the first row and the do-while reads each row until moveToNext returns false.
		if (c.getCount() > 0) {

			indexName = c.getColumnIndex(KEY_NAME);
			indexLatitude = c.getColumnIndex(KEY_LATITUDE);
			indexLongitude = c.getColumnIndex(KEY_LONGITUDE);

			c.moveToFirst();

			do {

				result.add(new FavPoint(c.getString(indexName), c
						.getInt(indexLatitude), c.getInt(indexLongitude)));

			} while (c.moveToNext());

		}

		Log.d(LOG_TAG, "returned table with " + result.size() + " records");

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			mDbManager.close();

			finish();

			return true;
		}
		// Other keys, such as volume, go on to the system.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// However the screen ends (rotation, the system), its connection is closed here.
		mDbManager.close();
		super.onDestroy();
	}

}
