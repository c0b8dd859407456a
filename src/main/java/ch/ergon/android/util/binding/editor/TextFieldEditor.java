package ch.ergon.android.util.binding.editor;

import android.widget.TextView;

/**
 * Bind editor to a text field.
 *
 * @param <V> value type that is bound
 */
public class TextFieldEditor<V> extends BaseEditor<V, String> {

    protected TextFieldEditor(TextView view) {
        super(view);
    }

    public TextView getTextView() {
        return (TextView) getView();
    }

    @Override
    protected String readFromView() {
        return getTextView().getText().toString();
    }

    @Override
    protected void writeToView(String newValue) {
        getTextView().setText(newValue);
        // Runs after setText so the refresh sees the new text.
        refreshState();
    }
}
