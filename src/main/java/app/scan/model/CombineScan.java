/*
 * Models a combined scan that carries photos and a vehicle number, with transient links to the
 * arrive and dispatch scans tied to it. createEntity and convert move the vehicle number through
 * columnText43 and the image path list, as JSON, through columnText45. toDispatchScan derives a
 * dispatch scan from this record's identity and status and keeps it as the second dispatch link.
 * The linked scans and the parent are transient, so they are neither serialized nor written to the
 * row.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

import app.ext.AppExtKt;
import courier.ParcelStatus;
import kotlin.collections.CollectionsKt;

public final class CombineScan extends PhotoScan<CombineScan> {

    /**
     * These links live in memory only. createEntity and convert do not carry them, so a record
     * read back from storage has all of them null.
     */
    @Nullable
    public transient ArriveScan arriveScan;
    @Nullable
    public transient ArriveScan secondArriveScan;
    @Nullable
    public transient DispatchScan dispatchScan;
    @Nullable
    public transient DispatchScan secondDispatchScan;
    @Nullable
    public transient CombineScan parentScan;
    @SerializedName("vehiclenumber")
    private String vehicleNumber;

    public CombineScan() {
        setScanType(ParcelStatus.COMBINE);
    }

    @Nullable
    public final ArriveScan getArriveScan() {
        return arriveScan;
    }

    @Nullable
    public final ArriveScan getSecondArriveScan() {
        return secondArriveScan;
    }

    public final void setArriveScan(@Nullable ArriveScan arriveScan) {
        this.arriveScan = arriveScan;
    }

    @Nullable
    public final String getVehicleNumber() {
        return vehicleNumber;
    }

    @Nullable
    public final DispatchScan getDispatchScan() {
        return dispatchScan;
    }

    @Nullable
    public final DispatchScan getSecondDispatchScan() {
        return secondDispatchScan;
    }

    public final void setSecondDispatchScan(@Nullable DispatchScan dispatchScan) {
        this.secondDispatchScan = dispatchScan;
    }

    // The value is not stored.
    public final void setCompleted(boolean z) {
    }

    // The value is not stored.
    public final void setPending(boolean z) {
    }

    @Nullable
    public final CombineScan getParentScan() {
        return parentScan;
    }

    public final void setParentScan(@Nullable CombineScan combineScan) {
        parentScan = combineScan;
    }

    public final void setDispatchScan(@Nullable DispatchScan dispatchScan) {
        this.dispatchScan = dispatchScan;
    }

    public final void setVehicleNumber(@Nullable String str) {
        this.vehicleNumber = str;
    }

    @NotNull
    public final DispatchScan toDispatchScan() {
        DispatchScan dispatchScan = new DispatchScan();
        dispatchScan.setLocalId(getLocalId());
        dispatchScan.setScanGuid(getScanGuid());
        dispatchScan.setBillCode(getBillCode());
        dispatchScan.setItem(getItem());
        dispatchScan.setScanTime(getScanTime());
        dispatchScan.setLoginUser(getLoginUser());
        dispatchScan.setScanEmployeeCode(getScanEmployeeCode());
        dispatchScan.setScanSiteCode(getScanSiteCode());
        dispatchScan.setStatus(getStatus());
        dispatchScan.setErrorMessage(getErrorMessage());
        setSecondDispatchScan(dispatchScan);
        return dispatchScan;
    }

    @NotNull
    @Override
    public DataSource createEntity() {
        Collection<?> imagePaths;
        DataSource source = super.createEntity();
        source.columnText43 = this.vehicleNumber;
        imagePaths = getImagePaths();
        // The expression is true only for a non-null, non-empty list. Two paths become a JSON
        // array string, while null or an empty list both store null.
        source.columnText45 = (imagePaths == null || imagePaths.isEmpty() ? true : false) ^ true ? AppExtKt.toJsonString(getImagePaths()) : null;
        return source;
    }

    @Override
    public CombineScan convert(DataSource dataSource) {
        List<String> list = null;
        CombineScan combineScans = new CombineScan();
        combineScans.restoreFrom(dataSource);
        combineScans.vehicleNumber = dataSource.columnText43;
        List<String> parseList = AppExtKt.parseList(dataSource.columnText45, String.class);
        // A null parse result leaves imagePaths null. Otherwise a mutable copy is set, so
        // addImagePath and saveImages can change it.
        if (parseList != null) {
            list = CollectionsKt.toMutableList(parseList);
        }
        combineScans.setImagePaths(list);
        return combineScans;
    }
}
