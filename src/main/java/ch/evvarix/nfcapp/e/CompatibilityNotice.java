/*
 * Contract for a notice: whether it applies, whether to show it, its text, and confirming it.
 */
package ch.evvarix.nfcapp.e;

public interface CompatibilityNotice {
    boolean isNoticeApplicable();
    boolean isNoticeNeeded();
    String getText();
    void markConfirmed();
}
