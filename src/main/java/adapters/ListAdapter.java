/*
 * Builds one list row per Chanson, showing its title in the R.id.label text view of the
 * activity_listview layout, then resets the row's background to transparent.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvevio.principal.R;

import entities.Chanson;

import java.util.List;

public class ListAdapter extends ArrayAdapter<Chanson> {
	public ListAdapter(Context context, int resource, List<Chanson> chansons) {
		super(context, resource, chansons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row the ListView passes back for reuse is kept as it is; only a null convertView
		// inflates a new one.
		View v = convertView;

		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.activity_listview, null);
		}
		Chanson p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.label);

			if (tt1 != null) {
				tt1.setText(p.getTitre());
			}
		}
		// Every row leaves here transparent; the player highlights the current one.
		v.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}
}
