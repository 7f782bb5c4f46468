/*
 * Groups the consumption and recharge records of one response. Both lists start empty, so a
 * missing key yields an empty list, while an explicit JSON null yields null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 *  交易数据
 */
public final class TradeData {

    @SerializedName("expensesdata")
    private List<ConsumeRecord> expensesData = new ArrayList<>();

    @SerializedName("purchasedata")
    private List<RechargeInfo> purchaseData = new ArrayList<>();

    public TradeData() {
    }

    public final List<ConsumeRecord> getExpensesData() {
        return this.expensesData;
    }

    public final List<RechargeInfo> getPurchaseData() {
        return this.purchaseData;
    }

}
