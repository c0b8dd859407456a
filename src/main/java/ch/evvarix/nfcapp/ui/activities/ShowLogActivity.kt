/*
 * Shows the end of the newest log file for one category, read from a user-chosen storage folder
 * through SafTools and rendered as HTML in a WebView. The menu can share that file, all log files,
 * or the profile files. The companion launch method passes the category name as an intent extra.
 * onCreate reads that extra and sets up the WebView, and onResume and onNewIntent call
 * loadLogIntoView, which finishes the activity when no file is found. loadLogIntoView sets
 * currentLogFileName, which sharing reads. Copies made in the cache directory for sharing are
 * deleted in onDestroy.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.FileSharingUtil.shareTextWithFile
import ch.ergon.android.util.FileSharingUtil.zipFiles
import ch.ergon.android.util.LogCategory
import ch.ergon.android.util.logback.LogPathPropertyDefiner
import ch.ergon.android.util.saf.SafTools
import dagger.android.AndroidInjection
import de.trox.flowcheck.BuildConfig
import de.trox.flowcheck.R
import java.io.File
import javax.inject.Inject

class ShowLogActivity : BaseActionBarActivity() {
	companion object {
		/**
		 * shareAllProfiles uses this set through hasExcludedExtension. The test is a substring
		 * match, so an entry anywhere in a name counts.
		 */
		private val excludedExtensions = setOf(".xml", ".yaml", ".jpg", ".png")
		/**
		 * The replacement keeps only group 3 (the HH:mm:ss time) and group 9 (the level word). It
		 * drops the date, milliseconds, zone offset and bracketed tag. `.` does not match a
		 * newline, so the greedy (.*) stays within one line.
		 */
		private val errorLogPattern = Regex("(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( ERROR)( PE)?")
		private val warnLogPattern = Regex("(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( WARN)(  PE)?")
		private val logger = AppLog.TaggedLogger(ShowLogActivity::class.java)

		/**
		 * Opens nothing unless the user enabled showing the log on errors.
		 */
		fun openErrorLog(context: Context, prefs: ApplicationPreferences) {
			if (prefs.isShowLogOnErrorsEnabled()) {
				launch(context, LogCategory.ERROR)
			}
		}

		fun openProfileErrorLog(context: Context, prefs: ApplicationPreferences) {
			if (prefs.isShowLogOnErrorsEnabled()) {
				launch(context, LogCategory.PROFILE_ERROR)
			}
		}

		/**
		 * NEW_TASK lets a non-activity context start this screen. With SINGLE_TOP and
		 * REORDER_TO_FRONT, an existing instance is brought forward and receives onNewIntent
		 * instead of a new onCreate. The extra carries the enum name, which is parsed back with
		 * valueOf.
		 */
		fun launch(context: Context, type: LogCategory) {
			val intent = Intent(context, ShowLogActivity::class.java).apply {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				putExtra("logFileType", type.name)
			}
			context.startActivity(intent)
		}
	}

	@Inject
	lateinit var safTools: SafTools

	@Inject
	lateinit var prefs: ApplicationPreferences

	private lateinit var webView: WebView
	/**
	 * Used until onCreate or onNewIntent parses the intent extra.
	 */
	private var logFileType = LogCategory.ERROR
	/**
	 * Each loadLogIntoView call overwrites this. It is null when no file matches, and then
	 * shareCurrentLog does nothing.
	 */
	private var currentLogFileName: String? = null
	/**
	 * Names of cache copies made by shareCurrentLog; onDestroy deletes cache files with these
	 * names.
	 */
	private val sharedFileNames = mutableListOf<String>()

	private val appFlavour: String
		get() = "Zone Ease"

	/**
	 * Log names must contain this substring to be listed, shown or shared.
	 */
	private val filePrefix: String
		get() = when {
			BuildConfig.FLAVOR == "evvarixAssistant" -> "Evvarix_Assistant_"
			else -> "ZoneEase_"
		}

	/**
	 * This subpath is resolved against the tree URI of the profile folder.
	 */
	private val logPath: String
		get() = LogPathPropertyDefiner().propertyValue

	private val deviceInfo: String
		get() {
			// This text becomes the share body. The %n adds the platform line separator.
			return "%s, %s, %s, %s, %s %n".format(appFlavour, "5.2.1-0-g4d365e001", Build.BRAND, Build.MODEL, System.getProperty("os.version")
			)
		}

	// Only the last part of the log file is shown, with errors and warnings highlighted.
	private fun readLogAsHtml(pathname: String): String {
		// Needs a configured profile folder; otherwise the !! throws, and loadLogIntoView catches
		// the exception.
		val folder = logFolderFile!!
		val maxFileSize = 10_000L
		// The skip below keeps only the last maxFileSize bytes. For example, a 25,000-byte file
		// skips 15,000 and reads 10,000.
		val size = safTools.resolvePath(folder, pathname).length()
		var content: String
		val buffer = ByteArray(100)
		val uri = logFolderUri!!
		val stream = safTools.openInputStream(uri, pathname)

		var result = byteArrayOf()
		stream.use {
			if (size > maxFileSize) {
				stream.skip(size - maxFileSize)
			}
			while (true) {
				// Reads in 100-byte chunks until read returns -1, appending only the count bytes
				// actually read.
				val count = stream.read(buffer, 0, buffer.size)
				if (count == -1) {
					break
				}
				result += buffer.copyOfRange(0, count)
			}
		}

		// Bytes are decoded with the default charset. The text is HTML-encoded before any markup
		// is added, so log text cannot inject tags. Brackets and digits are unchanged by the
		// encoding, so the patterns still match. When the file was cut, the leading "..." marks a
		// possibly partial first line.
		content = String.format("%s", TextUtils.htmlEncode(String(result)))
		if (size > maxFileSize) {
			content = "... $content"
		}

		content = content.replace(errorLogPattern, "<br><b>$3 <font color=\\\"red\\\">$9</font></b>")
		content = content.replace(warnLogPattern, "<br><b>$3 <font color=\\\"orange\\\">$9</font></b>")
		// Stack-trace frames, causes and elided-frame lines each get their own indented line.
		// Other newlines stay as they are and render as spaces in HTML.
		content = content.replace("\n\tat ", "<br>&nbsp;&nbsp;&nbsp;at ")
		content = content.replace("\nCaused by: ", "<br>&nbsp;Caused by: ")
		content = content.replace("\n\t... ", "<br>&nbsp;&nbsp;&nbsp;... ")

		return String.format("<!DOCTYPE html>\n<html>\n<body>%s</body></html>", content)
	}

	private val logFolderUri: Uri?
		get() = prefs.profileFolderUri

	private val logFolderFile: DocumentFile?
		get() = logFolderUri?.let { safTools.fromTreeUri(it) }

	/**
	 * Returns the newest name that is a .log file, carries the flavour prefix and matches the
	 * category; the date in the names makes the newest the greatest. Returns null when no folder is
	 * set or when listing fails.
	 */
	private fun findLatestLogFile(type: LogCategory): String? {
		// No folder means no file, without scanning.
		val folder = logFolderFile ?: return null

		return try {
			safTools.listFilenamesArray(folder, logPath)
			.asSequence()
			.filter { filename -> filename.endsWith(".log") && filename.contains(filePrefix) }
			.filter { filename -> filename.contains(type.label) }
			.maxOrNull()
		} catch (e: Exception) {
			logger.errorWithException(e, "failure scanning directory for external profiles")
			null
		}
	}

	/**
	 * Substring test, so a name like "a.png.log" also counts.
	 */
	private fun String.hasExcludedExtension(): Boolean = excludedExtensions.any { contains(it) }

	/**
	 * Returns true only when a matching file was found and handed to the WebView. Any exception is
	 * logged and reported as false, and the callers then finish the activity.
	 */
	private fun loadLogIntoView(): Boolean {
		var foundLogFile = false
		try {
			currentLogFileName = findLatestLogFile(logFileType)
			currentLogFileName?.let {
				val html: String = readLogAsHtml(logPath + "/" + it)
				// Base64 encoding keeps loadData from treating '#' or '%' in the log text as URL
				// syntax.
				webView.loadData(Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING), "text/html", "base64")
				foundLogFile = true
			}
		} catch (e: Exception) {
			logger.errorWithException(e, "Error on loading log file content")
		}
		return foundLogFile
	}

	/**
	 * mutate() gives this icon its own drawable state, so the color filter does not tint other
	 * users of the same drawable.
	 */
	private fun tintOverflowIcon() {
		val toolbar = findViewById<Toolbar>(R.id.app_bar)!!
		val drawable = toolbar.overflowIcon
		drawable?.also {
			val wrappedDrawable = it.mutate()
			wrappedDrawable.setColorFilter(
					ContextCompat.getColor(applicationContext, R.color.menu_primary),
					PorterDuff.Mode.SRC_IN
			)
			toolbar.overflowIcon = wrappedDrawable
		}
	}

	private fun shareCurrentLog() {
		currentLogFileName?.let {
			try {
				// Any earlier copy with the same name is deleted first. The name is then recorded
				// so onDestroy removes the copy.
				val cacheFile = File(cacheDir, it).apply { delete() }
				val uri = logFolderUri!!
				safTools.openInputStream(uri, logPath + "/" + currentLogFileName)
						.copyTo(cacheFile.outputStream())
				sharedFileNames.add(it)
				val subject = "%s log".format(appFlavour)
				shareTextWithFile(this, cacheFile, subject, deviceInfo)
			} catch (e: Exception) {
				logger.errorWithException(e, "Error on sharing current logFile")
			}
		}
	}

	/**
	 * Zips every prefixed .log file regardless of category, or shows a dialog when there are none.
	 */
	private fun shareAllLogs() {
		try {
			val cacheFile = File(cacheDir, "logFiles.zip").apply { delete() }
			val logFolder = logFolderFile!!
			val logFiles = safTools.listFilenamesArray(logFolder, logPath)
				.filter { it.endsWith(".log") && it.contains(filePrefix) }
			val streams = logFiles.map {
				val uri = logFolderUri!!
				it to safTools.openInputStream(uri, logPath + "/" + it) }
			if (streams.isEmpty()) {
				showInfoDialog("No log files available.")
			} else {
				zipFiles(streams, cacheFile.outputStream())
				val subject = "%s logs".format(appFlavour)
				shareTextWithFile(this, cacheFile, subject, deviceInfo)
			}
		} catch (e: Exception) {
			logger.errorWithException(e, "Error on sharing compressed logFiles")
		}
	}

	private fun shareAllProfiles() {
		try {
			val cacheFile = File(cacheDir, "externalProfiles.zip").apply { delete() }
			val logFolder = logFolderFile!!
			// An empty path lists the folder root rather than the log subfolder.
			val filterFiles = safTools.listFilenamesArray(logFolder, "").filter { it.hasExcludedExtension() }
			val streams = filterFiles.map {
				val uri = logFolderUri!!
				it to safTools.openInputStream(uri, it) }
			if (streams.isEmpty()) {
				showInfoDialog("No external profiles available.")
			} else {
				zipFiles(streams, cacheFile.outputStream())
				val subject = "%s profiles".format(appFlavour)
				shareTextWithFile(this, cacheFile, subject, deviceInfo)
			}
		} catch (e: Exception) {
			logger.errorWithException(e, "Error on sharing compressed profiles")
		}
	}

	private fun showInfoDialog(message: String) {
		// Showing a dialog on a finishing or destroyed activity would fail, so the dialog is
		// skipped in that state.
		if (!isFinishing && !isDestroyed) {
			val builder = AlertDialog.Builder(this)
			builder.setTitle("Info")
			builder.setMessage(message)
			builder.setPositiveButton("Ok", null)
			val dialog = builder.create()
			dialog.show()
		}
	}

	fun setAppBarVisibility(visibility: Int) {

		findViewById<View>(R.id.back_button)!!.setOnClickListener { onBackPressed() }

		//set visibilities
		val appBar = findViewById<View>(R.id.app_bar)!!
		appBar.visibility = visibility
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection runs first, so prefs and safTools are set before any later callback reads
		// them.
		AndroidInjection.inject(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_show_log)
		setAppBarVisibility(View.VISIBLE)

		tintOverflowIcon()

		webView = findViewById(R.id.log_view)!!
		webView.settings.setDefaultFontSize(7)
		webView.settings.setDefaultFixedFontSize(7)
		webView.settings.setSupportZoom(true)
		webView.settings.builtInZoomControls = true
		webView.settings.displayZoomControls = false
		// Without a category there is nothing to show. The log itself is loaded in onResume, not
		// here.
		val type = intent.getStringExtra("logFileType")
		if (type == null) {
			finish()
			return
		}

		webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String) {
				// After each page load, scrolls to the bottom so the newest entries are visible,
				// posted 20 ms later.
				Handler().postDelayed({ webView.pageDown(true) }, 20)
			}
		}

		// valueOf throws for a name that is not a LogCategory constant.
		logFileType = LogCategory.valueOf(type)
		findViewById<TextView>(R.id.text_header_1)!!.text = getText(
				if (logFileType == LogCategory.PROFILE_ERROR) {
					R.string.screen_title_profile_error_log_file
				} else {
					R.string.screen_title_error_log_file
				}
		)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.showlog_actions_menu, menu)
		menu.findItem(R.id.action_share_log).isVisible = true
		menu.findItem(R.id.action_share_all_logs).isVisible = true
		// Profile sharing is offered only in the profile-error view.
		menu.findItem(R.id.action_share_all_profiles).isVisible = logFileType == LogCategory.PROFILE_ERROR
		return true
	}

	override fun onDestroy() {
		// Deletes only the shared log copies and the two fixed zip names, leaving other cache
		// files alone.
		this.cacheDir.listFiles()?.let { files ->
			files.filter {
				sharedFileNames.contains(it.name) || it.name.equals("externalProfiles.zip") || it.name.equals("logFiles.zip")
			}
			.forEach { it.delete() }
		}
		super.onDestroy()
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// A new intent without the extra keeps the current category.
		intent.getStringExtra("logFileType")?.let { logFileType = LogCategory.valueOf(it) }
		if (!loadLogIntoView()) {
			finish()
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_share_log -> shareCurrentLog()
			R.id.action_share_all_logs -> shareAllLogs()
			R.id.action_share_all_profiles -> shareAllProfiles()
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	override fun onResume() {
		super.onResume()
		// Finishes the activity when no log exists for the category, or when loading failed.
		if (!loadLogIntoView()) {
			finish()
		}
	}
}
