/*
 * Builds editors that already have a value converter and a ColorUpdater sharing this factory's
 * EditorStyle. Plain editors wrap a given EditText, Spinner or TextView. The switchable variants
 * find the input view by R.id.editorView and a display TextView by R.id.displayView inside a
 * ViewSwitcher, build both, and join them in a SwitchableEditorImpl whose starting mode comes from
 * the applied flag. All numeric editors use bigDecimalConverter with US-ASCII input, so their
 * length limit counts characters.
 */
package ch.ergon.android.util.binding.editor;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.common.base.Charsets;

import de.trox.flowcheck.R;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Set;

@SuppressWarnings("PMD.ExcessiveImports")
public class EditorFactory
{
    private final EditorStyle styles;

    public EditorFactory(final EditorStyle styles)
    {
        this.styles = styles;
    }

    /**
     * Shared by the integer variants. Without TYPE_NUMBER_FLAG_DECIMAL the keyboard offers no
     * decimal point, yet parsing still goes through bigDecimalConverter.
     */
    private InputEditor<BigDecimal> createNumberEditor(final EditText editText, final int maxDigits, final int inputType)
    {
        TextEditor<BigDecimal> editor = new TextEditor<BigDecimal>(editText);
        editor.configure(inputType, maxDigits, Charsets.US_ASCII);
        editor.setTransformation(ValueConverters.bigDecimalConverter);
        editor.setStateRenderer(new ColorUpdater(editText, styles));
        return editor;
    }

    /**
     * Pairs an already built number editor with a decimal display taken from the same switcher.
     */
    private SwitchableEditor<BigDecimal> createSwitchableDecimal(final ViewSwitcher switcher, final int applied,
                    final InputEditor<BigDecimal> editor)
    {
        return createSwitchable(switcher, applied, editor, createDecimalDisplay(findDisplayView(switcher)));
    }

    private Spinner findSpinner(final ViewSwitcher viewSwitcher)
    {
        return (Spinner) viewSwitcher.findViewById(R.id.editorView);
    }

    private TextView findDisplayView(final ViewSwitcher viewSwitcher)
    {
        return (TextView) viewSwitcher.findViewById(R.id.displayView);
    }

    /**
     * R.id.editorView is also looked up by findSpinner; whether it is an EditText or a Spinner
     * depends on the switcher's layout, hence the lint suppression.
     */
    @SuppressLint("WrongViewCast")
    private EditText findEditText(final ViewSwitcher viewSwitcher)
    {
        return (EditText) viewSwitcher.findViewById(R.id.editorView);
    }

    /**
     * Each display gets its own DefaultBigDecimalConverter, while the decimal editors use
     * bigDecimalConverter.
     */
    public BoundEditor<BigDecimal> createDecimalDisplay(final TextView textView)
    {
        return createDisplay(textView, new ValueConverters.DefaultBigDecimalConverter());
    }

    public InputEditor<BigDecimal> createUnsignedDecimalEditor(final EditText editText, final int maxDigits)
    {
        TextEditor<BigDecimal> editor = new TextEditor<BigDecimal>(editText);
        // The decimal flag without the signed flag lets the keyboard offer a decimal point but no
        // minus sign. Because the charset is not UTF-8, TextEditor turns maxDigits into a
        // character LengthFilter.
        editor.configure(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, maxDigits, Charsets.US_ASCII);
        editor.setTransformation(ValueConverters.bigDecimalConverter);
        editor.setStateRenderer(new ColorUpdater(editText, styles));
        return editor;
    }

    public SwitchableEditor<BigDecimal> createUnsignedDecimalSwitchable(final ViewSwitcher viewSwitcher, final int maxDigits,
                    final int applied)
    {
        final EditText editText = findEditText(viewSwitcher);
        InputEditor<BigDecimal> editor = createUnsignedDecimalEditor(editText, maxDigits);
        return createSwitchable(viewSwitcher, applied, editor, createDecimalDisplay(findDisplayView(viewSwitcher)));
    }

    /**
     * Sets the converter and the state renderer right after construction, before a binder can
     * deliver a value to the display.
     */
    protected <V> BoundEditor<V> createDisplay(final TextView textView, final Converter<V, String> transformation)
    {
        TextFieldEditor<V> editor = new TextFieldEditor<V>(textView);
        editor.setTransformation(transformation);
        editor.setStateRenderer(new ColorUpdater(editor.getTextView(), styles));
        return editor;
    }

    /**
     * In TextEditor.configure, UTF-8 makes maxCharacters a byte limit and any other charset makes
     * it a character limit; a charset filter is appended in both cases.
     */
    protected <T> InputEditor<T> createEditor(final EditText editText, final int maxCharacters, final int inputType,
                    final Converter<T, String> converter, final Charset charset)
    {
        TextEditor<T> editor = new TextEditor<T>(editText);
        editor.configure(inputType, maxCharacters, charset);
        editor.setTransformation(converter);
        editor.setStateRenderer(new ColorUpdater(editText, styles));
        return editor;
    }

    public <E> BoundEditor<E> createSetDisplay(final TextView textView, final Set<E> values)
    {
        // Formats through mappedConverter, whereas createSetEditor uses enumConverter.
        Converter<E, String> converter = ValueConverters.mappedConverter(values, textView.getContext());
        return createDisplay(textView, converter);
    }

