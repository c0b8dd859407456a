/*
 * Controls the views of one section of a profile screen: a title row with a health icon, and a
 * parameter area that can be expanded. Builder collects the parameter views keyed by
 * DisplayParameter. build() creates the controller and adds those views to the parameter layout in
 * insertion order. Expansion is set up after that, because collapsing hides that layout. Expansion
 * is saved in shared preferences under a key made from the profile name and the English title, so
 * only titled sections remember it, and a saved value overrides the section's default.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import ch.evvarix.nfcapp.e.Severity
import ch.evvarix.nfcapp.e.SeverityColors
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.ergon.android.util.AppLog

import com.google.common.base.Preconditions

import de.trox.flowcheck.R

/**
 * controller getting assigned view objects, which have been created for a specific section, making
 * it possible to access them, e.g., changing state.
 */
class SectionController private constructor(private val uiProfile: UiProfile, private val section: Section, private val sectionLayout: ViewGroup,
                                    private val scrollView: ScrollView, val parameterViews: Map<DisplayParameter, View>,
                                    private val context: Context) : View.OnClickListener {

    /**
     * Set to null when the section has no title and cannot expand; updateSectionHealth then skips
     * the health icon.
     */
    private var titleLayout: View? = null

    private val titleText: TextView
    private val healthIcon: ImageView
    private val parameterLayout: ViewGroup
    /**
     * Stays null when expansion is disabled; onClick only switches between COLLAPSED and EXPANDED,
     * so any other value is left as it is.
     */
    private var expansionState: Section.Expansion? = null
    private val preferences: SharedPreferences
    private val handler: Handler

    init {
        this.titleText = sectionLayout.findViewById(R.id.section_title_text)!!
        this.healthIcon = sectionLayout.findViewById(R.id.section_health_icon)!!
        this.parameterLayout = sectionLayout.findViewById(R.id.section_parameter_layout)!!
        // All sections share this one preferences file; their entries differ only by key.
        this.preferences = sectionLayout.context.getSharedPreferences("SECTION_EXPANSION_STATE", Context.MODE_PRIVATE)
        // Main-looper handler used to defer scrolling until the visibility change has been laid
        // out.
        this.handler = Handler(Looper.getMainLooper())

        if (hasTitle()) {
            titleText.text = section.title!!.getTranslation(scrollView.resources)
        } else {
            titleText.visibility = View.GONE
        }
        titleLayout = sectionLayout.findViewById(R.id.section_title_layout)

        // a section without title that can't be expanded shows no title layout
        if (!hasTitle() && !section.expansion.isEnabled) {
            titleLayout!!.visibility = View.GONE
            titleLayout = null
        }
    }

    private fun addToParameterLayout(view: View) {
        parameterLayout.addView(view)
    }

    private fun findHealthIcon(parameter: DisplayParameter): ImageView? {
        val parameterView = parameterViews[parameter]
        return parameterView?.findViewById(R.id.health_icon_image)
    }

    /**
     *
     * @param parameter the parameter whether its severity is about to be changed or not.
     * @param value new severity value; can be null
     */
    fun setHealthStatus(parameter: DisplayParameter, value: Severity?) {
        val healthIcon = findHealthIcon(parameter)
        applyHealthIcon(healthIcon, value)
    }

    /**
     * sets the visibility constants on the parameter view.
     *
     *
     * @param parameter the parameter corresponding to the view whose visibility shall be changed.
     * @param visibility the new visibility constant. See [View.setVisibility]
     */
    fun setParameterVisibility(parameter: DisplayParameter, visibility: Int) {
        val parameterView = parameterViews[parameter]
        // setVisibility returns Unit, which is never null, so the logging lambda runs only when no
        // view is mapped to the parameter.
        parameterView?.setVisibility(visibility) ?: {
            LOG.warn("Cannot set visibility of parameter (missing view) %s", parameter)
        }()
    }

    /**
     * A saved value wins; with nothing saved, or for an untitled section, the section's default
     * expansion is used.
     */
    private fun resolveExpansion(): Section.Expansion {
        var result = loadSavedExpansion()
        if (null == result) {
            result = section.expansion
        }
        return result
    }

    /**
     * Toggles the state, redraws with scrolling allowed, then saves the new state.
     */
    override fun onClick(view: View) {
        if (expansionState == Section.Expansion.COLLAPSED) {
            expansionState = Section.Expansion.EXPANDED
        } else if (expansionState == Section.Expansion.EXPANDED) {
            expansionState = Section.Expansion.COLLAPSED
        }
        updateExpansionView(true)
        saveExpansion()
    }

    private fun buildPreferenceKey(): String {
        // Profile "Pump" with English title "Inlet" gives "Pump: Inlet", so two sections in one
        // profile with the same English title share a saved state; the !! requires a title, and
        // both callers check hasTitle first.
        return String.format("%s: %s", uiProfile.name, section.title!!.en)
    }

    private fun loadSavedExpansion(): Section.Expansion? {
        return try {
            // A missing key returns "", and valueOf("") throws IllegalArgumentException, as does
            // any stored name that is not a constant; both yield null.
            if (hasTitle()) Section.Expansion.valueOf(preferences.getString(buildPreferenceKey(), "")!!) else null
        } catch (e: IllegalArgumentException) {
            null
        }

    }

    /**
     * Sections without expansion lose the arrow drawable and get no click listener; an EXPANDED
     * start keeps the drawable and visibility from the layout.
     */
    private fun initExpansionState() {
        if (!section.expansion.isEnabled) {
            // remove drawable if expansion is not enabled
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        if (!section.expansion.isEnabled) {
            return
        }

        titleText.setOnClickListener(this)

        expansionState = resolveExpansion()
        if (expansionState == Section.Expansion.COLLAPSED) {
            updateExpansionView(false)
        }
    }

    /**
     * A null severity leaves the icon untouched rather than hiding it; otherwise the icon is set,
     * tinted by SeverityColors and made visible. A null icon is tolerated.
     */
    private fun applyHealthIcon(healthIcon: ImageView?, severity: Severity?): ImageView? {
        if (severity == null) {
            return healthIcon
        }

        healthIcon?.setImageResource(severity.iconRes)
        healthIcon?.setColorFilter(ContextCompat.getColor(context, SeverityColors.INSTANCE.colorOf(severity)))

        healthIcon?.setVisibility(View.VISIBLE)
        return healthIcon
    }

    private fun saveExpansion() {
        if (hasTitle()) {
            // expansionState is non-null here because onClick is only registered when expansion is
            // enabled, and that path has already resolved the state.
            preferences.edit().putString(buildPreferenceKey(), expansionState!!.name).apply()
        }
    }

    private fun updateExpansionView(scrollToVisible: Boolean) {
        val image: Int
        // Any state other than EXPANDED shows the collapsed arrow and hides the parameters.
        if (expansionState == Section.Expansion.EXPANDED) {
            image = R.drawable.ic_section_expanded
        } else {
            image = R.drawable.ic_section_collapsed
        }

        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0)
        parameterLayout.setVisibility(if (expansionState == Section.Expansion.EXPANDED) View.VISIBLE else View.GONE)
        if (scrollToVisible && expansionState == Section.Expansion.EXPANDED) {

            // scroll until at least minimumVisibleHeight of the parameter layout is visible
            handler.post {
                val out = Rect()
                scrollView.getHitRect(out)

                // In pixels. For example, if 150 px of the parameter layout are visible, the view
                // scrolls down by 250.
                val minimumVisibleHeight = 400

                // getLocalVisibleRect returns false when no part of the layout is on screen, which
                // counts as 0 visible height.
                val height = if (parameterLayout.getLocalVisibleRect(out)) out.height() else 0
                val missingHeight = minimumVisibleHeight - height

                // scroll the missing height
                if (missingHeight > 0) {
                    scrollView.scrollBy(0, missingHeight)
                }
            }
        }
    }

    private fun hasTitle(): Boolean {
        return section.title != null
    }

    fun updateSectionHealth(sectionHealth: Severity?) {
        if (titleLayout == null) {
            // There is no title to display the health
            return
        }

        applyHealthIcon(healthIcon, sectionHealth)

        val title = if (section.title != null) section.title!!.en else "<no-title>"
        LOG.debug(String.format("section '%s' healthStatus -> %s", title, sectionHealth))
    }

    class Builder(private val uiProfile: UiProfile, private val section: Section, private val sectionLayout: ViewGroup, private val scrollView: ScrollView, private val context: Context) {
        private val parameterViews: MutableMap<DisplayParameter, View>
        private val parameterViewList: MutableList<View>

        init {
            parameterViews = HashMap()
            parameterViewList = ArrayList()
        }

        private fun putParameterView(parameterView: View, displayParameter: DisplayParameter) {
            // put returns the previous view, so assigning a parameter twice throws
            // IllegalArgumentException; by then addParameterView has already appended the view to
            // the list.
            val result = parameterViews.put(displayParameter, parameterView)
            Preconditions.checkArgument(result == null,
                    "displayParameter '%s' has already been assigned to different view",
                    displayParameter.name)
        }

        fun addParameterView(parameterView: View, displayParameter: DisplayParameter) {
            parameterViewList.add(parameterView)
            putParameterView(parameterView, displayParameter)
        }

        fun build(): SectionController {
            val sectionController = SectionController(uiProfile, section, sectionLayout, scrollView, parameterViews, context)

            for (view in parameterViewList) {
                sectionController.addToParameterLayout(view)
            }
            sectionController.initExpansionState()
            return sectionController
        }
    }

    fun setSectionVisibility(newVisibility: Int) {
        // Returning early means the saved expansion is restored only when the visibility actually
        // changes.
        if (sectionLayout.getVisibility() == newVisibility) {
            // nothing to change
            return
        }
        sectionLayout.setVisibility(newVisibility)

        // When a hidden section becomes visible again, its saved expansion is restored without
        // scrolling.
        val preferredExpansion = loadSavedExpansion()
        if (newVisibility == View.VISIBLE && null != preferredExpansion && expansionState != preferredExpansion) {
            // layout has now gained visibility; reset expansion
            expansionState = preferredExpansion
            updateExpansionView(false)
        }
    }

    fun setIconMinWidth(minimumIconWidth: Int) {
        // Parameter views that have no iconLayout are skipped.
        parameterViews.values.map { parameterView -> parameterView.findViewById<View>(R.id.iconLayout) }
                .filter { null != it }
                .forEach { it!!.setMinimumWidth(minimumIconWidth) }
    }

    companion object {
        private val LOG = AppLog.TaggedLogger(SectionController::class.java)

        fun createBuilder(uiProfile: UiProfile, section: Section, sectionLayout: ViewGroup, scrollView: ScrollView, context: Context): Builder {
            return Builder(uiProfile, section, sectionLayout, scrollView, context)
        }
    }
}
