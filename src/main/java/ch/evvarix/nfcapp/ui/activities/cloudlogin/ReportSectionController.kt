/*
 * Builds, shows and hides UI sections inside a DeviceConfigActivity's scroll layout. Each section
 * is inflated on first use from its layout ID and cached in a map under that ID. Info, warning,
 * picture and device-claiming calls first go through setSectionVisible, then fill in views that
 * they find by ID across the whole activity. A handler loop restarts an animated picture until a
 * non-animated picture call removes it. Five thumbnail slots, found by generated resource names,
 * hold bitmaps and editable text, which getEditTexts reads back.
 */
package ch.evvarix.nfcapp.ui.activities.cloudlogin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable
import android.media.ThumbnailUtils
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity
import ch.ergon.android.util.ui.HorizontalScrollViewWithBaseline
import ch.ergon.android.util.ui.ViewUtils

import de.trox.flowcheck.R

/**
 * Views are looked up through the activity's findViewById, so a lookup returns the first match
 * anywhere in the window, not only within one section.
 */
class ReportSectionController(private var activity: DeviceConfigActivity, private val handler: Handler) {
    /**
     * Keys are layout resource IDs. The map is filled only through setSectionVisible, so each
     * layout is inflated at most once.
     */
    private val sectionViews = mutableMapOf<Int, ViewGroup>()
    private val insertIndex = 2 // child position in the scroll layout at which sections are inserted

    private var pictureAnimation: Animatable? = null

    // restarts the picture animation every 6 seconds
    private val animationRunnable = object : Runnable {
        override fun run() {
            pictureAnimation?.start()
            handler.postDelayed(this, 6000)
        }
    }

    /**
     * The view is inflated with attachToRoot false so it can be inserted at insertIndex. Every new
     * section goes to index 2, so a section created later sits above the ones created earlier.
     */
    private fun createSection(layoutId: Int): ViewGroup {
        val parent = activity.findViewById<View>(R.id.scrollViewLinearLayout) as LinearLayout
        val child = activity.layoutInflater.inflate(layoutId, parent, false) as ViewGroup
        parent.addView(child, insertIndex)

        return child
    }

    /**
     * Resolves IDs named thumbnail1 to thumbnail5 at runtime. An unknown name gives ID 0, and
     * findViewById then returns null.
     */
    private fun getThumbnailView(index: Int): ViewGroup? {
        val containerId = activity.resources.getIdentifier("thumbnail$index", "id", activity.packageName)
        return activity.findViewById(containerId)
    }

    /**
     * Subtracts the picture section's start and end margins from the display width. For example,
     * 1080 px with 16 + 16 margins gives 1048.
     */
    private fun getContentWidth(): Int {
        val linearLayout = activity.findViewById<View>(R.id.mid_picture_section_layout)!!

        val params = linearLayout.layoutParams as LinearLayout.LayoutParams
        val margins = params.marginStart + params.marginEnd

        val outMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(outMetrics)

        return outMetrics.widthPixels - margins
    }

    /**
     * A null textId keeps the text the message view already shows. A null colorId leaves the
     * drawable's own colours.
     */
    private fun showInfoMessage(visible: Boolean, textLabelId: Int, textId: Int?, drawableId: Int, colorId: Int?) {
        setSectionVisible(R.layout.information_message, visible)

        if (visible) {
            activity.findViewById<TextView?>(R.id.info_message_title)?.text = activity.getText(textLabelId)

            textId?.let {
                activity.findViewById<TextView?>(R.id.info_message_text)?.text = activity.getText(it)
            }

            val drawable = ContextCompat.getDrawable(activity, drawableId)
            if (colorId != null && drawable != null) {
                val color = ContextCompat.getColor(activity, colorId)
                // replaces the drawable's colour by the given one, keeping its alpha
                @Suppress("RedundantExplicitType")
                val colorMatrix: FloatArray = floatArrayOf(
                        0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                        0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                        0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                        0f, 0f, 0f, 1f, 0f
                )
                // Each output colour channel is a constant taken from the matrix. For red 200,
                // every pixel's red becomes 200 whatever its source value, while alpha passes
                // through from the fourth row.
                drawable.colorFilter = ColorMatrixColorFilter(colorMatrix)
            }
            activity.findViewById<ImageView?>(R.id.info_message_icon)?.setImageDrawable(drawable)
        }
    }

