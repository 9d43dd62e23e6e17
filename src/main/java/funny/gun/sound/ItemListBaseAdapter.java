/*
 * Feeds a ListView one row per ItemDetails, inflating item_details_view and filling its name text
 * and photo from the list it was given. The list is held by reference, so later changes the caller
 * makes to it reach getCount and getView; row ids are just positions.
 */
package funny.gun.sound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListBaseAdapter extends BaseAdapter {
	// the picture of each imageNumber, from 1; karabin and pump have none of their own
	private static final int[] imgid = {
		R.drawable.ak_47, R.drawable.desert_eagle, R.drawable.glock_17, R.drawable.allpics,
		R.drawable.m1_garand, R.drawable.m_16, R.drawable.mg_42, R.drawable.minigun,
		R.drawable.p90_airsoft, R.drawable.allpics, R.drawable.short_gun, R.drawable.silencer_gun,
		R.drawable.thompson, R.drawable.uzi_submachine
	};
	private ArrayList<ItemDetails> itemDetailsArrayList;
	private LayoutInflater l_Inflater;

	public ItemListBaseAdapter(Context context, ArrayList<ItemDetails> results) {
		itemDetailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the ListView passes one; attachToRoot false leaves adding
		// the row to the ListView.
		if (convertView == null)
			convertView = l_Inflater.inflate(R.layout.item_details_view, parent, false);
		// The picture is imgid[imageNumber - 1], so imageNumber must be 1 to 14: 3 gives glock_17,
		// while 0 or 15 throws ArrayIndexOutOfBoundsException.
		ItemDetails item = itemDetailsArrayList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((ImageView) convertView.findViewById(R.id.photo)).setImageResource(imgid[item.getImageNumber() - 1]);
		return convertView;
	}
}
