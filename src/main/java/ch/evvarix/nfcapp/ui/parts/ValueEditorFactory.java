/*
 * Creates editors on top of EditorFactory using a ParameterEditorStyle. Each switchable editor is
 * built the same way. The base view is wrapped in a ParameterViewHolder, and a base-class
 * switchable is created on the holder's switcher. Its state renderer is wrapped in a
 * ValidatingRenderer, a SwitchableValueEditor is made around the holder, and then the labels,
 * delegate and renderer are set and the switch flag is applied. The variants differ in which base
 * switchable they use and, for text, in the length and input type. createTextDisplayEditor sets no
 * labels and applies no switch flag.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import ch.ergon.android.util.binding.editor.BoundEditor;
import ch.ergon.android.util.binding.editor.EditorFactory;
import ch.ergon.android.util.binding.editor.SwitchableEditor;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * Factory for creating the editors
 */
public class ValueEditorFactory extends EditorFactory {

    /**
     * Every editor from this factory gets its state colors and error background from
     * ParameterEditorStyle.
     */
    public ValueEditorFactory(Context context) {
        super(new ParameterEditorStyle(context));
    }

    /**
     * Shows a boolean as an image: true shows the power-on drawable and false the power-off one.
     */
    public BoundEditor<Boolean> createBooleanEditor(ImageView field) {
        return createImageEditor(field, PowerIconMapping.POWER_ICON_MAPPING);
    }

    /**
     * The editor offers only the values in allowedValues.
     */
    public <E> SwitchableValueEditor<E> createEnumEditor(View baseview, Set<E> allowedValues, String label, String unit, int switchFlag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<E> switchValue = createSetSwitchable(viewHolder.getSwitcher(), allowedValues, switchFlag);
        // The delegate's own renderer is read before setStateRenderer runs. Calling
        // setStateRenderer on the wrapper hands the validating renderer to the delegate, so
        // reading it afterwards would wrap the validating renderer in itself.
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<E> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setLabels(label, unit);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        // Applied last, once the delegate and renderer are in place, because the wrapper forwards
        // its calls to the delegate.
        applySwitchFlag(switchableValueEditor, switchFlag);
        return switchableValueEditor;
    }

    public SwitchableValueEditor<BigDecimal> createDecimalEditor(View baseview, String label, String unit, int switchFlag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<BigDecimal> switchValue = createSignedDecimalSwitchable(viewHolder.getSwitcher(), 20, switchFlag);
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<BigDecimal> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setLabels(label, unit);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        applySwitchFlag(switchableValueEditor, switchFlag);
        return switchableValueEditor;
    }

    /**
     * Builds on createSignedIntegerSwitchable and uses the shared wiring in buildEditor.
     */
    public SwitchableValueEditor<BigDecimal> createDecimalEditorWithRange(View baseview, String label, String unit, int switchFlag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<BigDecimal> switchValue = createSignedIntegerSwitchable(viewHolder.getSwitcher(), 20, switchFlag);
        return buildEditor(label, unit, switchFlag, viewHolder, switchValue);
    }

    /**
     * Uses an unsigned decimal switchable. fromLabel and toLabel fill the label and unit views.
     */
    public SwitchableValueEditor<BigDecimal> createDecimalEditorWithLabels(View baseview, String fromLabel, String toLabel, int switchFlag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<BigDecimal> switchValue = createUnsignedDecimalSwitchable(viewHolder.getSwitcher(), 20, switchFlag);
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<BigDecimal> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setLabels(fromLabel, toLabel);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        applySwitchFlag(switchableValueEditor, switchFlag);
        return switchableValueEditor;
    }

    /**
     * Uses an integer switchable and the shared wiring in buildEditor.
     */
    public SwitchableValueEditor<BigDecimal> createRangeEditor(View baseview, String fromLabel, String toLabel, int switchFlag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<BigDecimal> switchValue = createIntegerSwitchable(viewHolder.getSwitcher(), 20, switchFlag);
        return buildEditor(fromLabel, toLabel, switchFlag, viewHolder, switchValue);
    }

    /**
     * The same steps as the creators that do this inline, in the same order, for BigDecimal
     * editors.
     */
    private SwitchableValueEditor<BigDecimal> buildEditor(String label, String unit, int switchFlag, ParameterViewHolder viewHolder, SwitchableEditor<BigDecimal> switchValue) {
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<BigDecimal> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setLabels(label, unit);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        applySwitchFlag(switchableValueEditor, switchFlag);
        return switchableValueEditor;
    }

    /**
     * size and encoding are passed through unchanged, and the input type turns off suggestions.
     */
    public SwitchableValueEditor<String> createTextEditor(View baseview, String fromLabel, String toLabel, int switchFlag, int size, Charset encoding) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<String> switchValue = createTextSwitchable(viewHolder.getSwitcher(), size,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, switchFlag, encoding);
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<String> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setLabels(fromLabel, toLabel);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        applySwitchFlag(switchableValueEditor, switchFlag);
        return switchableValueEditor;
    }

    /**
     * The length limit is Integer.MAX_VALUE and the input is multi-line. No labels are set and
     * applySwitchFlag is not called, so switchFlag only reaches createTextSwitchable.
     */
    public SwitchableValueEditor<String> createTextDisplayEditor(View baseview, int switchFlag, Charset encoding) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(baseview);
        SwitchableEditor<String> switchValue = createTextSwitchable(viewHolder.getSwitcher(), Integer.MAX_VALUE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, switchFlag, encoding);
        ValidatingRenderer validatingRenderer = new ValidatingRenderer(switchValue.getStateRenderer(), viewHolder);
        SwitchableValueEditor<String> switchableValueEditor = new SwitchableValueEditor<>(viewHolder);
        switchableValueEditor.setDelegate(switchValue);
        switchableValueEditor.setStateRenderer(validatingRenderer);
        return switchableValueEditor;
    }
}
