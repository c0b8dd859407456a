/*
 * Shows a value as an image: the converter maps V to a drawable resource id. Reads return the id
 * last written, cached in resId, instead of asking the ImageView.
 */
package ch.ergon.android.util.binding.editor;

import android.widget.ImageView;

public class ImageEditor<V> extends BaseEditor<V, Integer>
{

    /**
     * Null until the first write, so getValue before any shown value parses null.
     */
    private Integer resId;

    protected ImageEditor(final ImageView view)
    {
        super(view);
    }

    private ImageView getImageView()
    {
        return (ImageView) getView();
    }

    @Override
    protected Integer readFromView()
    {
        return resId;
    }

    @Override
    protected void writeToView(final Integer newValue)
    {
        getImageView().setImageResource(newValue);
        resId = newValue;
    }

}
