/*
 * Holds one line of an order as mapped by Gson from JSON keys such as itemcode and quantity, plus
 * a group reference that is not part of the JSON. Numeric fields are boxed, so a key missing from
 * the JSON leaves them null, and callers of the getters must handle null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 商品订单
 */
public final class OrderItem {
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
    // added for app.order.OrderListFragment / OrderDetailFragment
    @SerializedName("spec")
    private String spec;

    /** The order this item belongs to, set when the orders are flattened into items. */
    private transient model.Group group;

    /**
     * Returns null until setGroup has been called, because the field is transient and Gson neither
     * fills nor writes it.
     */
    public final model.Group getGroup() {
        return group;
    }

    public final void setGroup(model.Group group) {
        this.group = group;
    }

    public final String getItemCode() {
        return itemCode;
    }

    // added for app.order.OrderListFragment / OrderDetailFragment (the plan's spec)
    public final String getSpec() {
        return spec;
    }

    public final String getItemName() {
        return itemName;
    }

    public final Double getUnitPrice() {
        return unitPrice;
    }

    public final Integer getQuantity() {
        return quantity;
    }

    public final Integer getValidPeriod() {
        return validPeriod;
    }

    public final Integer getPlanVolume() {
        return this.planVolume;
    }
}
