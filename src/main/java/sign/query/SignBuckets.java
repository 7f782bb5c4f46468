package sign.query;

import java.util.List;
import q9.c_2;

/**
 * Getters return the fields as stored; a list that is never populated stays null.
 */
public final class SignBuckets {

    @c_2("tosign")
    private List<DeliveryItem> toSign;

    @c_2("signed")
    private List<DeliveryItem> signed;

    @c_2("billproblem")
    private List<DeliveryItem> billProblems;

    public final List<DeliveryItem> getBillProblems() {
        return billProblems;
    }

    public final List<DeliveryItem> getSigned() {
        return signed;
    }

    public final List<DeliveryItem> getToSign() {
        return toSign;
    }
}