    /**
     * Returns an empty string until the claiming section has been created. After that it reads the
     * owner field even while the section is hidden.
     */
    fun getSpecifiedOwner() = if (sectionViews[R.layout.device_claiming_section] == null) {
        ""
    } else {
        (ViewUtils.findChildView(sectionViews[R.layout.device_claiming_section], R.id.specified_new_owner) as AutoCompleteTextView).text.toString()
    }

    /**
     * Only visible slots are read, in slot order. Each visible slot must contain an EditText
     * child, or the !! throws.
     */
    fun getEditTexts() = (1..MAX_THUMBNAILS_COUNT)
        .mapNotNull { getThumbnailView(it) }
        .filter { it.isVisible }
        .map { group ->
            (0 until group.childCount).mapNotNull { group.getChildAt(it) as? EditText }.firstOrNull()!!.text.toString()
        }

    private fun View?.setVisible(visible: Boolean) {
        this?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing when no view has focus.
     */
    fun hideKeyboard() {
        val activityView = activity.currentFocus
        if (activityView != null) {
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.hideSoftInputFromWindow(activityView.windowToken, 0)
        }
    }

    /**
     * Clears the image and the text in every slot but leaves slot visibility unchanged. Slots left
     * visible therefore still yield empty text in getEditTexts.
     */
    fun clearThumbnails() {
        (1..MAX_THUMBNAILS_COUNT).forEach {
            getThumbnailView(it)?.run {
                (0 until childCount).mapNotNull { child -> getChildAt(child) as? ImageView }.firstOrNull()?.setImageBitmap(null)
                (0 until childCount).mapNotNull { child -> getChildAt(child) as? EditText }.firstOrNull()?.setText(R.string.empty)
            }
        }
    }

    fun setAdditionalResult(text: String) {
        activity.findViewById<TextView?>(R.id.additional_result_text)?.run {
            visibility = View.VISIBLE
            this.text = text
        }
    }

    fun setBackwardEnabled(visible: Boolean) {
        // Throws if button_backward is missing, unlike the other setters, which skip a missing
        // view.
        activity.findViewById<View>(R.id.button_backward)!!.isEnabled = visible
    }

    fun setBottomBarVisible(visible: Boolean) {
        activity.findViewById<View?>(R.id.bottomBar)?.setVisible(visible)
    }

    fun setProfileScreenVisible(visible: Boolean) {
        activity.findViewById<View?>(R.id.uiProfileScreenFrameLayout)?.setVisible(visible)
    }

    fun setProgressMessage(textId: Int?) {
        activity.findViewById<TextView?>(R.id.progress_view_message)?.apply {
            // A null textId falls back to R.string.empty.
            setText(textId ?: R.string.empty)
        }
    }

    /**
     * Synchronized on the controller, so that two concurrent calls for the same layout cannot both
     * miss the map and inflate the section twice.
     */
    @Synchronized
    fun setSectionVisible(sectionId: Int, visible: Boolean) {
        val sectionView = sectionViews.getOrPut(sectionId) { createSection(sectionId) }
        sectionView.setVisible(visible)
    }

    /**
     * Slot index i (zero-based) is shown only when i is less than the list size. With three
     * bitmaps, slots 1–3 show and 4–5 hide, and bitmaps beyond the fifth are ignored. Each bitmap
     * is cropped to contentWidth by half of it; 1048 gives 1048×524.
     */
    fun setThumbnails(thumbnails: List<Bitmap>) {
        val contentWidth = getContentWidth()
        val width = contentWidth / 2

        (1..MAX_THUMBNAILS_COUNT).map { getThumbnailView(it) }.forEachIndexed { index, thumbnail ->
            thumbnail?.setVisible(index <= thumbnails.lastIndex)

            if (index <= thumbnails.lastIndex) {
                thumbnail?.apply {
                    (0 until childCount).mapNotNull { child -> getChildAt(child) as? ImageView }.firstOrNull()?.apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setImageBitmap(ThumbnailUtils.extractThumbnail(thumbnails[index], contentWidth, width))
                    }
                }
            }
        }
    }

