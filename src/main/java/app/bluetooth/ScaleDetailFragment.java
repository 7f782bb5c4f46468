/*
 * Extends KitFragment with one public int field, pendingMode, which defaults to zero.
 */
package app.bluetooth;

import app.widget.KitFragment;

/**
 * A request page for a connected scale; pendingMode is the mode it was opened for.
 */
public class ScaleDetailFragment extends KitFragment {
    public int pendingMode;
}