    public <E> InputEditor<E> createSetEditor(final Spinner spinner, final Set<E> values)
    {
        final Converter<E, String> converter = ValueConverters.enumConverter(values, spinner.getContext());
        final SpinnerEditor<E> editor = new SpinnerEditor<E>(spinner);
        // The converter must be set before configure, because configure formats every value into
        // the spinner's adapter and fails its precondition without one.
        editor.setTransformation(converter);
        editor.configure(values);
        editor.setStateRenderer(new ColorUpdater(spinner, styles));
        return editor;
    }

    public <E> SwitchableEditor<E> createSetSwitchable(final ViewSwitcher switcher, final Set<E> values, final int applied)
    {
        // The spinner and the display both come from the switcher and are built from the same set
        // of values.
        return createSwitchable(switcher, applied, createSetEditor(findSpinner(switcher), values), createSetDisplay(findDisplayView(switcher), values));
    }

    protected <T> BoundEditor<T> createImageEditor(final ImageView mediaView, final Converter<T, Integer> idTransformation)
    {
        // No state renderer is attached here, unlike in the other factory methods.
        BaseEditor<T, Integer> editor = new ImageEditor<T>(mediaView);
        editor.setTransformation(idTransformation);
        return editor;
    }

    public InputEditor<BigDecimal> createSignedDecimalEditor(final EditText editText, final int maxDigits)
    {
        TextEditor<BigDecimal> editor = new TextEditor<BigDecimal>(editText);
        // Both the signed and decimal flags are set, so the keyboard offers a minus sign and a
        // decimal point.
        int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        editor.configure(type, maxDigits, Charsets.US_ASCII);
        editor.setTransformation(ValueConverters.bigDecimalConverter);
        editor.setStateRenderer(new ColorUpdater(editText, styles));
        return editor;
    }

    public SwitchableEditor<BigDecimal> createSignedDecimalSwitchable(final ViewSwitcher switcher, final int maxDigits, final int applied)
    {
        EditText editText = findEditText(switcher);
        InputEditor<BigDecimal> editor = createSignedDecimalEditor(editText, maxDigits);
        BoundEditor<BigDecimal> display = createDecimalDisplay(findDisplayView(switcher));
        return createSwitchable(switcher, applied, editor, display);
    }

    public InputEditor<BigDecimal> createSignedIntegerEditor(final EditText editText, final int maxDigits)
    {
        return createNumberEditor(editText, maxDigits, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    public SwitchableEditor<BigDecimal> createSignedIntegerSwitchable(final ViewSwitcher switcher, final int maxDigits, final int applied)
    {
        EditText editText = findEditText(switcher);
        InputEditor<BigDecimal> editor = createSignedIntegerEditor(editText, maxDigits);
        return createSwitchableDecimal(switcher, applied, editor);
    }

    public BoundEditor<String> createTextDisplay(final TextView textView)
    {
        return createDisplay(textView, new ValueConverters.DefaultStringConverter());
    }

    public InputEditor<String> createTextEditor(final EditText editText, final int maxCharacters, final int inputType,
                    final Charset charset)
    {
        return createEditor(editText, maxCharacters, inputType, ValueConverters.stringConverter, charset);
    }

    public SwitchableEditor<String> createTextSwitchable(final ViewSwitcher viewSwitcher, final int maxCharacters, final int inputType,
                    final int applied, final Charset charset)
    {
        // The charset and inputType apply only to the input side; the display just formats
        // strings.
        final InputEditor<String> editor = createTextEditor(findEditText(viewSwitcher), maxCharacters, inputType, charset);
        final BoundEditor<String> display = createTextDisplay(findDisplayView(viewSwitcher));
        return createSwitchable(viewSwitcher, applied, editor, display);
    }

    protected <V> SwitchableEditor<V> createSwitchable(final ViewSwitcher viewSwitcher, final int applied, final InputEditor<V> editor,
                    final BoundEditor<V> display)
    {
        final SwitchableEditorImpl<V> switchable = new SwitchableEditorImpl<V>(viewSwitcher);
        // The display is passed first, then the editor; the starting mode is applied only after
        // init, once the switchable holds both.
        switchable.init(display, editor);
        applySwitchFlag(switchable, applied);
        return switchable;
    }

    public InputEditor<BigDecimal> createIntegerEditor(final EditText editText, final int maxDigits)
    {
        return createNumberEditor(editText, maxDigits, InputType.TYPE_CLASS_NUMBER);
    }

    public SwitchableEditor<BigDecimal> createIntegerSwitchable(final ViewSwitcher switcher, final int maxDigits, final int applied)
    {
        EditText editText = findEditText(switcher);
        InputEditor<BigDecimal> editor = createIntegerEditor(editText, maxDigits);
        return createSwitchableDecimal(switcher, applied, editor);
    }

    /**
     * Only bit 0 of applied counts: 1 or 3 start in edit mode, 0 or 2 start in display mode.
     */
    protected void applySwitchFlag(final SwitchableEditor<?> editor, final int applied)
    {
        editor.setEditMode((applied & 1) == 1);
    }

}
