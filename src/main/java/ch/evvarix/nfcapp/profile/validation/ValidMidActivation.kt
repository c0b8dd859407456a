/*
 * Declares a runtime Bean Validation constraint for classes, fields or annotations, checked by
 * MidActivationValidator, with the standard groups, message and payload attributes.
 */
package ch.evvarix.nfcapp.profile.validation

import javax.validation.Constraint
import kotlin.reflect.KClass

@Constraint(validatedBy = [MidActivationValidator::class])
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidMidActivation(
        val groups: Array<KClass<*>> = [],
        val message: String = "invalid mid activation configuration",
        val payload: Array<KClass<*>> = [])
