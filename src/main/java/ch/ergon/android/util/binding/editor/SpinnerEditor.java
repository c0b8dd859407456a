/*
 * Edits a value chosen from a fixed set through a Spinner. configure fills the adapter with every
 * value formatted by the converter, plus a leading empty entry that the drop-down shows as a blank
 * view. writeToView selects the item whose string equals the formatted value, and readFromView
 * returns the selected string for the converter to parse. Each user selection after the first
 * posts a change event to the binder and refreshes the edit state.
 */
package ch.ergon.android.util.binding.editor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.ValueChange;
import ch.ergon.android.util.AppLog.TaggedLogger;
import ch.ergon.android.util.ui.ViewUtils;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import de.trox.flowcheck.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SpinnerEditor<V> extends BaseEditor<V, String> implements InputEditor<V>, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private static final TaggedLogger log = new TaggedLogger(SpinnerEditor.class);

    /**
     * Prepended as the first spinner entry, so the converter's format must accept null.
     */
    private static final Object emptyItem = null;

    @Nullable
    private Binder binding;

    @Nullable
    private V selectedValue;

    /**
     * -1 until the first onItemSelected, which marks the initial selection that must not post a
     * change event.
     */
    private int selectedPosition = -1;

    /**
     * Creates a new editor for {@link Spinner}s.
     *
     * @param spinner the spinner to edit
     */
    protected SpinnerEditor(final Spinner spinner) {
        super(spinner);
        getSpinner().setOnItemSelectedListener(this);
        spinner.setSelection(1);
    }

    private List<String> toDisplayStrings(final Iterable<V> values) {
        final Converter<V, String> converter = getTransformation();
        // configure depends on this, so setTransformation has to come first.
        Preconditions.checkState(converter != null, "Must set a transformation before call to configureEditor()");
        final List<String> displays = new ArrayList<>();
        for (V object : values) {
            displays.add(converter.format(object));
        }
        return displays;
    }

    private void notifyBinding(@Nullable final ValueChangeEvent<V> event) {
        if (event != null && binding != null) {
            binding.post(event);
        }
    }

    /**
     * Records the current value before changing the selection, so the next selection callback
     * reports it as the old value.
     */
    private void selectPosition(final int position) {
        selectedValue = getValue();
        getSpinner().setSelection(position);
        refreshState();
    }

    @Override
    protected void writeToView(final String newValue) {
        // The adapter must be set by configure first. The loop does not stop at a match, so if
        // several items format to the same string, the last one ends up selected; with no match
        // the selection and edit state are left as they are.
        for (int i = 0; i < getSpinner().getAdapter().getCount(); i++) {
            if (Objects.equal(getSpinner().getItemAtPosition(i), newValue)) {
                selectPosition(i);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // Driven by the edit state instead of the base flag. On a first value, showValue leads to
        // selectPosition and refreshState, which makes the editor INITIALIZED; if no item matches,
        // it stays UNINITIALIZED and the next event initializes again.
        return getEditState() != EditState.UNINITIALIZED;
    }

    @InitBinding
    @Override
    public void onInitBinding(final Binder binding) {
        this.binding = binding;
        log.debug("[%s] binding initialized", getBoundName());
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final V oldValue = selectedValue;
        final V newValue = getValue();
        // no change event for the first selection
        if (selectedPosition != -1) {
            notifyBinding(ValueChangeEvent.createChange(this, getBoundName(), oldValue, newValue));
        }
        // refreshState compares against the bound baseline, not selectedValue, so the order
        // relative to the next two assignments does not change the state.
        refreshState();
        selectedValue = newValue;
        selectedPosition = position;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning true consumes the touch, so performClick on ACTION_UP is what opens the
        // spinner. Focus is cleared from the view and the keyboard is hidden on every touch.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            view.performClick();
        }
        ViewUtils.clearFocus(view);
        ViewUtils.hideKeyboard(view);
        return true;
    }

    @SuppressWarnings({ "PMD.AccessorMethodGeneration", "unchecked" })
    void configure(final Set<V> values) {
        final Context spinnerContext = getSpinner().getContext();

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinnerContext, R.layout.spinner_item, R.id.itemText) {

            // shown instead of the empty first item in the drop down
            private final View emptyView = new View(spinnerContext);

            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                // Position 0 holds the empty entry and shows a bare, empty view instead of an
                // inflated item.
                if (position == 0) {
                    return emptyView;
                } else {
                    // A recycled blank view is not handed to ArrayAdapter, which would otherwise
                    // look for R.id.itemText in a view without it.
                    return super.getDropDownView(position, convertView == emptyView ? null : convertView, parent);
                }
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        final List<V> spinnerValues = new ArrayList<>(values);
        // The null entry shifts every value down by one, so value i sits at spinner position i +
        // 1.
        spinnerValues.add(0, (V) emptyItem);

        adapter.addAll(toDisplayStrings(spinnerValues));

        getSpinner().setAdapter(adapter);
        getSpinner().setOnTouchListener(this);
    }

    protected Spinner getSpinner() {
        return (Spinner) getView();
    }

    @ValueChange(propertyName = "?")
    @Override
    public void validated(final StatusEvent event) {
        setValidation(event.getStatus(), event.getText());
    }

    @Override
    protected String readFromView() {
        // Returns the formatted string of the selection, including the string formatted from null
        // for the empty entry.
        return getSpinner().getSelectedItem().toString();
    }

}
