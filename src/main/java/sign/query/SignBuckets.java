/*
 * Gson-mapped response grouping DeliveryItem records into to-sign, signed and bill-problem lists.
 * The fields have no initializer, so a list stays null when its key is absent.
 */
package sign.query;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public final class SignBuckets {

    @SerializedName("tosign")
    private List<DeliveryItem> toSign;

    @SerializedName("signed")
    private List<DeliveryItem> signed;

    @SerializedName("billproblem")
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
