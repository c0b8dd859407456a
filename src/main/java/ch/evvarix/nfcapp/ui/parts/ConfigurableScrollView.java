/*
 * A scroll view that lengthens each scroll made to bring a child rectangle on screen by a set
 * number of pixels, in the same direction as the scroll.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that adds a configurable offset when scrolling a child rectangle into view.
 */
public class ConfigurableScrollView extends ScrollView {
    private int scrollOffset = 0;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int ret = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        if (scrollOffset != 0) {
            // The offset is added to the size of the scroll and the sign is then restored. For
            // example, super gives -40 and the offset is 10, so (40 + 10) * -1 = -50. A delta of 0
            // stays 0 because signum(0) is 0, so no scroll happens when the rectangle is already
            // visible.
            ret = (Math.abs(ret) + scrollOffset) * ((int) Math.signum(ret));
        }
        return ret;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}
