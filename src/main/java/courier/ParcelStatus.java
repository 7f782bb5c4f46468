/*
 * Parcel scan states, each carrying a numeric-string code, a display label and a key.
 */
package courier;

public enum ParcelStatus {
    ARRIVE("03", "到件", "到", "ARRIVE"),
    /**
     * DISPATCH and COMBINE share code "04", so the code alone doesn't identify one constant.
     */
    DISPATCH("04", "派件", "派", "DISPATCH"),
    COMBINE("04", "到派", "", "COMBINE"),
    PROBLEM("07", "问题件", "问", "PROBLEM_1"),
    SIGN("17", "签收", "签", "SIGN");


    public static final ParcelStatus[] getAll() {
        return new ParcelStatus[]{ARRIVE, DISPATCH, COMBINE, PROBLEM, SIGN};
    }

    public final String code;
    public final String key;
    public final String label;

    /**
     * Arguments come in the order code, label, short label, key, which differs from the field
     * order. A key need not match its constant's name: PROBLEM's key is "PROBLEM_1".
     */
    private ParcelStatus(String code, String label, String shortLabel, String key) {
        this.code = code;
        this.label = label;
        this.key = key;
    }

    public final String getCode() {
        return code;
    }

    public final String getLabel() {
        return label;
    }

    public final String getKey() {
        return key;
    }
}
