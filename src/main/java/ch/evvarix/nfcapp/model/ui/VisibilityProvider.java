package ch.evvarix.nfcapp.model.ui;

/**
 * Generic model of things, that have a visibility, i.e. the `isVisible` property.
 */
public interface VisibilityProvider {
    /**
     * Expression for checking visibility.
     */
    JavaScriptFunction isVisible();
}
