/*
 * Base for selectable list rows: a title, plus a select action that each subclass defines.
 */
package ch.evvarix.nfcapp.ui.activities;

public abstract class ListItem
{
    private String title;

    public String getTitle()
    {
        return title;
    }

    public abstract void select();
}
