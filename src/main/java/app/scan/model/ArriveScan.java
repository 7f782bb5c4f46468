/*
 * Models an arrival scan that can be derived from another scan and carries a vehicle number. It
 * maps to and from a DataSource row. copyFrom fills it from a source scan, createEntity adds the
 * vehicle number to the base columns, and convert rebuilds a new instance from a stored row. The
 * parent link is transient, so neither the JSON nor the row keeps it.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.gp.android.prirobex.core.AppManager;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import courier.ParcelStatus;
import kotlin.random.Random;

public final class ArriveScan extends BaseScanRecord<ArriveScan> {

    @SerializedName("vehiclenumber")
    private String vehicleNumber;
    @Nullable
    public transient ArriveScan parentScan;

    public ArriveScan() {
        setScanType(ParcelStatus.ARRIVE);
    }

    @Nullable
    public final String getVehicleNumber() {
        return vehicleNumber;
    }

    public final void setVehicleNumber(@Nullable String s) {
        vehicleNumber = s;
    }

    @NotNull
    public final ArriveScan copyFrom(@NotNull BaseScanRecord<?> scan) {
        setBillCode(scan.getBillCode());
        setItem(scan.getItem());
        org.joda.time.DateTime scanTime = scan.getScanTime();
        // The arrive time precedes the source scan time by a random offset in seconds.
        setScanTime(scanTime == null ? null : scanTime.minusSeconds(Random.Default.nextInt(60) + 70));
        setScanEmployeeCode(scan.getScanEmployeeCode());
        String vehicleNumber = null;
        // A null item, or any item other than the two switch cases, leaves the vehicle number null
        // and clears any earlier value.
        if (getItem() != null) {
            switch (getItem()) {
                case YTO:
                    vehicleNumber = AppManager.Companion.getInstance().getUserInfo().getYtVehicleNumber();
                    break;
                case JT:
                    vehicleNumber = AppManager.Companion.getInstance().getUserInfo().getJtTaskNumber();
                    break;
            }
        }
        this.vehicleNumber = vehicleNumber;
        return this;
    }

    @NotNull
    @Override
    public DataSource createEntity() {
        DataSource dataStore = super.createEntity();
        dataStore.columnText43 = getVehicleNumber();
        return dataStore;
    }

    @Override
    public ArriveScan convert(@NotNull DataSource entity) {
        ArriveScan scan = new ArriveScan();
        scan.restoreFrom(entity);
        scan.setVehicleNumber(entity.columnText43);
        return scan;
    }

    @Nullable
    public final ArriveScan getParentScan() {
        return parentScan;
    }

    public final void setParentScan(@Nullable ArriveScan arriveScan) {
        parentScan = arriveScan;
    }
}
