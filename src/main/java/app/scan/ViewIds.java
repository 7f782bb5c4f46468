package app.scan;

public final class ViewIds {

    /**
     * Plain constant holding the content view resource id.
     */
    public static final int contentViewId = R.id.content;

}
