/*
 * Keeps a baseline value set from bound value-change events and compares it with what the view
 * currently parses to, so refreshState marks the editor INITIALIZED when they match and CHANGED
 * when they differ. Subclasses supply readFromView and writeToView, and getValue and showValue
 * wrap these with the converter's parse and format. A single EditorState instance is changed in
 * place and passed to the state listener after every edit-state or validation change.
 */
package ch.ergon.android.util.binding.editor;

import android.view.View;

import androidx.annotation.Nullable;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent.Status;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;
import ch.ergon.android.util.binding.editor.InputEditor.EditState;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.base.Objects;

/**
 * Base for editors that show a value of type V in a view as type D, mapped by the Converter's
 * format and parse. A transformation and a state listener must be set before values are shown or
 * states change, since both are used directly.
 */
public abstract class BaseEditor<V, D> implements BoundEditor<V>
{
    private static final TaggedLogger log = new TaggedLogger(BaseEditor.class);

    private final View view;

    private final EditorState state;

    @Nullable
    private String boundName;

    /**
     * Set only by initializeValue and never cleared; subclasses that override isInitialized may
     * ignore it.
     */
    private boolean initialized;

    @Nullable
    private EditorStateListener stateListener;

    @Nullable
    private Converter<V, D> transformation;

    /**
     * Baseline for isValueUnchanged: the value that an event last initialized, not whatever the
     * user has entered since.
     */
    @Nullable
    private V displayedValue;

    protected BaseEditor(View view)
    {
        this.view = view;
        initialized = false;
        // Starts UNINITIALIZED with OK validation and no message until a value is shown or
        // validated.
        state = new EditorState(EditState.UNINITIALIZED, Status.OK, null);
    }

    private void initializeValue(final V value)
    {
        displayedValue = value;
        showValue(displayedValue);
        initialized = true;
        log.debug("[%s] display value initialized", boundName);
    }

    public void setStateRenderer(@Nullable final EditorStateListener stateListener)
    {
        this.stateListener = stateListener;
    }

    @Override
    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public View getView()
    {
        return view;
    }

    @Nullable
    public EditorStateListener getStateRenderer()
    {
        return stateListener;
    }

    /**
     * Compares the baseline with the parsed view content. For example, a baseline of 5 and a view
     * that parses to 7 give CHANGED, and the listener hears of it through setEditState.
     */
    protected void refreshState()
    {
        setEditState(isValueUnchanged() ? EditState.INITIALIZED : EditState.CHANGED);
    }

    public EditState getEditState()
    {
        return state.getEditState();
    }

    /**
     * @return The name of this editor, used to bind to a value,
     *         or {@code null} if the editor was not bound yet.
     */
    @Nullable
    public String getBoundName()
    {
        return boundName;
    }

    @Nullable
    protected Converter<V, D> getTransformation()
    {
        return transformation;
    }

    public V getValue()
    {
        D uiValue = readFromView();
        // The transformation must be set before the first call, because the parse result comes
        // straight from it.
        return transformation.parse(uiValue);
    }

    protected abstract D readFromView();

    protected boolean isValueUnchanged()
    {
        // The comparison is null-safe, so a null baseline and a view that parses to null count as
        // unchanged.
        return Objects.equal(displayedValue, getValue());
    }

    @LateBind
    @Override
    public void onLateBind(final Binder binder, final String name)
    {
        boundName = name;
        log.debug("late bound to %s (%s)", name, getClass().getSimpleName());
    }

    @ValueChange(propertyName = "?")
    @Override
    public void onValueChange(final ValueChangeEvent<V> event)
    {
        // A live update on an initialized editor only repaints the view and keeps the old
        // baseline.
        if (isInitialized() && !event.isSticky())
        {
            showValue(event.getNewValue());
            log.debug("[%s] updated value: %s", boundName, event);
        }
        else
        {
            // This branch handles a sticky or first event. If the event carries a non-null old
            // value that differs from the new one, the old value becomes the baseline and the new
            // one is shown over it: old 5 and new 7 show 7, and refreshState then reports CHANGED
            // when the converter reads 7 back. Otherwise the new value becomes the baseline.
            if (event.getOldValue() != null && !event.getOldValue().equals(event.getNewValue()))
            {
                initializeValue(event.getOldValue());
                showValue(event.getNewValue());
                refreshState();
            }
            else
            {
                initializeValue(event.getNewValue());
            }
        }
    }

    protected void setEditState(final EditState editState)
    {
        state.setEditState(editState);
        // Needs a state listener; it is called directly with the shared, mutated state object.
        stateListener.update(state);
    }

    void setTransformation(final Converter<V, D> transformation)
    {
        this.transformation = transformation;
    }

    protected void setValidation(final Status status, final String message)
    {
        // Status and message are stored together before a single listener update, so the listener
        // never sees one without the other.
        state.setValidationState(status);
        state.setMessage(message);
        stateListener.update(state);
    }

    protected void showValue(final V newValue)
    {
        D formatted = transformation.format(newValue);
        writeToView(formatted);
        log.debug("[%s] set value on ui to %s (%s)", boundName, formatted, getClass().getSimpleName());
    }

    protected abstract void writeToView(final D newValue);
}
