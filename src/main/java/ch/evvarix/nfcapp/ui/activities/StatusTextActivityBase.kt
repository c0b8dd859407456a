/*
 * Provides shared behaviour for an activity's status text view. It pulses the text colour between
 * the regular and highlight colours, attaches a stored click listener, and opens the support URL
 * or the settings screen. The animator is built lazily on the first startStatusTextAnimation call
 * and then reused, so it stays bound to the view found in that first activity.
 * setStatusClickListener has to run before addListener, because addListener passes on whichever
 * listener is stored at that moment.
 */
package ch.evvarix.nfcapp.ui.activities

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import ch.ergon.android.util.ui.AnimationInterpolator
import de.trox.flowcheck.R

open class StatusTextActivityBase {

    private var statusTextAnimator: ObjectAnimator? = null
    private var clickListener: View.OnClickListener? = null

    private fun initStatusTextAnimation(activity: Activity) {
        // Animates the view's textColor property; ArgbEvaluator blends each colour channel instead
        // of interpolating the raw ints.
        statusTextAnimator = ObjectAnimator.ofInt(getStatusView(activity), "textColor",
                getRegularTextColor(activity), getHighlightColor(activity)).apply {
            setEvaluator(ArgbEvaluator())
            interpolator = AnimationInterpolator()
            duration = TEXT_ANIMATION_DURATION.toLong()
            // With infinite repeats in reverse mode, the colour goes regular to highlight in 500
            // ms and back in 500 ms, so one full pulse takes 1000 ms.
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
    }

    protected fun addListener(statusView: TextView) {
        statusView.setOnClickListener(clickListener)
    }

    protected fun endStatusTextAnimation() {
        if (statusTextAnimator?.isStarted == true) {
            statusTextAnimator?.end()
        }
    }

    @ColorInt
    fun getHighlightColor(activity: Activity?): Int {
        // A null activity throws here because of the non-null assertion.
        return ContextCompat.getColor(activity!!, R.color.app_bar_highlight_color)
    }

    @ColorInt
    protected fun getRegularTextColor(activity: Activity?): Int {
        return ContextCompat.getColor(activity!!, R.color.app_bar_text_color)
    }

    protected fun getStatusView(activity: Activity): TextView {
        // Throws if the layout has no status_text view or if that view is not a TextView.
        return activity.findViewById<View>(R.id.status_text) as TextView
    }

    protected fun openSupportUrl(activity: Activity) {
        val supportUrl = activity.getString(R.string.contact_support_url)
        val validatedUrl = if (!supportUrl.startsWith("http://") && !supportUrl.startsWith("https://")) "http://$supportUrl" else supportUrl
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(validatedUrl))
        activity.startActivity(intent)
    }

    fun setStatusClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    protected open fun showSettings(activity: Activity) {
        val intent = Intent(activity, SettingsActivity::class.java)
        // Passes the runtime class name of the calling activity.
        intent.putExtra("callerActivity", activity.javaClass.name)
        activity.startActivity(intent)
    }

    protected fun startStatusTextAnimation(activity: Activity) {

        // Builds the animator the first time only; later calls reuse it.
        if (statusTextAnimator == null) {
            initStatusTextAnimation(activity)
        }

        statusTextAnimator!!.apply {
            // The start is skipped while it is running, so repeated calls do not restart the
            // pulse.
            if (!isStarted) {
                start()
            }
        }

    }

    companion object {
        private const val TEXT_ANIMATION_DURATION = 500
    }
}
