/*
 * Turns a UI profile into Android views and keeps them in step with the configuration model.
 * loadConfiguration updates the model and calls resetView, which rebuilds one vertical layout per
 * screen from SectionController sections and collects every editor, button row and action-bearing
 * value row. bindUi then binds the model, each editor by parameter name and the status listener,
 * so it must follow the rebuild. Only the screen at screenIndex is shown, and refresh redraws
 * tabs, visibility, health labels and action availability, the last on a coroutine that reapplies
 * visibility. Registered state definitions drive the header text and the backward and forward
 * buttons.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.UiConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator
import ch.evvarix.nfcapp.ui.parts.NotificationBar
import ch.evvarix.nfcapp.ui.parts.ValueEditorFactory
import ch.ergon.android.util.binding.Binder
import ch.ergon.android.util.binding.ValueChangeEvent
import ch.ergon.android.util.binding.annotation.ValueChange
import ch.ergon.android.util.binding.editor.SwitchableEditor
import de.trox.flowcheck.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the screens of a UI profile into the configuration view of the activity: one tab per
 * screen, the sections of every screen (SectionController) with one editor per parameter, bound to
 * the UI model by parameter name. Workflow screens register a StateDefinition per state, which sets
 * the titles and the backward and forward buttons.
 */
class ConfigurationUiImpl(
    private val activity: Activity,
    private val uiModel: UiConfiguration,
    private val unitTranslator: DisplayParameterTranslator,
    private val preferences: ApplicationPreferences,
    private val buttonActionResolver: ButtonActionResolver,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val touchDelegateRegistry: TouchDelegateRegistry
) : ConfigurationUi {

    private val resources: Resources = activity.resources
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val editorFactory = ValueEditorFactory(activity)
    /**
     * Holds one definition per workflow state. Registering the same state again replaces its
     * entry, and updateButtonStates and applyUiState look entries up by the current uiState.
     */
    private val stateDefinitions = HashMap<DeviceStatus, StateDefinition>()
    /**
     * Each screen of the profile with its root layout, in profile order. The list position is the
     * screen index used by screenIndex, the tabs and selectScreenIndex.
     */
    private val screenViews = ArrayList<Pair<Screen, View>>()
    /**
     * One controller per section, appended screen by screen and section by section.
     * sectionControllerOf finds a section by summing the section counts of the screens before it.
     */
    private val sectionControllers = ArrayList<SectionController>()
    /**
     * Parameter name and editor for every editor row, filled while resetView builds the rows and
     * handed to the binder in bindUi.
     */
    private val editors = ArrayList<Pair<String, SwitchableEditor<*>>>()
    /**
     * Row views of BUTTON parameters. refreshVisibility hides these rows until their action
     * appears in availableActions.
     */
    private val buttons = HashMap<DisplayParameter, View>()
    /**
     * Editor rows that also carry an action. Their availability is checked together with the
     * buttons, but it only decides whether a tap runs the action, not whether the row is shown.
     */
    private val valueRows = ArrayList<DisplayParameter>()
    /**
     * Parameters whose action was available at the last refresh (refreshButtons).
     */
    private var availableActions: Set<DisplayParameter> = emptySet()
    /**
     * Null until applyUiState runs. Until then updateButtonStates finds no definition and leaves
     * the buttons as they are.
     */
    private var uiState: DeviceStatus? = null
    /**
     * Index into screenViews of the shown screen. resetView sets it back to 0 when a rebuilt
     * profile has fewer screens.
     */
    private var screenIndex = 0
    private var expertMode = false
    private var editMode = false
    private var active = false
    /**
     * Set by loadConfiguration. isEditable and hasChanges answer false until a configuration has
     * been loaded.
     */
    private var loaded = false

    /**
     * Looked up once, on first use. If the layout has no notification bar the result stays null,
     * and showNotification, hideNotification and showReadOnlyHint then do nothing.
     */
    private val notificationBar: NotificationBar? by lazy {
        if (activity.findViewById<View>(R.id.notification_bar) != null) NotificationBar(activity.window.decorView, R.id.notification_bar) else null
    }

    /**
     * Receives the visibility ("$") and health ("!") events of the UI model's evaluators.
     */
    private val statusListener = object {
        // A visibility change only re-evaluates which rows and sections are shown; no views are
        // rebuilt.
        @ValueChange(propertyName = "$")
        fun onVisibilityChanged(event: ValueChangeEvent<*>) {
            refreshVisibility()
        }

        // A health change re-reads the status texts of all parameters and sections.
        @ValueChange(propertyName = "!")
        fun onHealthChanged(event: ValueChangeEvent<*>) {
            refreshHealth()
        }
    }

    override fun getConfiguration(): Configuration = uiModel.configuration

    override fun getInitialConfiguration(): Configuration = uiModel.originalConfiguration

    /**
     * The state reported here is the shown screen's index, the same value that getScreenIndex
     * returns.
     */
    override fun getState(): Int = screenIndex

    override fun getParameterValue(displayParameter: DisplayParameter): Any? = uiModel.getParameterValue(displayParameter)

    override fun getSelectedProfile(): DeviceStatus? = uiState

    override fun getUiProfile(): UiProfile = uiModel.uiProfile

    /**
     * Buttons come last because their check finishes later on a coroutine and then reruns
     * refreshVisibility. The visibility pass made here still uses the availability found by the
     * previous refresh.
     */
    override fun refresh() {
        refreshTabs()
        refreshVisibility()
        refreshHealth()
        refreshButtons()
    }

    override fun resetView() {
        // Without the sections container nothing is rebuilt and the old lists are kept. When the
        // container exists, the scroll view is required.
        val sectionsLayout = activity.findViewById<ViewGroup>(R.id.configuration_sections) ?: return
        val scrollView = activity.findViewById<ScrollView>(R.id.configuration_scroll_view)!!
        // Everything built for the previous profile is dropped first, so that controllers,
        // editors, button rows and touch delegates do not stay in the lists twice after a rebuild.
        sectionsLayout.removeAllViews()
        screenViews.clear()
        sectionControllers.clear()
        editors.clear()
        buttons.clear()
        valueRows.clear()
        touchDelegateRegistry.clear()
        val uiProfile = uiModel.uiProfile
        // Every screen gets a vertical layout holding its sections in profile order. All screen
        // layouts are added, and showScreen later hides all but one.
        for (screen in uiProfile.screens) {
            val screenLayout = LinearLayout(activity)
            screenLayout.orientation = LinearLayout.VERTICAL
            for (section in screen.sections) {
                screenLayout.addView(createSection(uiProfile, screen, section, scrollView))
            }
            sectionsLayout.addView(screenLayout)
            screenViews.add(Pair(screen, screenLayout))
        }
        // For example, index 3 after a rebuild with two screens falls back to the first screen.
        if (screenIndex >= screenViews.size) {
            screenIndex = 0
        }
        // showScreen makes the chosen screen visible and sets it as the model's current screen
        // before refresh evaluates visibility and health.
        showScreen()
        refresh()
    }

    private fun createSection(uiProfile: UiProfile, screen: Screen, section: Section, scrollView: ScrollView): View {
        // Inflated without a parent; the view becomes a child only when resetView adds the
        // returned layout to its screen layout.
        val sectionLayout = inflater.inflate(R.layout.configuration_section, null) as ViewGroup
        val builder = SectionController.createBuilder(uiProfile, section, sectionLayout, scrollView, activity)
        for (parameter in section.parameters) {
            // Each parameter's row view is built first and then registered with the builder
            // together with its parameter. The controller later uses that parameter as the key for
            // visibility and health.
            builder.addParameterView(createParameterView(screen, parameter), parameter)
        }
        // Appended only after all its rows are added, so the controller list keeps section order,
        // which sectionControllerOf depends on.
        sectionControllers.add(builder.build())
        return sectionLayout
    }

    private fun createParameterView(screen: Screen, parameter: DisplayParameter): View {
        // Titles are translated once, while building. A new language shows only after the views
        // are rebuilt.
        val title = translate(parameter.displayTitle)
        when (parameter.displayType) {
            DisplayParameter.DisplayType.BUTTON -> {
                val view = inflater.inflate(R.layout.parameter_row_button, null)
                val button = view.findViewById<Button>(R.id.parameter_button)!!
                button.text = title
                button.setOnClickListener {
                    // The handler is looked up on each click and receives the initial and current
                    // configurations as they are at that moment.
                    buttonActionResolver.getButtonActionHandler(parameter).perform(activity, getInitialConfiguration(), getConfiguration())
                }
                // Only BUTTON rows are stored here; they get no editor and are not bound.
                buttons[parameter] = view
                return view
            }
            DisplayParameter.DisplayType.WARNING -> {
                val view = inflater.inflate(R.layout.parameter_row_warning, null)
                view.findViewById<TextView>(R.id.warning_text)!!.text = title
                return view
            }
            DisplayParameter.DisplayType.ENUM -> {
                val view = inflater.inflate(R.layout.parameter_row_enum, null)
                // A LinkedHashSet keeps the order of the enum values and drops values that compare
                // equal.
                val values = LinkedHashSet<TranslatedString>(parameter.enumValues.values)
                return addEditor(screen, parameter, editorFactory.createEnumEditor(view, values, title, unitOf(parameter), switchFlag(parameter)))
            }
            DisplayParameter.DisplayType.NUMBER -> {
                val view = inflater.inflate(R.layout.parameter_row_text, null)
                val unit = unitOf(parameter)
                val flag = switchFlag(parameter)
                // Two flags pick the editor. Decimal digits with negative input give the decimal
                // editor, decimals alone give the decimal editor with labels, negative input alone
                // gives the decimal editor with range, and neither gives the range editor. For
                // example, 2 decimal digits without negative input gives
                // createDecimalEditorWithLabels.
                val editor = when {
                    parameter.decimalDigits > 0 && parameter.enableNegativeInput -> editorFactory.createDecimalEditor(view, title, unit, flag)
                    parameter.decimalDigits > 0 -> editorFactory.createDecimalEditorWithLabels(view, title, unit, flag)
                    parameter.enableNegativeInput -> editorFactory.createDecimalEditorWithRange(view, title, unit, flag)
                    else -> editorFactory.createRangeEditor(view, title, unit, flag)
                }
                return addEditor(screen, parameter, editor)
            }
            DisplayParameter.DisplayType.TEXT -> {
                val view = inflater.inflate(R.layout.parameter_row_text, null)
                // A text display row shows only the title: its unit label is set to an empty
                // string, and it takes no switch flag.
                val editor = editorFactory.createTextDisplayEditor(view, 1, parameter.charset)
                editor.setLabels(title, "")
                return addEditor(screen, parameter, editor)
            }
            else -> {
                val view = inflater.inflate(R.layout.parameter_row_text, null)
                // Free text falls back to a maximum length of 64 when the parameter sets none.
                val editor = editorFactory.createTextEditor(view, title, unitOf(parameter), switchFlag(parameter),
                    parameter.maxLength ?: 64, parameter.charset)
                return addEditor(screen, parameter, editor)
            }
        }
    }

    private fun addEditor(screen: Screen, parameter: DisplayParameter, editor: SwitchableEditor<*>): View {
        // The parameter name is the property that bindUi ties this editor to.
        editors.add(Pair(parameter.name, editor))
        // Registered per screen so that showScreen can apply the touch delegates of the screen
        // that becomes visible.
        touchDelegateRegistry.registerSwitchable(screen, parameter, editor)
        // A value row with an action (e.g. trending) runs it on tap while it is available.
        if (buttonActionResolver.getButtonActionHandler(parameter) !is EmptyWorkflowCondition) {
            // Rows added here are checked for availability in refreshButtons together with the
            // buttons.
            valueRows.add(parameter)
            editor.view.setOnClickListener {
                // A tap is ignored if the action was unavailable at the last refresh. It is also
                // ignored before any refresh has finished, since availableActions starts empty.
                if (parameter in availableActions) {
                    buttonActionResolver.getButtonActionHandler(parameter).perform(activity, getInitialConfiguration(), getConfiguration())
                }
            }
        }
        return editor.view
    }

    /**
     * Bit 1 keeps the editor in its display child, so parameters that cannot be edited never
     * switch to an editor.
     */
    private fun switchFlag(parameter: DisplayParameter): Int = if (parameter.editable.isEditable) 0 else 1

    /**
     * The translator supplies the unit text, which is then translated. When the translator returns
     * null, the result is an empty string.
     */
    private fun unitOf(parameter: DisplayParameter): String = translate(unitTranslator.translate(parameter))

    /**
     * Null text becomes an empty string instead of failing.
     */
    private fun translate(text: TranslatedString?): String = text?.getTranslation(resources) ?: ""

    private fun showScreen() {
        // Only the screen at screenIndex stays VISIBLE; the rest are GONE so they take no space.
        // The visible screen also becomes the model's current screen.
        screenViews.forEachIndexed { index, (screen, view) ->
            view.visibility = if (index == screenIndex) View.VISIBLE else View.GONE
            if (index == screenIndex) {
                uiModel.currentScreen = screen
                touchDelegateRegistry.applyTouchDelegates(screen)
            }
        }
        refreshTabs()
    }

    private fun refreshTabs() {
        // A layout without a tab container skips the tabs entirely.
        val tabs = activity.findViewById<ViewGroup>(R.id.screen_tabs) ?: return
        tabs.removeAllViews()
        // A single screen needs no tabs.
        if (screenViews.size < 2) {
            return
        }
        // Tabs are recreated from scratch on each call. The selected tab is disabled, so tapping
        // the shown screen does nothing.
        screenViews.forEachIndexed { index, (screen, _) ->
            val tab = inflater.inflate(R.layout.screen_tab, tabs, false) as Button
            // A title from the model wins over the layout's default title string.
            tab.text = uiModel.getScreenTitle(screen) ?: resources.getString(screen.layout.titleStringId)
            tab.isSelected = index == screenIndex
            tab.isEnabled = index != screenIndex
            tab.setOnClickListener { selectScreenIndex(index) }
            tabs.addView(tab)
        }
    }

    private fun refreshVisibility() {
        // Nothing is changed until the model has a visibility evaluator.
        val visibility = uiModel.visibility ?: return
        for (controller in sectionControllers) {
            for (parameter in controller.parameterViews.keys) {
                // A row shows when all of these hold: the evaluator allows it; it is not
                // expert-only, or expert mode is on; and, for a button, its action is available.
                // For example, an expert-only parameter is GONE while expertMode is false.
                val visible = visibility.isParameterVisible(parameter) && (expertMode || !parameter.expertMode)
                        && (parameter !in buttons || parameter in availableActions)
                controller.setParameterVisibility(parameter, if (visible) View.VISIBLE else View.GONE)
            }
        }
        // Sections are then shown or hidden by the same evaluator and expert rule, independently
        // of their rows.
        for ((screen, _) in screenViews) {
            for ((index, section) in screen.sections.withIndex()) {
                val controller = sectionControllerOf(screen, index) ?: continue
                val visible = visibility.isSectionVisible(section) && (expertMode || !section.expertMode)
                controller.setSectionVisibility(if (visible) View.VISIBLE else View.GONE)
            }
        }
    }

    /**
     * Finds a section's controller by position: the section counts of the earlier screens are
     * added up, then the section index is added. With screens of 3 and 2 sections, section 1 of
     * the second screen is controller 3 + 1 = 4. Screens are matched by identity. An unknown
     * screen, or a position past the end of the list, gives null.
     */
    private fun sectionControllerOf(screen: Screen, sectionIndex: Int): SectionController? {
        var offset = 0
        for ((s, _) in screenViews) {
            if (s === screen) {
                return sectionControllers.getOrNull(offset + sectionIndex)
            }
            offset += s.sections.size
        }
        return null
    }

    private fun refreshHealth() {
        // Nothing is changed until the model has a label provider.
        val labels = uiModel.labelProvider ?: return
        for ((screen, _) in screenViews) {
            for ((index, section) in screen.sections.withIndex()) {
                val controller = sectionControllerOf(screen, index) ?: continue
                for (parameter in section.parameters) {
                    // Each parameter's health text is set before the section's own text is
                    // updated.
                    controller.setHealthStatus(parameter, labels.getParameterText(parameter))
                }
                controller.updateSectionHealth(labels.getSectionText(section))
            }
        }
    }

    /**
     * A parameter button shows only while its action is available for the two configurations.
     * Availability (which may ask the cloud) is evaluated once per refresh on the background
     * context; the rows' visibility is then set on the main thread.
     */
    private fun refreshButtons() {
        // Buttons and action-bearing value rows are checked together. When there are none, no
        // coroutine is started and availableActions keeps its old value.
        val parameters = buttons.keys + valueRows
        if (parameters.isEmpty()) {
            return
        }
        // Both configurations are read on the calling thread before the coroutine starts, so the
        // check uses the values of this refresh.
        val initialConfiguration = getInitialConfiguration()
        val configuration = getConfiguration()
        // The filter runs on the secondary context. The result is assigned, and visibility
        // reapplied, back on the primary context.
        GlobalScope.launch(coroutineContextProvider.primaryContext) {
            availableActions = withContext(coroutineContextProvider.secondaryContext) {
                parameters.filter { buttonActionResolver.getButtonActionHandler(it).isAvailable(activity, initialConfiguration, configuration) }.toSet()
            }
            refreshVisibility()
        }
    }

    override fun setExpertMode(isExpertMode: Boolean) {
        // Kept locally for refreshVisibility and also passed to the model; visibility is then
        // reapplied at once.
        expertMode = isExpertMode
        uiModel.setExpertMode(isExpertMode)
        refreshVisibility()
    }

    override fun updateButtonStates() {
        // Without a definition for the current state, the buttons keep their previous look.
        val definition = stateDefinitions[uiState] ?: return
        val backButton = activity.findViewById<Button>(R.id.button_backward)
        val forwardButton = activity.findViewById<Button>(R.id.button_forward)
        val bottomBar = activity.findViewById<View>(R.id.bottomBar)
        applyButton(backButton, definition.backButtonText, definition.backButtonAction, definition.backButtonVisibility, definition.backButtonEnabled)
        applyButton(forwardButton, definition.forwardButtonText, definition.forwardButtonAction, definition.forwardButtonVisibility, definition.forwardButtonEnabled)
        // The bottom bar is shown when at least one of the two buttons is visible, and hidden
        // otherwise. A button missing from the layout counts as not visible.
        bottomBar?.visibility = if (backButton?.visibility == View.VISIBLE || forwardButton?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    private fun applyButton(button: Button?, text: Int, action: (() -> Unit)?, visibility: (() -> Boolean)?, enabled: Boolean) {
        if (button == null) {
            return
        }
        // A button shows only if it has an action and a non-zero text resource, and its visibility
        // function either returns true or is absent. For example, a button with text and an action
        // whose visibility function returns false stays GONE.
        val visible = action != null && text != 0 && (visibility?.invoke() ?: true)
        button.visibility = if (visible) View.VISIBLE else View.GONE
        // Text, enabled state and click listener are set only on a visible button; a hidden button
        // keeps its old listener.
        if (visible) {
            button.setText(text)
            button.isEnabled = enabled
            // Being visible already implies that action is non-null.
            button.setOnClickListener { action!!.invoke() }
        }
    }

    override fun getParameterTitle(parameter: DisplayParameter): String = translate(parameter.displayTitle)

    override fun getUnitLabel(parameter: DisplayParameter): String = unitOf(parameter)

    override fun loadConfiguration(initialConfig: Configuration, currentConfig: Configuration?, uiProfile: UiProfile?) {
        // The model is updated before the views are rebuilt from its profile. loaded is set so
        // that isEditable and hasChanges can answer true.
        uiModel.update(initialConfig, currentConfig, uiProfile)
        loaded = true
        resetView()
    }

    override fun refreshModel() {
        refresh()
    }

    override fun getParameterText(uiParameter: DisplayParameter): String {
        val value = uiModel.getParameterValue(uiParameter)
        // Translated strings are resolved, other values use toString, and a null value gives an
        // empty string.
        return if (value is TranslatedString) translate(value) else value?.toString() ?: ""
    }

    override fun applyUiState(uiStateDefinition: DeviceStatus) {
        uiState = uiStateDefinition
        val definition = stateDefinitions[uiStateDefinition]
        // The header changes only for a registered state. The buttons are updated in any case, and
        // nothing changes on them when there is no definition.
        if (definition != null) {
            activity.findViewById<TextView>(R.id.text_header_1)?.text = definition.fullTitle()
        }
        updateButtonStates()
    }

    /**
     * True once a configuration is loaded and the original configuration holds data.
     */
    override fun isEditable(): Boolean = loaded && !uiModel.originalConfiguration.isEmpty

    override fun bindUi(binder: Binder) {
        // The model is bound first, then each editor under its parameter name, then the status
        // listener. The editors exist only after resetView has run.
        binder.bind(uiModel)
        for ((name, editor) in editors) {
            binder.bind(editor, name)
        }
        binder.bind(statusListener)
    }

    override fun isInEditMode(): Boolean = editMode

    override fun exitEditMode() {
        editMode = false
    }

    override fun selectConfigurationScreen() {
        selectScreenIndex(0)
    }

    override fun enterEditMode() {
        editMode = true
    }

    override fun selectScreenIndex(screenIndex: Int) {
        // An index outside the built screens is ignored, and the shown screen stays.
        if (screenIndex < 0 || screenIndex >= screenViews.size) {
            return
        }
        this.screenIndex = screenIndex
        showScreen()
    }

    override fun getScreenIndex(): Int = screenIndex

    override fun save() {
        // This only clears the focus of the focused view; it writes nothing itself.
        activity.currentFocus?.clearFocus()
    }

    override fun setConfiguration(configuration: Configuration, editedConfiguration: Configuration?) {
        // Follows the same path as loadConfiguration, so the views are rebuilt.
        loadConfiguration(configuration, editedConfiguration, null)
    }

    override fun setParameterValue(parameter: DisplayParameter, value: Any) {
        uiModel.setParameterValue(parameter, value)
    }

    override fun showNotification(msgId: Int) {
        notificationBar?.showText(msgId)
    }

    override fun hideNotification() {
        notificationBar?.hide()
    }

    override fun showReadOnlyHint() {
        // The read-only text is shown and then flashed. Without a notification bar, both calls are
        // skipped.
        notificationBar?.showText(R.string.notification_read_only_device)
        notificationBar?.flash()
    }

    override fun setUiProfile(displayParameter: UiProfile) {
        // Replacing the profile does not rebuild the views; that happens only in resetView.
        uiModel.uiProfile = displayParameter
    }

    override fun registerStateDefinition(state: DeviceStatus, stateDefinition: StateDefinition) {
        stateDefinitions[state] = stateDefinition
    }

    override fun setConfigurations(initialConfiguration: Configuration, configFilter: DevicePropertyFilter, filter: DevicePropertyFilter) {
        // Filters are applied to the model, and the views are refreshed, not rebuilt.
        uiModel.applyFilters(initialConfiguration, configFilter, filter)
        refresh()
    }

    /**
     * Returns the model itself as the filter.
     */
    override fun getFilter(): UiConfiguration = uiModel

    /**
     * Pending changes are the differences between the edited and the initial configuration.
     */
    override fun hasChanges(): Boolean = loaded && uiModel.isEditable

    override fun undoChanges() {
        // After the model is reset, the views are refreshed, not rebuilt.
        uiModel.reset()
        refresh()
    }

    /**
     * Tapping the "write required" status opens the first screen with a change.
     */
    override fun onStatusClicked() {
        // Picks the first screen with a parameter whose displayed value differs from its raw
        // value. If no value differs, the shown screen stays.
        val index = screenViews.indexOfFirst { (screen, _) ->
            screen.sections.any { section -> section.parameters.any { uiModel.getParameterValue(it) != uiModel.getRawParameterValue(it) } }
        }
        if (index >= 0) {
            selectScreenIndex(index)
        }
    }

    override fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * Titles and the backward and forward buttons of one state of a workflow screen. A button is
     * shown when it has a text and an action and its visibility function (if any) returns true.
     */
    class StateDefinition private constructor(
        private val resources: Resources,
        val titleRes: Int,
        val subtitleRes: Int,
        val title: String?,
        val subtitle: String?,
        val backButtonText: Int,
        val backButtonAction: (() -> Unit)?,
        val backButtonVisibility: (() -> Boolean)?,
        val forwardButtonText: Int,
        val forwardButtonAction: (() -> Unit)?,
        val forwardButtonVisibility: (() -> Boolean)?,
        val backButtonEnabled: Boolean,
        val forwardButtonEnabled: Boolean
    ) {

        /**
         * An explicit string wins over a resource id, and id 0 means none. With title "Setup" and
         * no subtitle the result is "Setup"; with subtitle "Step 2" as well it is "Setup: Step 2".
         */
        fun fullTitle(): String {
            val first = title ?: if (titleRes != 0) resources.getString(titleRes) else ""
            val second = subtitle ?: if (subtitleRes != 0) resources.getString(subtitleRes) else ""
            return if (second.isEmpty()) first else if (first.isEmpty()) second else "$first: $second"
        }

        class StateDefinitionBuilder(private val resources: Resources) {
            private var titleRes = 0
            private var subtitleRes = 0
            private var title: String? = null
            private var subtitle: String? = null
            private var backButtonText = 0
            private var backButtonAction: (() -> Unit)? = null
            private var backButtonVisibility: (() -> Boolean)? = null
            private var forwardButtonText = 0
            private var forwardButtonAction: (() -> Unit)? = null
            private var forwardButtonVisibility: (() -> Boolean)? = null
            /**
             * Buttons start enabled but hidden, since their text is 0 and their action is null.
             */
            private var backButtonEnabled = true
            private var forwardButtonEnabled = true

            fun withTitleResources(titleRes: Int, subtitleRes: Int): StateDefinitionBuilder {
                this.titleRes = titleRes
                this.subtitleRes = subtitleRes
                return this
            }

            fun withTitles(title: String?, subtitle: String?): StateDefinitionBuilder {
                this.title = title
                this.subtitle = subtitle
                return this
            }

            /**
             * Text and action are set together, because applyButton needs both to show the button.
             */
            fun withBackButton(text: Int, action: () -> Unit): StateDefinitionBuilder {
                backButtonText = text
                backButtonAction = action
                return this
            }

            fun withForwardButton(text: Int, action: () -> Unit): StateDefinitionBuilder {
                forwardButtonText = text
                forwardButtonAction = action
                return this
            }

            /**
             * The function is called on every updateButtonStates, so it can follow changing state.
             */
            fun withBackButtonVisibility(visibility: () -> Boolean): StateDefinitionBuilder {
                backButtonVisibility = visibility
                return this
            }

            fun withForwardButtonVisibility(visibility: () -> Boolean): StateDefinitionBuilder {
                forwardButtonVisibility = visibility
                return this
            }

            /**
             * Takes effect only while the button is visible.
             */
            fun setBackButtonEnabled(enabled: Boolean): StateDefinitionBuilder {
                backButtonEnabled = enabled
                return this
            }

            fun setForwardButtonEnabled(enabled: Boolean): StateDefinitionBuilder {
                forwardButtonEnabled = enabled
                return this
            }

            /**
             * Each call builds a new StateDefinition from the builder's current values.
             */
            fun build(): StateDefinition = StateDefinition(resources, titleRes, subtitleRes, title, subtitle,
                backButtonText, backButtonAction, backButtonVisibility,
                forwardButtonText, forwardButtonAction, forwardButtonVisibility, backButtonEnabled, forwardButtonEnabled)
        }
    }
}