    /**
     * Restyles the editorView inside the scroll view as a primary button. Each call sets a new
     * click listener, replacing the earlier one.
     */
    private fun bindConfirmButton(viewId: Int, textResId: Int, listener: () -> Unit) {
        activity.findViewById<HorizontalScrollViewWithBaseline?>(viewId)?.let {
            val confirmButton = (ViewUtils.findChildView(it, R.id.editorView) as TextView?)?.apply {
                setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_button_background))
                setTextColor(ContextCompat.getColor(activity, R.color.primary_button_text))
                setText(textResId)
            }
            confirmButton?.setOnClickListener { listener() }
        }
    }

    /**
     * Both confirm buttons are rebound every time the section is shown.
     */
    fun showDeviceClaimingSection(transferToMe: () -> Unit, transferToOther: () -> Unit, visible: Boolean) {
        setSectionVisible(R.layout.device_claiming_section, visible)
        if (visible) {
            bindConfirmButton(R.id.confirm_claim_to_logged_in_user, R.string.device_owner_management_confirm, transferToMe)
            bindConfirmButton(R.id.confirm_claim_to_other_user, R.string.device_owner_management_confirm, transferToOther)
        }
    }

    fun showErrorMessage(visible: Boolean, textId: Int?, drawableId: Int, colorId: Int?) {
        showInfoMessage(visible, R.string.mid_report_error_title, textId, drawableId, colorId)
    }

    fun showNoConnectionMessage(visible: Boolean, textId: Int?, drawableId: Int, colorId: Int?) {
        showInfoMessage(visible, R.string.mid_report_no_connection_title, textId, drawableId, colorId)
    }

    fun showPicture(visible: Boolean, resId: Int?, messageId: Int?, animated: Boolean) {
        showPictureSection(visible, resId, messageId?.let { activity.getString(it) }, animated)
    }

    /**
     * The image and message views are only ever made visible here. Hiding them relies on the
     * section's own visibility.
     */
    fun showPictureSection(visible: Boolean, resId: Int?, message: String?, animated: Boolean) {
        setSectionVisible(R.layout.picture_section, visible)

        @Suppress("LocalVariableName")
        val midImageView = if (visible && resId != null) activity.findViewById<ImageView?>(R.id.mid_image)?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        } else {
            null
        }

        if (visible && message != null) {
            activity.findViewById<TextView?>(R.id.image_message)?.apply {
                visibility = View.VISIBLE
                text = message
            }
        }

        // Removing pending callbacks before run leaves a single loop. run starts the animation at
        // once and posts the next start six seconds later.
        if (animated) {
            // This is null unless the image's drawable is an AnimatedVectorDrawable; the runnable
            // then keeps rescheduling without starting anything.
            pictureAnimation = midImageView?.drawable as? AnimatedVectorDrawable
            handler.removeCallbacks(animationRunnable)
            animationRunnable.run()
        } else {
            handler.removeCallbacks(animationRunnable)
        }
    }

    /**
     * A null messageId keeps the warning text already shown.
     */
    fun showWarning(visible: Boolean, messageId: Int?) {
        setSectionVisible(R.layout.warning_view, visible)
        if (visible) {
            messageId?.let { activity.findViewById<TextView?>(R.id.warning_text)?.text = activity.getText(it) }
        }
    }

    /**
     * Acts only while the information message section exists and is visible. Otherwise the
     * backward button keeps its state.
     */
    fun updateBackwardButton(visible: Boolean) {
        if (sectionViews[R.layout.information_message]?.isVisible == true) {
            setBackwardEnabled(visible)
        }
    }

    companion object {
        /**
         * Sets the number of thumbnail slots, which bounds the thumbnail1…thumbnail5 name lookups.
         */
        private const val MAX_THUMBNAILS_COUNT = 5
    }
}
