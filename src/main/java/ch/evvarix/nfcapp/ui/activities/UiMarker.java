package ch.evvarix.nfcapp.ui.activities;

/**
 * Marker interface without members.
 */
public interface UiMarker
{
}
