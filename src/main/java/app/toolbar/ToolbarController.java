package app.toolbar;

import androidx.appcompat.widget.Toolbar;

import app.window.WindowCallback;

/** A toolbar used as the action bar: the toolbar itself and the window callback its menus report to. */
public class ToolbarController
{
    public final DecorToolbar decorToolbar;
    public WindowCallback windowCallback;

    public ToolbarController(Toolbar toolbar, WindowCallback windowCallback)
    {
        this.decorToolbar = new DecorToolbar(toolbar);
        this.windowCallback = windowCallback;
    }

    /** Holds the toolbar whose popups are dismissed when the menu closes. */
    public static final class DecorToolbar
    {
        public final Toolbar toolbar;

        public DecorToolbar(Toolbar toolbar)
        {
            this.toolbar = toolbar;
        }
    }
}
