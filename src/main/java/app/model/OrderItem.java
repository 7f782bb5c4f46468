package app.model;

import gson.SerializedName;

/**
 * 商品订单
 */
public final class OrderItem {
    /**
     * Every field is boxed, so a key missing from the payload leaves null rather than 0.
     */
    @SerializedName("itemcode")
    private String itemCode;
    @SerializedName("itemcommoditytype")
    private Integer commodityType;
    @SerializedName("itemcommoditytypename")
    private String commodityTypeName;
    @SerializedName("itemname")
    private String itemName;
    @SerializedName("itemunitprice")
    private Double unitPrice;
    @SerializedName("planvolume")
    private Integer planVolume;
    @SerializedName("quantity")
    private Integer quantity;
    @SerializedName("validperiod")
    private Integer validPeriod;

    /**
     * Returns null when planvolume is absent.
     */
    public final Integer getPlanVolume() {
        return this.planVolume;
    }
}
