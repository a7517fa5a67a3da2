/*
 * Renders each ItemOfList as one list row by inflating the row layout when no recycled view is
 * passed in, writing the item's title into the label2 text view and resetting the row background.
 * A null item leaves whatever text a recycled row already held.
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

import entities.ItemOfList;

import java.util.List;

public class ListAdapterStatic extends ArrayAdapter<ItemOfList> {
	public ListAdapterStatic(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        }
 
        public ListAdapterStatic(Context context, int resource, List<ItemOfList> Chansons) {
             super(context, resource, Chansons);
        }
        
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			// Inflating with a null parent means the row root's layout parameters are not resolved
			// against the list.
			v = vi.inflate(R.layout.activity_ligne_listview, null);
		}
		ItemOfList p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.label2);

			if (tt1 != null) {
				tt1.setText(p.getTitle());
			} 
	}
           // The reset runs on every bind, so a recycled row does not carry over a background
           // color set on it earlier.
           v.setBackgroundColor(Color.TRANSPARENT);
           return v;
    }

}
