/*
 * Each constant pairs the numeric action sent in InterceptLog with its button label. Both values
 * are fixed per constant and exposed read-only.
 */
package intercept;

/**
 * What the courier did with an intercept / reminder label: let the parcel go on into the network,
 * or hold it back. The value is the InterceptLog action sent to the server, the label the button text.
 */
public enum InterceptType {
    Ignore(0, "入网"),
    Intercept(1, "拦截");

    /**
     * Numeric code sent to the server: 0 or 1.
     */
    private final int value;
    /**
     * Text shown on the button.
     */
    private final String label;

    InterceptType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
