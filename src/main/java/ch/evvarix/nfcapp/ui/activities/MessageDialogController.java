/*
 * Drives one full-screen message view: each DeviceStatus is registered with a DialogState holding
 * its texts, colours, icon, optional button and list items, and setState switches to one of them
 * and repaints every view from it. setState must run before render, because render looks up the
 * style of currentState. Statuses that report isSupported show the progress bar, which a
 * ProgressTimerTask advances in the background under startProgress, pauseProgress, resumeProgress,
 * updateProgress and cancelProgress; other statuses show an icon, optionally animated. The static
 * apply*Style helpers fill a DialogState with the colour set for error, progress or ready screens.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import de.trox.flowcheck.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDialogController {

	private final ApplicationPreferences preferences;
	private final Activity activity;
	private final CloudStateUiHandler screenStyler;
	private final View dialogView;
	private final Window window;
	private final TextView titleView;
	private final TextView subtitleView;
	private final TextView messageView;
	private final Toolbar toolbar;
	private final TextView backButton;
	private final ProgressBar progressBar;
	private final ImageView iconView;
	private final ViewSwitcher contentSwitcher;
	private final ListView buttonsListView;
	private final TextView previewBannerTitle;
	private final TextView previewBannerMessage;
	/**
	 * Style per status; setState rejects a status missing here, and a second registerState for the
	 * same status replaces the first.
	 */
	private final Map<DeviceStatus,DialogState> stateStyles = new HashMap<DeviceStatus, DialogState>();
	/**
	 * Null until the first setState; render reads it to pick the style and the content branch.
	 */
	private DeviceStatus currentState;
	private final Button imageButton;
	/**
	 * The running icon animation, kept so clearIcon can stop it before the icon changes.
	 */
	private AnimationDrawable animation;
	/**
	 * The most recently started progress task; null until startProgress, and the pause, resume,
	 * cancel and update methods do nothing while it is null.
	 */
	private ProgressTimerTask progressTask;
	private final View connectionSettingsLayout;
	/**
	 * True while the switcher shows the child holding the progress bar; showIcon and
	 * showContentView flip it together with showNext, so the flag and the visible child stay in
	 * step.
	 */
	private boolean showingProgressContent;
	private boolean previewBannerVisible;
	private boolean connectionSettingsAllowed;
	private boolean toolbarEnabled = true;

	/**
	 * Looks up all views once, so the activity's content must already contain the message_dialog
	 * layout; the progress bar starts empty on a 0 to 100 scale.
	 */
	MessageDialogController(Activity activity, CloudStateUiHandler screenStyler, ApplicationPreferences preferences) {
		this.activity = activity;
		this.screenStyler = screenStyler;
		this.preferences = preferences;

		dialogView = activity.findViewById(R.id.message_dialog);
		window = activity.getWindow();
		toolbar = (Toolbar) dialogView.findViewById(R.id.app_bar);
		backButton = (TextView) toolbar.findViewById(R.id.back_button);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		iconView = (ImageView) dialogView.findViewById(R.id.image);
		titleView = (TextView) dialogView.findViewById(R.id.title);
		subtitleView = (TextView) dialogView.findViewById(R.id.subtitle);
		messageView = (TextView) dialogView.findViewById(R.id.message);
		contentSwitcher = (ViewSwitcher) dialogView.findViewById(R.id.switcher);
		buttonsListView = (ListView) dialogView.findViewById(R.id.buttons_list_view);
		imageButton = (Button) dialogView.findViewById(R.id.image_button_view);
		connectionSettingsLayout = dialogView.findViewById(R.id.connection_settings_button_layout);

		// The switcher starts on its first child; remember whether that child holds the progress bar
		showingProgressContent = contentSwitcher.getChildAt(0).findViewById(R.id.progress) != null;

		previewBannerTitle = (TextView) dialogView.findViewById(R.id.preview_banner_title);
		previewBannerMessage = (TextView) dialogView.findViewById(R.id.preview_banner_message);
	}

	private String getPreviewLabel() {
		return null;
	}

	private void clearIcon() {

		iconView.setImageDrawable(null);

		// The old animation is stopped once its drawable is removed, so it is not left running.
		if (animation != null) {
			animation.stop();
			animation = null;
		}
	}

	/**
	 * Only the attention icon takes the state's icon tint; any other icon has its filter cleared,
	 * so a tint from an earlier state does not stick.
	 */
	private void applyIconTint(DialogState state) {
		if (state.getIconRes() == R.drawable.ic_attention) {
			if(iconView != null) {
				iconView.setColorFilter(state.iconTint);
			}
		} else {
			iconView.clearColorFilter();
		}
	}

	/**
	 * Sets the error colours and turns off icon animation, so showIcon sets the icon without
	 * casting it to AnimationDrawable.
	 */
	public static void applyErrorStyle(Context context, MessageDialogController.DialogState errorState) {
		errorState.setBackgroundColor(ContextCompat.getColor(context, R.color.background_error));
		errorState.setTextColor(ContextCompat.getColor(context, R.color.message_error));
		errorState.setMenuColor(ContextCompat.getColor(context, R.color.menu_error_primary));
		errorState.setBackButtonColor(ContextCompat.getColor(context, R.color.back_button_on_error_text_color));
		errorState.setShowProgress(false);
	}

	private void tintOverflowIcon(int color) {
		Drawable overflowIcon = toolbar.getOverflowIcon();
		if (overflowIcon != null) {
			// mutate gives this toolbar its own drawable state, so the tint does not carry over to
			// other places that load the same overflow icon.
			overflowIcon = overflowIcon.mutate();
			overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			toolbar.setOverflowIcon(overflowIcon);
		}
	}

	/**
	 * Unlike the error and ready helpers, this leaves showProgress as it was.
	 */
	public static void applyProgressStyle(Context context, MessageDialogController.DialogState progressState) {
		progressState.setBackgroundColor(ContextCompat.getColor(context, R.color.background_progress));
		progressState.setTextColor(ContextCompat.getColor(context, R.color.message_progress));
		progressState.setMenuColor(ContextCompat.getColor(context, R.color.graphics_primary));
		progressState.setBackButtonColor(ContextCompat.getColor(context, R.color.back_button_color));
	}

	/**
	 * Supported statuses, the ones that show the progress bar, keep the screen awake; every other
	 * status clears the flag again.
	 */
	private void updateKeepScreenOn(DeviceStatus state) {
		if (state.isSupported()) {
			this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * With showProgress true, showIcon casts the icon to AnimationDrawable, so the ready state's
	 * icon must be an animation resource.
	 */
	public static void applyReadyStyle(Context context, MessageDialogController.DialogState readyState) {
		readyState.setBackgroundColor(ContextCompat.getColor(context, R.color.background_ready));
		readyState.setTextColor(ContextCompat.getColor(context, R.color.message_ready));
		readyState.setMenuColor(ContextCompat.getColor(context, R.color.graphics_primary));
		readyState.setBackButtonColor(ContextCompat.getColor(context, R.color.back_button_color));
		readyState.setShowProgress(true);
	}

	/**
	 * Switches away from the progress child if needed; when animating, the drawable just set is
	 * cast, started and kept in animation for clearIcon.
	 */
	private void showIcon(int iconRes, boolean animating) {
		if (showingProgressContent) {
			contentSwitcher.showNext();
			showingProgressContent = false;
		}

		iconView.setImageResource(iconRes);

		if (animating) {
			animation = (AnimationDrawable) iconView.getDrawable();
			animation.start();
		}
	}

	private void showContentView() {
		if (!showingProgressContent) {
			contentSwitcher.showNext();
			showingProgressContent = true;
		}
	}

	private void updateConnectionSettingsVisibility(DeviceStatus state) {
		// Shown only when setPreviewFlags allowed it and the status is neither supported, ready
		// nor enabled; for example, an allowed error status reporting false for all three shows
		// the button.
		boolean connectionSettingsButtonEnabled = connectionSettingsAllowed && !state.isSupported() && !state.isReady() && !state.isEnabled();
		connectionSettingsLayout.setVisibility(!connectionSettingsButtonEnabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * The flags are read by render and updateConnectionSettingsVisibility, so they take effect at
	 * the next setState.
	 */
	public void setPreviewFlags(boolean connectionSettingsAllowed, boolean toolbarEnabled, boolean previewBannerEnabled) {
		this.connectionSettingsAllowed = connectionSettingsAllowed;
		this.toolbarEnabled = toolbarEnabled;
		this.previewBannerVisible = previewBannerEnabled;
	}

	public void registerState(DeviceStatus state, DialogState style) {
		stateStyles.put(state, style);
	}

	public void render() {
		// Repaints every view from the current status's style, so calling it again after a style
		// was changed refreshes the screen.
		DialogState style = stateStyles.get(currentState);

		window.setStatusBarColor(style.backgroundColor);
		toolbar.setBackgroundColor(style.toolbarColor);
		tintOverflowIcon(style.menuColor);
		applyIconTint(style);
		backButton.setTextColor(style.backButtonColor);
		dialogView.setBackgroundColor(style.backgroundColor);
		titleView.setText(style.title);
		titleView.setTextColor(style.textColor);
		subtitleView.setText(style.subtitle);
		subtitleView.setTextColor(style.textColor);
		messageView.setText(style.getMessage());
		messageView.setTextColor(style.textColor);
		// A new adapter is built on each render; with no items the list is INVISIBLE, which keeps
		// its layout space.
		if (style.listItems != null) {
			ButtonListAdapter adapter = new ButtonListAdapter(style.listItems, activity);
			buttonsListView.setAdapter(adapter);
			buttonsListView.setOnItemClickListener(adapter);
			buttonsListView.setVisibility(View.VISIBLE);
		} else {
			buttonsListView.setVisibility(View.INVISIBLE);
		}

		// The old icon is always cleared first; supported statuses then stop the task and reset
		// the bar to zero, while other statuses show the style's icon.
		clearIcon();
		if (currentState.isSupported()) {
			cancelProgress();
			progressBar.setProgress(0);
			showContentView();
		} else {
			showIcon(style.getIconRes(), style.showProgress);
		}

		// The button is hidden only when neither an icon nor a text resource is positive; for
		// example, an icon id with text 0 shows the tinted icon with empty text and no padding.
		if (style.buttonIconRes <= 0 && style.buttonTextRes <= 0) {
			imageButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			imageButton.setOnClickListener(null);
			imageButton.setVisibility(View.GONE);
		} else {
			Drawable drawable = style.buttonIconRes > 0 ? ContextCompat.getDrawable(activity, style.buttonIconRes) : null;
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(style.buttonTint, PorterDuff.Mode.SRC_IN));
			}
			imageButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			imageButton.setText(style.buttonTextRes > 0 ? activity.getString(style.buttonTextRes) : "");
			imageButton.setOnClickListener(style.buttonListener);
			imageButton.setVisibility(View.VISIBLE);

			if (style.buttonTextRes > 0) {
				imageButton.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.label_value_spacing));
			} else {
				imageButton.setCompoundDrawablePadding(0);
			}
		}

		String previewLabel = getPreviewLabel();
		if (previewBannerVisible && previewLabel != null) {
			previewBannerTitle.setVisibility(View.VISIBLE);
			previewBannerMessage.setVisibility(View.VISIBLE);

			previewBannerTitle.setText(previewLabel);

			String urlBanner = "production";
			previewBannerMessage.setText(urlBanner);
		} else {
			previewBannerTitle.setVisibility(View.GONE);
			previewBannerMessage.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the toolbar's space, so the layout does not shift
		// between closeable and non-closeable states.
		toolbar.setVisibility(style.closeable ? View.VISIBLE : View.INVISIBLE);
	}

	public DeviceStatus getCurrentState() {
		return currentState;
	}

	public DialogState getState(DeviceStatus state) {
		return stateStyles.get(state);
	}

	/**
	 * Returns a lazy filtered view that reads the live map each time it is iterated.
	 */
	public FluentIterable<Map.Entry<DeviceStatus, DialogState>> filterStates(Predicate<Map.Entry<DeviceStatus, DialogState>> predicate) {
		return FluentIterable.from(stateStyles.entrySet()).filter(predicate);
	}

	public void pauseProgress() {
		if (progressTask != null) {
			progressTask.pauseTimer();
		}
	}

	public void resumeProgress() {
		if (progressTask != null) {
			progressTask.startTimer();
		}
	}

	public void setState(DeviceStatus newState) {
		// Throws IllegalStateException for a status without a registered style before anything is
		// changed.
		Preconditions.checkState(stateStyles.get(newState) != null, "Undefined state: " + newState);

		// Stored before render, which looks up the style through currentState.
		currentState = newState;

		updateKeepScreenOn(newState);
		updateConnectionSettingsVisibility(newState);
		applyScreenStyle();
		render();
	}

	/**
	 * Replaces progressTask with a new task on the shared AsyncTask thread pool; the limit is
	 * handed to ProgressTimerTask, which decides how it is used.
	 */
	public void startProgress(final int limit) {
		progressTask = new ProgressTimerTask(progressBar, limit);
		progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void cancelProgress() {
		if (progressTask != null) {
			progressTask.requestStop();
		}
	}

	/**
	 * Runs on every setState so the activity is restyled for the cloud status.
	 */
	public void applyScreenStyle() {
		screenStyler.updateCloudStatusInfo(activity, true);
	}

	public void updateProgress(int status) {
		if (progressTask != null) {
			progressTask.setDuration(status);
		}
	}

	/**
	 * Mutable description of one screen; texts and colours are plain fields, while the message and
	 * icon come from Providers read at each render, so they can follow a mode that changes after
	 * registration.
	 */
	public static class DialogState {
		private final boolean closeable;
		private String title;
		private String subtitle;
		javax.inject.Provider<String> messageSource;
		javax.inject.Provider<Integer> iconSource;
		private int backgroundColor;
		private int toolbarColor;
		private int textColor;
		private int menuColor;
		private int backButtonColor;
		private int buttonIconRes;
		private int buttonTextRes;
		private int buttonTint;
		private int iconTint;
		private View.OnClickListener buttonListener;
		private String[] messageArgs;
		private boolean showProgress;
		private List<? extends ListItem> listItems;

		public DialogState(String title, String subtitle, javax.inject.Provider<String> messageSource, javax.inject.Provider<Integer> iconSource,
						   String[] messageArgs, boolean closeable) {
			setTitle(title);
			setSubtitle(subtitle);
			setMessageArgs(messageArgs);
			this.messageSource = messageSource;
			this.iconSource = iconSource;
			this.closeable = closeable;

		}

		public int getIconRes() {
			// 0 when no icon source is set.
			return iconSource != null ? iconSource.get() : 0;
		}

		public String getMessage() {
			// Formats the provided pattern with messageArgs, e.g. a pattern "Device %s" with args
			// {"A1"} gives "Device A1".
			return String.format(messageSource.get(), messageArgs);
		}

		public void setBackButtonColor(int backButtonColor) {
			this.backButtonColor = backButtonColor;
		}

		public void setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
		}

		/**
		 * Setting both resources to zero or less makes render hide the button.
		 */
		public void setButton(int buttonIconRes, int buttonTextRes, View.OnClickListener listener, int buttonTint) {
			this.buttonIconRes = buttonIconRes;
			this.buttonTextRes = buttonTextRes;
			this.buttonListener = listener;
			this.buttonTint = buttonTint;
		}

		public void setMessageArgs(String... args) {
			this.messageArgs = args;
		}

		public void setMenuColor(int menuColor) {
			this.menuColor = menuColor;
		}

		public void setShowProgress(boolean showProgress) {
			this.showProgress = showProgress;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
