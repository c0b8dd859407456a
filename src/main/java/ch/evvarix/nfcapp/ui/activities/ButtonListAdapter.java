/*
 * Adapts a list of ListItem objects to a list view. Each row shows its item's title in a
 * button_list_item layout, and a click on a row calls select() on the item at that position. The
 * same object is both adapter and item click listener, so it must be registered as both for clicks
 * to reach the items.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.trox.flowcheck.R;

import java.util.List;

public class ButtonListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    private final List<? extends ListItem> items;
    private final Context context;
    private final LayoutInflater inflater;

    public ButtonListAdapter(List<? extends ListItem> items, Context context) {
        this.items = items;
        this.context = context;
        // The inflater is fetched once from the context and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position){
        // Row ids are the positions themselves, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row view offered for reuse is kept and only its title is reset. A new row is inflated
        // only when none is offered, with attachToRoot false so the list attaches it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.button_list_item, parent, false);
        }
        TextView listItemTitle = convertView.findViewById(R.id.listItemTitle);
        listItemTitle.setText(getItem(position).getTitle());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getItem(position).select();
    }
}
