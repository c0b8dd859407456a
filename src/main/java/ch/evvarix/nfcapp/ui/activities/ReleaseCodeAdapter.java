/*
 * List adapter that shows firmware licences as text rows, each with a delete icon. setItems
 * replaces the backing list and notifies the view. getView reuses a recycled row or inflates a new
 * one, fills it with multi-line text built from the licence, and wires the icon to the delete
 * listener. The list starts empty, and the listener can be set or replaced at any time because the
 * click handler reads it only when clicked.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.evvarix.nfcapp.e.FirmwareLicense;

import de.trox.flowcheck.R;

import java.util.Collections;
import java.util.List;

public class ReleaseCodeAdapter extends BaseAdapter {
    public interface OnDeleteListener {
        void onDelete(FirmwareLicense code);
    }

    /**
     * Starts as an immutable empty list, so getCount is zero before setItems; the list passed to
     * setItems is kept by reference.
     */
    private List<FirmwareLicense> items = Collections.emptyList();
    private OnDeleteListener listener;
    private final LayoutInflater inflater;

    public ReleaseCodeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    private Context getContext() {
        return inflater.getContext();
    }

    private String formatReleaseCode(FirmwareLicense code) {
        // A licence without an expiry shows a dash in place of a date.
        String expiryDateText = "-";
        if (code.hasExpiry()) {
            expiryDateText = DateFormat.getMediumDateFormat(getContext())
                    .format(code.getExpiryDate());
        }

        // Each %n is a line break, giving four lines: the module in brackets, the company, the
        // drive list, and then the expiry label with the date or dash.
        return String.format("[%s]%n%s%n%s%n%s: %s",
                code.getModule(),
                code.getCompany(),
                code.getDriveList(),
                getContext().getString(R.string.settings_release_code_expiry_date),
                expiryDateText);
    }

    @Override
    public FirmwareLicense getItem(int position) {
        return items.get(position);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FirmwareLicense> items) {
        this.items = items;
        // Without this notification, a list view showing the adapter would keep drawing the old
        // rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so after setItems the same id can name a different
        // licence.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    if (null == convertView) {
		    convertView = inflater.inflate(R.layout.release_code_list_item, parent, false);
	    }

	    final FirmwareLicense releaseCode = getItem(position);

	    TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
	    descriptionTextView.setText(formatReleaseCode(releaseCode));

	    // Every bind installs a new click listener that captures this row's licence, so a recycled
	    // row deletes the licence it currently shows.
	    convertView.findViewById(R.id.deleteImageView).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // The listener is read at click time, so one set after binding still gets the
			    // event; without a listener, the tap does nothing.
			    if (listener != null) {
					listener.onDelete(releaseCode);
			    }
		    }
	    });

	    return convertView;
	}
}
