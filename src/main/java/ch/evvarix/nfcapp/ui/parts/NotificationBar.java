/*
 * Controls a notification bar found by id inside a parent view, with a left icon, a text and a
 * clickable right action icon. show and hide switch the bar between visible and gone. A click on
 * the right icon runs the current action, which starts as this bar itself, so by default the click
 * hides the bar. flash animates the background from the normal color to the highlight color and
 * back, once, but only while the bar is visible.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.trox.flowcheck.R;

public class NotificationBar
    implements View.OnClickListener, Runnable {

    private final View root;

    private final ImageView iconRight;
    private final ImageView iconLeft;
    private final TextView textView;

    private final ObjectAnimator flashAnimator;
    private int normalColor;
    private int highlightColor;

    /**
     * Starts as this, so run() hides the bar. showWithAction replaces it, and a null action also
     * falls back to hide.
     */
    private Runnable action;

    private void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public NotificationBar(View parent, int resId) {
        root = parent.findViewById(resId);
        iconLeft = (ImageView)root.findViewById(R.id.notification_icon_left);
        textView = (TextView)root.findViewById(R.id.notificationText);
        iconRight = (ImageView)root.findViewById(R.id.notification_action_right);
        iconRight.setOnClickListener(this);
        action = this;

        int normalColor = ContextCompat.getColor(parent.getContext(), R.color.notificationbar_bg);
        int highlightColor = ContextCompat.getColor(parent.getContext(), R.color.notificationbar_bg);
        setNormalColor(normalColor);

        this.normalColor = normalColor;
        // The highlight color comes from notificationbar_fg and the normal color from
        // notificationbar_bg.
        this.highlightColor = ContextCompat.getColor(parent.getContext(), R.color.notificationbar_fg);
        // The animator calls root.setBackgroundColor with colors interpolated per channel by
        // ArgbEvaluator. Repeat count 1 with REVERSE goes to the highlight and back, so one flash
        // takes twice the duration: 1000 ms by default.
        flashAnimator = ObjectAnimator.ofInt(root, "backgroundColor", normalColor, this.highlightColor);
        flashAnimator.setDuration(500);
        flashAnimator.setEvaluator(new ArgbEvaluator());
        flashAnimator.setRepeatCount(1);
        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void flash() {
        if (isHidden()) {
            return;
        }

        // The values are reset on each flash, so changes made by setNormalColor or
        // setFlashDuration take effect.
        flashAnimator.setIntValues(normalColor, highlightColor);
        flashAnimator.start();
    }

    public void hide() {
        setVisible(root, false);
    }

    public boolean isHidden() {
        return root.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        runAction(v.getId());
    }

    @Override
    public void run() {
        hide();
    }

    /**
     * id is not used; every click runs the same action.
     */
    public void runAction(int id) {
        if (action != null) {
            action.run();
        } else {
            hide();
        }
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void show() {
        setVisible(root, true);
    }

    public void showText(int resId) {
        setText(resId);
        show();
    }

    /**
     * Does not call show. The right icon is shown only when iconResId is not 0.
     */
    public void showWithAction(int iconResId, Runnable action) {
        iconRight.setImageResource(iconResId);
        this.action = action;

        setVisible(iconRight, iconResId != 0);
    }

    public void setNormalColor(int color) {
        root.setBackgroundColor(color);
        this.normalColor = color;
    }

    /**
     * The duration applies to each half of the flash. The highlight color is used from the next
     * flash on.
     */
    public void setFlashDuration(int duration, int highlightColor) {
        this.highlightColor = highlightColor;
        flashAnimator.setDuration(duration);
    }
}
