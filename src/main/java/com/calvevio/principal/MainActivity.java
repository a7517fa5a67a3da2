/*
 * Shows the entries of the years string array as a tappable list, and a tap starts ListDisplay for
 * the chosen year.
 */
package com.calvevio.principal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends Activity {

	/** Lists the years (albums) that the music host holds; a tap opens that album in ListDisplay. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Declared final so the click listener can index it; the adapter holds this same array, so
		// a row's position is its index here.
		final String[] years = getResources().getStringArray(R.array.years);
		ListView listView = (ListView) findViewById(R.id.albums);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, years));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this, ListDisplay.class);
				// ListDisplay reads these two extras; in OnlinePlayerTest, row 1 yields year 2013
				// with dossier albums.
				intent.putExtra("dossier", getString(R.string.dossier));
				intent.putExtra("year", years[position]);
				startActivity(intent);
			}
		});
	}
}
