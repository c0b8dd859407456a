/*
 * Verifies that the image a display parameter description points to can be opened through the
 * Android ContentResolver. The context and the validity flag are stored on the instance and reset
 * at the start of each isValid call, before any violation can be added. A description without an
 * image URI is valid.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.ContentResolver

import ch.evvarix.nfcapp.model.ui.DisplayParameterDescription

import com.google.common.io.Closeables

import java.io.FileNotFoundException

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class DisplayParameterDescriptionValidator(private val contentResolver: ContentResolver)
        : ConstraintValidator<ValidDisplayParameterDescription, DisplayParameterDescription> {

    private lateinit var context: ConstraintValidatorContext
    private var isValid = true

    private fun addViolation(formatString: String, vararg args: Any) {
        isValid = false
        val message = String.format(formatString, *args)
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    }

    override fun initialize(constraintAnnotation: ValidDisplayParameterDescription?) {
    }

    override fun isValid(value: DisplayParameterDescription, context: ConstraintValidatorContext): Boolean {
        this.context = context
        isValid = true

        value.imageUri?.let {
            try {
                // The stream is opened only to prove the image exists and is closed at once; only
                // FileNotFoundException becomes a violation.
                Closeables.closeQuietly(contentResolver.openInputStream(it))
            } catch (e: FileNotFoundException) {
                addViolation("image '${it.path}' is missing")
            }
        }

        return isValid
    }

}
