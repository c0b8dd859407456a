/*
 * Presents a cloud sign-in screen: an email and password form whose sign-in button either starts a
 * login or shows a no-network toast, switched by network events from the injected bus. Submitting
 * the form runs a LoginTask off the UI thread. The task asks the factory's connector to log in and
 * reduces the outcome to a LoginResult. onPostExecute then restores the form and either reports
 * success through the injected CloudLoginView, shows a toast, or sets an error on the password
 * field. The bus registration made in onCreate is undone in onDestroy, and the loader callbacks
 * turn the device profile's email rows into autocomplete suggestions.
 */
package ch.evvarix.nfcapp.ui.activities.cloud

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import ch.evvarix.nfcapp.cloud.CloudClientApiConnector
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler
import ch.evvarix.nfcapp.cloud.impl.CloudHttpException

import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import dagger.android.AndroidInjection

import de.trox.flowcheck.R

import javax.inject.Inject

class CloudLoginActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    companion object Launcher {
        /**
         * title and subtitle are string resource ids; a null value leaves the extra out, so
         * onCreate falls back to R.string.login or loginHandler.progressState.
         */
        fun createIntent(context: Activity, title: Int?, subtitle: Int?): Intent {
            return Intent(context, CloudLoginActivity::class.java).apply {
                if (title != null) putExtra("title", title)
                if (subtitle != null) putExtra("subtitle", subtitle)
            }
        }
    }

    @Inject lateinit var cloudConnectorFactory: CloudConnectorFactory
    @Inject lateinit var networkStateListener: NetworkStateProvider
    @Inject lateinit var loginHandler: CloudLoginView
    @Inject lateinit var eventBus: Bus
    @Inject lateinit var backgroundUserSyncScheduler: BackgroundUserSyncScheduler

    // UI references.
    private lateinit var emailView: AutoCompleteTextView
    private lateinit var passwordView: EditText
    private lateinit var progressView: View
    private lateinit var loginFormView: View
    private lateinit var emailSignInButton: Button

    /**
     * Keep track of the login task so that only one login attempt runs at a time.
     */
    private var loginTask: LoginTask? = null

    /**
     * Enum representing the outcomes of a login attempt.
     */
    enum class LoginResult { OK, NOT_OK, CLOUD_NOT_AVAILABLE }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before anything else because the lateinit fields read below, such as
        // loginHandler and networkStateListener, would throw if accessed before they are set.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cloud_login)

        findViewById<TextView>(R.id.header_title)!!.setText(intent.getIntExtra("title", R.string.login))
        findViewById<TextView>(R.id.header_subtitle)!!.setText(intent.getIntExtra("subtitle", loginHandler.progressState))

        // set up the login form.
        emailView = findViewById<AutoCompleteTextView>(R.id.email)!!
        passwordView = findViewById<EditText>(R.id.password)!!
        // The enter key on a hardware keyboard arrives as IME_NULL, so it also submits; returning
        // false for other actions leaves them to the default handling.
        passwordView.setOnEditorActionListener { _, id, _ ->
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }

        emailSignInButton = findViewById<Button>(R.id.email_sign_in_button)!!
        // This sets only the starting state; later connectivity changes arrive through onEvent.
        updateSignInButton(networkStateListener.isNetworkAvailable())

        loginFormView = findViewById<View>(R.id.login_form)!!
        progressView = findViewById<View>(R.id.login_progress)!!

        loginHandler.showLoginError(this)
        // Registration comes last, so onEvent cannot fire before emailSignInButton has been
        // assigned.
        eventBus.register(this)
    }

    /**
     * Sets the content view and the toolbar of this screen.
     */
    override fun setContentView(layoutResID: Int) {
        // The toolbar is wired here rather than in onCreate, so it happens for any layout set on
        // this activity; the layout must contain app_bar and back_button, or the !! calls throw.
        super.setContentView(layoutResID)

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        // The title is hidden because the header_title view in the layout shows it instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<View>(R.id.back_button)!!.setOnClickListener { onBackPressed() }
    }

    /**
     * Returning false means no options menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = false

    override fun onDestroy() {
        // Mirrors the eventBus.register call in onCreate.
        eventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * Otto calls this for each posted NetworkAvailableEvent, replacing the button's click
     * listener.
     */
    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        updateSignInButton(networkAvailableEvent.isConnected)
    }

    /**
     * super is not called, so back handling rests entirely with loginHandler.hideLoginForm.
     */
    override fun onBackPressed() {
        loginHandler.hideLoginForm(this)
    }

    /**
     * Only the listener changes and the button stays enabled, so an offline tap shows a toast
     * instead of doing nothing.
     */
    private fun updateSignInButton(isConnected: Boolean) {
        if (isConnected) {
            emailSignInButton.setOnClickListener { attemptLogin() }
        } else {
            emailSignInButton.setOnClickListener { showNoNetworkToast() }
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle): Loader<Cursor> {
        return CursorLoader(this,
            // Retrieve data rows for the device user's 'profile' contact.
            Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), EMAIL_PROJECTION,

            // Select only email addresses.
            ContactsContract.Contacts.Data.MIMETYPE +
                " = ?", arrayOf(ContactsContract.CommonDataKinds.Email
            .CONTENT_ITEM_TYPE),

            // Show primary email addresses first.
            ContactsContract.Contacts.Data.IS_PRIMARY + " DESC")
    }

    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor) {
        val emails = ArrayList<String>()
        // Column ADDRESS is index 0, the first entry of EMAIL_PROJECTION. For an empty cursor,
        // moveToFirst leaves isAfterLast true, so the loop is skipped and the adapter gets an
        // empty list.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            emails.add(cursor.getString(ProfileQuery.ADDRESS))
            cursor.moveToNext()
        }

        populateEmailSuggestions(emails)
    }

    override fun onLoaderReset(cursorLoader: Loader<Cursor>) { }

    private fun populateEmailSuggestions(emailAddressCollection: List<String>) {
        val adapter = ArrayAdapter(this,
            android.R.layout.simple_dropdown_item_1line, emailAddressCollection)
        emailView.setAdapter(adapter)
    }

    fun startUserSync() {
        backgroundUserSyncScheduler.scheduleIfNotLocal()
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If the email is missing, the error is presented and no actual
     * login attempt is made.
     */
    private fun attemptLogin() {
        // This prevents a second concurrent attempt; the field is cleared again in onPostExecute
        // and onCancelled.
        if (loginTask != null) return

        // Reset errors.
        emailView.error = null
        passwordView.error = null

        // Store values at the time of the login attempt.
        val email = emailView.text.toString()
        val password = passwordView.text.toString()

        // Only the email is validated here, so an empty password is still sent to the connector.
        if (TextUtils.isEmpty(email)) {
            emailView.error = getString(R.string.error_field_required)
            emailView.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to check if we can login.
            showProgress(true)
            loginTask = LoginTask(email, password)
            // Passing a single null fills the vararg; doInBackground ignores its params.
            loginTask!!.execute(null as Void?)
        }
    }

    /**
     * Shows the progress UI and hides the login form, or the other way round.
     */
    private fun showProgress(show: Boolean) {
        // Each view gets its final visibility immediately, then fades to the matching alpha, and
        // the end listener sets the visibility again once the fade finishes.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        loginFormView.visibility = if (show) View.GONE else View.VISIBLE
        loginFormView.animate().setDuration(shortAnimTime).alpha(
                (if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        loginFormView.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

        progressView.visibility = if (show) View.VISIBLE else View.GONE
        progressView.animate().setDuration(shortAnimTime).alpha(
            (if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressView.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }

    private fun showCloudNotAvailableToast() {
        Toast.makeText(this, R.string.error_cloud_not_available_title, Toast.LENGTH_LONG).show()
    }

    private fun showNoNetworkToast() {
        Toast.makeText(this, R.string.error_no_network_title, Toast.LENGTH_LONG).show()
    }

    fun onLoginSucceeded() {
        // RESULT_OK lets a caller that started this screen for a result see the success.
        setResult(RESULT_OK)
        loginHandler.showLoginForm(this)
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoginTask(private val email: String, private val password: String) : AsyncTask<Void, Void, LoginResult>() {

        /**
         * The connector is fetched when attemptLogin builds the task, on the UI thread, and may be
         * null.
         */
        private val cloudClient: CloudClientApiConnector? = cloudConnectorFactory.getConnector()

        override fun doInBackground(vararg params: Void?): LoginResult {
            // When offline, no login call is made and the outcome depends only on whether the
            // connector already holds a session.
            if (networkStateListener.isNetworkAvailable()) {
                try {
                    cloudClient?.login(email, password)
                } catch (e: CloudHttpException) {
                    // This catch precedes the CloudException one, so a CloudHttpException maps to
                    // CLOUD_NOT_AVAILABLE even if it is also a CloudException.
                    return LoginResult.CLOUD_NOT_AVAILABLE
                } catch (e: CloudException) {
                    return LoginResult.NOT_OK
                }
            }
            // For example, a null connector or a login that returned without setting a session
            // gives NOT_OK, while an offline device with an existing session gives OK.
            return if (cloudClient?.session != null) LoginResult.OK else LoginResult.NOT_OK
        }

        override fun onPostExecute(result: LoginResult?) {
            // The task reference is cleared first so that the next attemptLogin is not blocked.
            loginTask = null
            showProgress(false)

            when (result) {
                CloudLoginActivity.LoginResult.OK -> onLoginSucceeded()
                CloudLoginActivity.LoginResult.CLOUD_NOT_AVAILABLE -> showCloudNotAvailableToast()
                else -> { // incl. CloudLoginActivity.LoginResult.NOT_OK
                    // NOT_OK does not record why it failed, so network availability is checked
                    // again at this point to choose between the wrong-password and no-network
                    // messages.
                    if (networkStateListener.isNetworkAvailable()) {
                        passwordView.error = getString(R.string.error_incorrect_password)
                    } else {
                        passwordView.error = getString(R.string.error_no_network_title)
                    }
                    passwordView.requestFocus()
                }
            }
        }

        /**
         * A cancelled task must release the loginTask guard and restore the form, or every later
         * attempt would return early.
         */
        override fun onCancelled() {
            loginTask = null
            showProgress(false)
        }
    }

    private object ProfileQuery {
        /**
         * Index of the email address column in EMAIL_PROJECTION, read in onLoadFinished.
         */
        const val ADDRESS = 0
    }

    /**
     * IS_PRIMARY is the column onCreateLoader sorts on descending, so primary addresses come
     * first.
     */
    private val EMAIL_PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.Email.ADDRESS,

        // Determines if the email address is primary or not.
        ContactsContract.Contacts.Data.IS_PRIMARY)
}
