/*
 * Prepares images and files for use outside the app. It compresses or scales bitmaps, writes them
 * to the cache directory, and hands files to other apps through a FileProvider authority built
 * from the package name plus ".provided_files". Sharing and viewing use intents that grant read
 * access to the content URI. viewFile runs its callback either when the viewer returns or after a
 * dialog shown when no viewer exists. zipFiles packs named streams into one archive and closes
 * them.
 */
package ch.ergon.android.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import ch.evvarix.nfcapp.resources.LicenseStateStrings
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private val log = AppLog.TaggedLogger("FileSharingUtil")

object FileSharingUtil {

// Compresses as JPEG at quality 100, then lowers quality by 10 until the output fits maxSize or
// quality reaches 0. For example, if qualities 100 and 90 are too large but 80 fits, compress runs
// three times. At quality 0 the result is returned even if it is still too large.
fun toBase64DataUri(bitmap: Bitmap, maxSize: Int = 60000) : String {
    var quality = 100
    val bos = ByteArrayOutputStream()
    var format = Bitmap.CompressFormat.JPEG
    while (true) {
        bitmap.compress(format, quality, bos)

        // lower the quality until the image fits into maxSize or the quality reaches 0
        if ((bos.size() > maxSize) && (quality > 0)) {
            // compress appends to the stream, so without the reset each attempt would be added on
            // top of the earlier one.
            bos.reset() //Reset byteArrayOutputStream to start writing from first
            quality -= 10
            format = Bitmap.CompressFormat.JPEG
        } else {
            break
        }
    }

    log.debug("compressed image to byte size: ${bos.size()} with quality $quality")

    // Flag 0 is Base64.DEFAULT, which wraps the encoded text with line breaks.
    return "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), 0)
}

@Throws(IOException::class)
fun loadScaledBitmap(context: Context, uri : Uri, maxWidth : Int, maxHeight : Int) : Bitmap? {
    return loadBitmap(context, uri)?.let { scaleBitmap(it, maxWidth, maxHeight) }
}

@Throws(IOException::class)
private fun loadBitmap(context: Context, uri : Uri) : Bitmap? {
    // Below Android 10 the MediaStore call is used; from Android 10 on, ImageDecoder is used.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
    } else {
        val source = ImageDecoder.createSource(context.contentResolver, uri)
        ImageDecoder.decodeBitmap(source)
    }
}

private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {

    var scaledBitmap = bitmap

    // Fits the width first, then the height, keeping the aspect ratio each time. For example,
    // 2000x1000 with a 1000x400 limit becomes 1000x500, then 800x400. A bitmap already within
    // bounds is returned unchanged.
    if (scaledBitmap.width > maxWidth) {
        val ratio = maxWidth.toFloat() / scaledBitmap.width.toFloat()
        val width = maxWidth
        val height = (scaledBitmap.height.toFloat() * ratio).toInt()

        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, width, height, true)
    }

    if (scaledBitmap.height > maxHeight) {
        val ratio = maxHeight.toFloat() / scaledBitmap.height.toFloat()
        val width = (scaledBitmap.width.toFloat() * ratio).toInt()
        val height = maxHeight

        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, width, height, true)
    }

    return scaledBitmap
}

@Throws(IOException::class)
fun shareBitmapAsPng(context: Context, bitmap: Bitmap, filename: String) {

    // The file lives in the cache directory and is reused for the same filename.
    val pngFile = File(context.cacheDir, filename + ".png")
    pngFile.delete()

    FileOutputStream(pngFile).use { pngOutputStream ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOutputStream)
        pngOutputStream.flush()
    }

    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/png"
    // NEW_TASK lets a non-activity context start the chooser target.
    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The file must lie under a path configured for this authority, or getUriForFile throws
    // IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provided_files", pngFile)
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

    context.startActivity(shareIntent)
}

fun shareTextWithFile(context: Context, file: File, subject: String, message: String){

    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"
    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    shareIntent.putExtra(Intent.EXTRA_TEXT, message)
    val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provided_files", file)
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
    context.startActivity(shareIntent)
}

fun viewFile(activity: ComponentActivity, file: File, after: (()->Unit)?) {
    val uri = FileProvider.getUriForFile(
            activity,
            activity.applicationContext.packageName + ".provided_files",
            file)
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = uri
    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

    // Registered without a lifecycle owner, as the viewer is opened while the activity is running.
    val launcher = activity.activityResultRegistry.register("viewFile", ActivityResultContracts.StartActivityForResult()) {
        after?.invoke()
    }
    try {
        launcher.launch(intent)
    } catch (ignored: ActivityNotFoundException) {
        // The registration is released before the dialog is shown. Because the dialog's dismiss
        // listener calls after, the callback still runs when no app can view the file.
        launcher.unregister()
        AlertDialog.Builder(activity)
                .setTitle(LicenseStateStrings.title)
                .setMessage(LicenseStateStrings.message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { after?.invoke() }
                .show()
    }
}

fun copyStreamToFile(input: InputStream, file: File?) {
    // Overwrites the file. The input stream is left open for the caller.
    FileOutputStream(file).use { output ->
        input.copyTo(output)
    }
}

@Throws(IOException::class)
fun zipFiles(inputs: List<Pair<String,InputStream>>, dest: FileOutputStream) {
    val out = ZipOutputStream(BufferedOutputStream(dest))
    out.use {
    val data = ByteArray(100)
    var count = 0
    try {
    for (entry in inputs) {
        // Only the part after the last '/' becomes the entry name, so "a/b/c.txt" is stored as
        // "c.txt". Two inputs with the same final name make putNextEntry throw ZipException.
        val filename = entry.first.substring(entry.first.lastIndexOf("/")+1)
        out.putNextEntry(ZipEntry(filename))
        // Copies in 100-byte chunks until read returns -1, then closes that input.
        count = entry.second.read(data, 0, 100)
        while (count != -1) {
            out.write(data, 0, count)
            count = entry.second.read(data, 0, 100)
        }
        entry.second.close()
    }
    } catch (e: Throwable) {
        // On any failure, every input is closed, errors from closing are ignored, and the original
        // exception is rethrown. use closes the archive.
        inputs.forEach { input -> runCatching { input.second.close() } }
        throw e
    }
    out.close()
    }
}
}
