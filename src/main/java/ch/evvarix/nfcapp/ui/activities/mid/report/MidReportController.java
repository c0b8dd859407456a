/*
 * Declares the view operations that the report states call on their controller: showing each step,
 * choosing and reviewing pictures, generating and loading the report, error actions and progress.
 * The states also call setLoadingVisible, setProgressVisible and resetView, which come from the
 * inherited ActivityController.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report;

import android.net.Uri;

import ch.evvarix.nfcapp.ui.activities.mid.ActivityController;

import java.util.List;

public interface MidReportController extends ActivityController {

    void setOverwriteWarningVisible(boolean visible);
    void refreshView();

    void showTemplateSelection();
    void showReportInformation();
    void initPictureOverview();

    void openPictureChooser();
    void setPictureUris(List<? extends Uri> uris);

    boolean isReportPending();
    void setPictureOverview(boolean visible);
    void showAdditionalInformation();


    void generateReport();
    void loadReport();

    void showErrorActions();

    void hideProgress();
}
