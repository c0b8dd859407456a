/*
 * Marks a workflow step as a configuration step or a write step.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

@Keep
enum class ConfigurableWorkflowStepType {
    CONFIGURATION,
    WRITE
}
