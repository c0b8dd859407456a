/*
 * Lists the Bluetooth converters found by discovery next to an NFC row and lets the user pick one,
 * storing the choice in the application preferences. onCreate restores the stored selection and
 * checks its row. onResume checks Bluetooth readiness and then starts discovery with this activity
 * as listener; onPause stops both. Discovery results in onDevicesFound are compared with
 * converterViewMap, which links each converter to its row view both ways, to add, refresh or
 * remove rows. Clicking a row selects and connects or disconnects, and a name edit runs a
 * background rename only when that converter is connected.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.nfc.NfcAdapter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsChecker
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterInfo
import ch.evvarix.nfcapp.devcom.impl.converter.DiscoveryListener
import ch.evvarix.nfcapp.devcom.impl.converter.StateActions
import ch.evvarix.nfcapp.devcom.impl.converter.StateVisitor
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView
import ch.ergon.android.util.AppLog
import com.google.common.base.Objects
import com.google.common.collect.HashBiMap
import com.google.common.collect.Sets
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class ConnectionSettingsActivity : AppCompatActivity(), DiscoveryListener, ConnectionSettingsItemView.NameChangeListener, StateVisitor {

    @Inject
    lateinit var applicationPreferences: ApplicationPreferences

    @Inject
    lateinit var connectionHandler: ConverterConnectionManager

    @Inject
    lateinit var bluetoothConverterManager: BluetoothConverterConnection

    @Inject
    lateinit var bluetoothSettingsHelper: BleRequirementsChecker

    @Inject
    lateinit var handler: Handler

    private lateinit var nfcItemView: ConnectionSettingsItemView
    private lateinit var connectionEntriesViewGroup: ViewGroup
    private lateinit var converterAnimationImageView: ImageView

    /**
     * Row currently shown as checked; setCheckedView unchecks it before checking the new row, so
     * switching rows never leaves two checked.
     */
    private var lastCheckedView: ConnectionSettingsItemView? = null
    /**
     * Null means the NFC row is the selection: onCreate checks nfcItemView in that case, and
     * clicking nfcItemView yields no converter from the map.
     */
    private var selectedConverter: ConverterInfo? = null
    /**
     * True only while onItemClicked stores the selection and connects or disconnects, so that
     * resume() skips its refresh during that time.
     */
    private val selectionInProgress = AtomicBoolean(false)

    private val converterViewMap = HashBiMap.create<ConverterInfo, ConnectionSettingsItemView>()

    /**
     * Each new row is bound, wired to onItemClicked, shown and recorded in the map; the row is
     * returned so onCreate can check it.
     */
    private fun addConverterView(converter: ConverterInfo): ConnectionSettingsItemView {
        val converterView = ConnectionSettingsItemView(this, this)
        converterView.bind(converter)
        converterView.setOnClickListener { onItemClicked(converterView) }
        connectionEntriesViewGroup.addView(converterView)
        converterViewMap[converter] = converterView
        return converterView
    }

    /**
     * When BLE is not ready, the checker gets a callback that clears the stored converter and
     * closes the screen; otherwise discovery starts and updateAnimation shows the animation while
     * no rows exist yet.
     */
    private fun checkBluetoothAndDiscover() {
        val finishRunnable = {
            applicationPreferences.setBluetoothConverter(null)
            finish()
        }
        if (!bluetoothSettingsHelper.isBleReady) {
            bluetoothSettingsHelper.checkRequirements(this, finishRunnable)
        } else {
            bluetoothConverterManager.attachToActivity(this)
            bluetoothConverterManager.startDiscovery(this)
            bluetoothConverterManager.setConnectionListener(this, true)
            updateAnimation()
        }
    }

    /**
     * Live key view of the map; onDevicesFound copies the set results before changing the map.
     */
    private val converters: Set<ConverterInfo>
        get() = converterViewMap.keys

    /**
     * The drawable check makes hideAnimation and showAnimation safe to call repeatedly without
     * restarting or clearing twice.
     */
    private fun hideAnimation() {
        if (converterAnimationImageView.drawable != null) {
            converterAnimationImageView.setImageDrawable(null)
            converterAnimationImageView.visibility = View.GONE
        }
    }

    /**
     * nfcItemView is never put in the map, so its converter is null. Clicking the already selected
     * row, including NFC when nothing is selected, returns early.
     */
    private fun onItemClicked(itemView: ConnectionSettingsItemView) {
        val converter = converterViewMap.inverse()[itemView]
        val currentlySelectedConverter = selectedConverter
        if (Objects.equal(converter, currentlySelectedConverter)) {
            // already selected
            return
        }
        // For a converter, the selection is stored before attachAndConnect; for NFC, the
        // disconnect happens before the selection is cleared.
        selectionInProgress.set(true)
        if (converter != null) {
            selectConverter(converter)
            connectionHandler.attachAndConnect(this)
        } else {
            connectionHandler.disconnectIfNeeded()
            selectConverter(null)
        }
        selectionInProgress.set(false)
        setCheckedView(itemView)
    }

    private fun removeConverterView(converter: ConverterInfo) {
        val removedView = converterViewMap.remove(converter)
        if (removedView != null) {
            connectionEntriesViewGroup.removeView(removedView)
        }
    }

    private fun setCheckedView(checkedView: ConnectionSettingsItemView) {
        lastCheckedView?.setChecked(false)
        lastCheckedView = checkedView
        lastCheckedView?.setChecked(true)
    }

    // Keeps a copy of the converter as the current selection and stores the selection in the preferences.
    private fun selectConverter(converter: ConverterInfo?) {
        selectedConverter = if (converter != null) ConverterInfo(converter.address, converter.name) else null
        applicationPreferences.setBluetoothConverter(converter)
    }

    private fun showAnimation() {
        if (converterAnimationImageView.drawable == null) {
            // The cast requires this resource to load as an AnimationDrawable.
            converterAnimationImageView.setImageResource(R.drawable.converter_switch_on_animation)
            (converterAnimationImageView.drawable as AnimationDrawable).start()
            converterAnimationImageView.visibility = View.VISIBLE
        }
    }

    /**
     * With a restored selection its row exists from onCreate, so the animation stays hidden.
     */
    private fun updateAnimation() {
        if (converters.isEmpty()) {
            showAnimation()
        } else {
            hideAnimation()
        }
    }

    /**
     * The name setter runs off the main thread; an IOException from it is only logged, and
     * onPostExecute still runs the callback on the main thread.
     */
    private class RenameConverterTask(private val converter: ConverterInfo, private val name: String, private val postRenameRunnable: Runnable) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg voids: Void): Void? {
            try {
                LOG.debug("Renaming %s to %s", converter, name)
                converter.name = name
            } catch (e: IOException) {
                LOG.errorMessage("Failed to change name of %s: %s", converter, e)
            }
            return null
        }

        override fun onPostExecute(unused: Void?) {
            postRenameRunnable.run()
        }
    }

    /**
     * Re-selecting an equal converter stores the updated copy in the preferences. The !! holds
     * because callers only pass converters that have rows, and the selected converter is never
     * removed by onDevicesFound.
     */
    private fun refreshConverterView(converter: ConverterInfo) {
        if (converter == selectedConverter) {
            selectConverter(converter)
        }
        val converterView = converterViewMap[converter]
        converterView!!.bind(converter)
    }

    /**
     * When the converter is not connected, rebinding the row puts back the stored name.
     */
    override fun onNameChanged(converter: ConverterInfo, name: String) {
        LOG.debug("User changed name of %s to %s", converter, name)
        if (!bluetoothConverterManager.isConnectedTo(converter)) {
            LOG.debug("Converter is not connected. Ignoring name change.")
            refreshConverterView(converter)
            return
        }
        // The non-cancelable dialog blocks the screen until the rename task dismisses it.
        val progressDialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme)
                .setCancelable(false)
                .setView(R.layout.indeterminate_circular_progress_bar)
                .create()
        progressDialog.show()
        val postRenameRunnable = Runnable {
            refreshConverterView(converter)
            progressDialog.dismiss()
        }
        RenameConverterTask(converter, name, postRenameRunnable).execute()
    }

    override fun start() = StateActions.start(this)

    override fun stop() = StateActions.stop(this)

    override fun pause() = StateActions.pause(this)

    /**
     * Unless a click is storing a selection, the selected converter is replaced by a fresh copy
     * and its row is rebound and stored again.
     */
    override fun resume() {
        LOG.info("converterDisconnected")
        if (selectedConverter != null && !selectionInProgress.get()) {
            selectedConverter = ConverterInfo(selectedConverter!!.address, selectedConverter!!.name)
            refreshConverterView(selectedConverter!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the preferences are read below.
        AndroidInjection.inject(this)
        setContentView(R.layout.activity_connection_settings)
        val backButton = findViewById<View>(R.id.back_button)!!
        backButton.setOnClickListener { onBackPressed() }
        nfcItemView = findViewById(R.id.nfc_item_view)!!
        connectionEntriesViewGroup = findViewById(R.id.connection_entries_radio_group)!!
        converterAnimationImageView = findViewById(R.id.converter_animation_image)!!
        nfcItemView.unbind()
        nfcItemView.setOnClickListener { onItemClicked(nfcItemView) }
        // A stored converter gets its row at once, before any discovery result arrives.
        selectedConverter = applicationPreferences.protocolHandler
        val selectedView: ConnectionSettingsItemView = if (selectedConverter != null) addConverterView(selectedConverter!!) else nfcItemView
        setCheckedView(selectedView)

        // hide the nfc row if nfc hardware not available
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            findViewById<View>(R.id.nfc_group_layout)!!.visibility = View.GONE
        }
    }

    /**
     * Undoes what checkBluetoothAndDiscover set up in onResume.
     */
    override fun onPause() {
        bluetoothConverterManager.stopDiscovery()
        bluetoothConverterManager.resetConnectionListener()
        hideAnimation()
        super.onPause()
    }

    /**
     * After any permission result, a selected converter is connected again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (selectedConverter != null) {
            connectionHandler.attachAndConnect(this)
        }
    }

    override fun onResume() {
        super.onResume()
        checkBluetoothAndDiscover()
    }

    /**
     * Example: rows {A, B}, selected A, found [B, C]: all = {B, C, A}; A and B are refreshed,
     * nothing is removed, C is added. Adding the selected converter keeps its row even when it is
     * not found.
     */
    override fun onDevicesFound(converters: List<ConverterInfo>) {
        LOG.debug("onConvertersDiscovered: %s", converters)
        val allConverters: MutableSet<ConverterInfo> = LinkedHashSet(converters)
        if (selectedConverter != null) {
            allConverters.add(selectedConverter!!)
        }
        // immutableCopy is needed because the Sets results are live views over the map, which the
        // loops change.
        for (existingConverter in Sets.intersection(allConverters, this.converters).immutableCopy()) {
            refreshConverterView(existingConverter)
        }
        for (removedConverter in Sets.difference(this.converters, allConverters).immutableCopy()) {
            removeConverterView(removedConverter)
        }
        for (addedConverter in Sets.difference(allConverters, this.converters).immutableCopy()) {
            addConverterView(addedConverter)
        }
        updateAnimation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle drops the saved view state, so a recreated screen rebuilds its
        // selection from the preferences in onCreate.
        outState.clear()
    }

    companion object {
        private val LOG = AppLog.TaggedLogger(ConnectionSettingsActivity::class.java)
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ConnectionSettingsActivity::class.java)
        }
    }
}
