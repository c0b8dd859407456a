/*
 * Lets the user type or paste release codes, validate them, and keep a sorted list of stored codes
 * that can be added and deleted. Each edit goes through the text watcher, which disables the add
 * button, shows the progress bar and reschedules one shared runnable on the main handler. When
 * that runnable finally runs, it parses the text into a FirmwareLicense and enables adding only
 * for state OK. Adding and deleting both write to the preferences and then reload and re-sort the
 * list, as onResume does.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.e.FirmwareLicense
import com.google.common.collect.ComparisonChain
import com.google.common.collect.Ordering
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.util.Collections
import javax.inject.Inject

class ReleaseCodeSettingsActivity : AppCompatActivity(), ReleaseCodeAdapter.OnDeleteListener {
    @Inject
    lateinit var listAdapter: ReleaseCodeAdapter

    @Inject
    lateinit var preferences: ApplicationPreferences

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    @get:Keep
    lateinit var clipboardManager: ClipboardManager

    private lateinit var releaseCodeListView: ListView
    private lateinit var releaseCodeEditText: EditText
    private lateinit var inputStateText: TextView
    private lateinit var inputStateProgressBar: ProgressBar
    private lateinit var addButton: Button

    /**
     * Bound to the main looper so the delayed validation touches the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, because removeCallbacks in the watcher cancels a pending validation by
     * this same object.
     */
    private val updateStateRunnable = Runnable {
        updateInputState()
    }
    private val textWatcher: ReleaseCodeTextWatcher = ReleaseCodeTextWatcher()

    private fun hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(releaseCodeEditText.windowToken, 0)
    }

    /**
     * Sorts the list returned by the preferences in place with releaseCodeOrdering before handing
     * it to the adapter.
     */
    private fun refreshReleaseCodeList() {
        val releaseCodes = preferences.getReleaseCodes()
        Collections.sort(releaseCodes, releaseCodeOrdering)
        listAdapter.setItems(releaseCodes)
    }

    private fun updateInputState() {
        val text = releaseCodeEditText.text.toString()
        val releaseCode = FirmwareLicense(text)
        // An empty field shows a blank message instead of the state text, while the add button
        // still follows the parsed state.
        val description = if (text.isEmpty()) "" else getString(releaseCode.state.code)

        inputStateText.text = description
        inputStateText.visibility = View.VISIBLE
        inputStateProgressBar.visibility = View.INVISIBLE
        addButton.isEnabled = releaseCode.state == FirmwareLicense.LicenseState.OK
    }

    /**
     * Stores the field's text without validating it again, so it depends on the button having been
     * enabled by updateInputState. Clearing the field afterwards fires the watcher, which disables
     * the button again.
     */
    fun onAddButtonClick(view: View) {
        val text = releaseCodeEditText.text.toString()
        val releaseCode = FirmwareLicense(text)
        preferences.addReleaseCode(releaseCode)
        refreshReleaseCodeList()
        releaseCodeEditText.setText("")
        releaseCodeEditText.clearFocus()
        hideSoftInput()
    }

    fun onClearButtonClick(view: View) {
        // Goes through the text watcher, so the button is disabled and a new validation is
        // scheduled.
        releaseCodeEditText.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any injected field is read; listAdapter is used a few lines below and a
        // lateinit field would throw if unset.
        AndroidInjection.inject(this)

        setContentView(R.layout.activity_release_codes)

        releaseCodeListView = findViewById(R.id.releaseCodeList)!!
        releaseCodeEditText = findViewById(R.id.releaseCodeEditText)!!
        inputStateText = findViewById(R.id.inputStateText)!!
        inputStateProgressBar = findViewById(R.id.inputStateProgressBar)!!
        addButton = findViewById(R.id.addButton)!!

        releaseCodeListView.adapter = listAdapter
        listAdapter.setOnDeleteListener(this)

        releaseCodeEditText.addTextChangedListener(textWatcher)
    }

    fun onPasteButtonClick(view: View) {
        val clip =
            if (clipboardManager.hasPrimaryClip())
                clipboardManager.primaryClip
            else
                null
        if (clip != null && clip.itemCount > 0) {
            // Only the first clip item is used, coerced to text; setting it fires the watcher like
            // typing does.
            val pasteData = clip.getItemAt(0).coerceToText(this)
            releaseCodeEditText.setText(pasteData)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list matches the stored codes whenever the screen comes
        // back.
        refreshReleaseCodeList()
    }

    override fun onDelete(releaseCode: FirmwareLicense) {
        preferences.removeReleaseCode(releaseCode)
        refreshReleaseCodeList()
    }

    internal inner class ReleaseCodeTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Cancelling first restarts the wait on every change, so a burst of keystrokes yields
            // a single validation.
            handler.removeCallbacks(updateStateRunnable)
            addButton.isEnabled = false
            inputStateText.visibility = View.INVISIBLE
            inputStateProgressBar.visibility = View.VISIBLE
            // validate only once typing has paused for a second
            handler.postDelayed(updateStateRunnable, 1000)
        }

        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
    }

    companion object {
        private val releaseCodeOrdering = object : Ordering<FirmwareLicense>() {

            override fun compare(left: FirmwareLicense?, right: FirmwareLicense?): Int {
                // Nulls sort first; otherwise codes compare by module, then company, then
                // expiryDate in natural order, so two codes with equal module and company are
                // ordered by their expiry dates.
                return if (left == null && right == null) 0 else if (left == null) -1 else if (right == null) 1 else ComparisonChain.start()
                    .compare(left.module, right.module)
                    .compare(left.company, right.company)
                    .compare(left.expiryDate, right.expiryDate)
                    .result()
            }
        }
    }
}
