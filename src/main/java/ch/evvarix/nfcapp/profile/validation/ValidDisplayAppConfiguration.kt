/*
 * Declares a runtime Bean Validation constraint for classes, fields or annotations, checked by
 * DisplayAppConfigurationValidator, with the standard groups, message and payload attributes.
 */
package ch.evvarix.nfcapp.profile.validation

import javax.validation.Constraint
import kotlin.reflect.KClass

@Constraint(validatedBy = [DisplayAppConfigurationValidator::class])
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidDisplayAppConfiguration(
        val groups: Array<KClass<*>> = [],
        val message: String = "invalid display app configuration",
        val payload: Array<KClass<*>> = [])
