/*
 * Declares a runtime Bean Validation constraint for classes, fields or annotations, checked by
 * ResetAndRestartConfigurationValidator, with the standard groups, message and payload attributes.
 */
package ch.evvarix.nfcapp.profile.validation

import javax.validation.Constraint
import kotlin.reflect.KClass

@Constraint(validatedBy = [ResetAndRestartConfigurationValidator::class])
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidResetAndRestartConfiguration(
        val groups: Array<KClass<*>> = [],
        val message: String = "invalid mid report template configuration",
        val payload: Array<KClass<*>> = [])
