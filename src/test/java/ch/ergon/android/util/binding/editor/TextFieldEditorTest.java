/*
 * Binds a TextFieldEditor over a plain TextView to Long values through LongConverter. LastState
 * records the edit state the editor last reported. Each value-change event goes to onValueChange,
 * which formats the new value into the view. The editor then compares that value with the baseline
 * set by the first event and reports INITIALIZED or CHANGED. setUp must attach the converter and
 * the renderer before any event is sent. A separate test builds two decimal displays from
 * ValueEditorFactory and checks that each keeps its own value.
 */
package ch.ergon.android.util.binding.editor;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.editor.InputEditor.EditState;
import ch.evvarix.nfcapp.ui.parts.ValueEditorFactory;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** How an editor shows bound values through its converter and when it counts as changed. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class TextFieldEditorTest {

    /**
     * Null maps to empty text and empty text maps back to null, so an empty field means no value.
     * Non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    private static final class LongConverter implements Converter<Long, String> {
        @Override
        public String format(Long value) {
            return value == null ? "" : value.toString();
        }

        @Override
        public Long parse(String text) {
            return text.isEmpty() ? null : Long.valueOf(text);
        }
    }

    /**
     * Keeps only the state from the latest update. getStyle returns null, so no style is given.
     */
    private static final class LastState implements EditorStateListener {
        EditState editState;

        @Override
        public EditorStyle getStyle() {
            return null;
        }

        @Override
        public void update(EditorState state) {
            editState = state.getEditState();
        }
    }

    private final TextView view = new TextView(ApplicationProvider.getApplicationContext());
    private final TextFieldEditor<Long> editor = new TextFieldEditor<>(view);
    private final LastState state = new LastState();

    @Before
    public void setUp() {
        // Both are set before any event because the first event already needs the converter to
        // fill the view and the renderer to receive the state.
        editor.setTransformation(new LongConverter());
        editor.setStateRenderer(state);
    }

    @Test
    public void laterChangesAreShownAgainstTheFirstValue() {
        // The initial event makes 5 the baseline, so the state is INITIALIZED.
        editor.onValueChange(ValueChangeEvent.createInitial(this, "flow", 5L));
        assertEquals("5", view.getText().toString());
        assertEquals(EditState.INITIALIZED, state.editState);

        editor.onValueChange(ValueChangeEvent.createChange(this, "flow", 5L, 7L));
        assertEquals("7", view.getText().toString());
        assertEquals(EditState.CHANGED, state.editState);
        assertEquals(Long.valueOf(7L), editor.getValue());

        // Going back to 5 equals the first value, so the state returns to INITIALIZED instead of
        // staying CHANGED.
        editor.onValueChange(ValueChangeEvent.createChange(this, "flow", 7L, 5L));
        assertEquals(EditState.INITIALIZED, state.editState);
    }

    /** A value field in its parameter row, which the factory looks through for the unit label. */
    private static TextView displayInARow() {
        TextView display = new TextView(ApplicationProvider.getApplicationContext());
        new FrameLayout(ApplicationProvider.getApplicationContext()).addView(display);
        return display;
    }

    @Test
    public void eachDecimalDisplayOfTheScreenReadsBackItsOwnValue() {
        EditorFactory factory = new ValueEditorFactory(ApplicationProvider.getApplicationContext());
        // The cast is needed to read values back through getValue.
        BaseEditor<BigDecimal, String> flow = (BaseEditor<BigDecimal, String>) factory.createDecimalDisplay(displayInARow());
        BaseEditor<BigDecimal, String> temperature = (BaseEditor<BigDecimal, String>) factory.createDecimalDisplay(displayInARow());

        flow.onValueChange(ValueChangeEvent.createInitial(this, "flow", new BigDecimal("500")));
        temperature.onValueChange(ValueChangeEvent.createInitial(this, "temperature", new BigDecimal("21.5")));

        // Flow must still read 500 after temperature was given 21.5, which shows the two displays
        // do not share one value.
        assertEquals(new BigDecimal("500"), flow.getValue());
    }

    @Test
    public void aStickyChangeKeepsTheOldValueAsBaseline() {
        // The old value 3 becomes the baseline and the new value 4 is shown, so the very first
        // event already reports CHANGED rather than INITIALIZED.
        editor.onValueChange(ValueChangeEvent.createStickyChange(this, "flow", 3L, 4L));
        assertEquals("4", view.getText().toString());
        assertEquals(EditState.CHANGED, state.editState);
    }
}
