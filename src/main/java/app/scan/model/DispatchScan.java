/*
 * Models a dispatch scan with photos, built from a stored row or by copying another scan through
 * copyFrom. Its image path list travels as JSON in columnText43. The signed and urgent flags stay
 * in memory only, because they are transient and createEntity does not write them.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

import app.ext.AppExtKt;
import courier.ParcelStatus;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

public final class DispatchScan extends PhotoScan<DispatchScan> {

    public transient boolean signed;
    public transient boolean urgent;

    public DispatchScan() {
        setScanType(ParcelStatus.DISPATCH);
    }

    @Override
    @NotNull
    public DataSource createEntity() {
        Collection<?> imagePaths;
        DataSource dataSource = super.createEntity();
        imagePaths = getImagePaths();
        // Unlike CombineScan, column 43 holds the image path JSON here. A null or empty list
        // stores null.
        dataSource.columnText43 = (imagePaths == null || imagePaths.isEmpty() ? true : false) ^ true ? AppExtKt.toJsonString(getImagePaths()) : null;
        return dataSource;
    }

    @NotNull
    public final DispatchScan copyFrom(@NotNull BaseScanRecord<?> scanRecord) {
        setBillCode(scanRecord.getBillCode());
        setItem(scanRecord.getItem());
        org.joda.time.DateTime scanTime = scanRecord.getScanTime();
        // The dispatch time precedes the source scan time by a random offset in seconds.
        setScanTime(scanTime == null ? null : scanTime.minusSeconds(Random.Default.nextInt(60) + 10));
        setScanEmployeeCode(scanRecord.getScanEmployeeCode());
        // For a photo source the same list object is assigned, not a copy, so later changes made
        // through either scan show in both. Any other source leaves this scan's paths as they
        // were.
        if (scanRecord instanceof PhotoScan<?>) {
            setImagePaths(((PhotoScan<?>) scanRecord).getImagePaths());
        }
        return this;
    }

    public final boolean getSigned() {
        return this.signed;
    }

    public final boolean getUrgent() {
        return this.urgent;
    }

    @Override
    public DispatchScan convert(DataSource dataSource) {
        List<String> list = null;
        DispatchScan scans = new DispatchScan();
        scans.restoreFrom(dataSource);
        List<String> parseList = AppExtKt.parseList(dataSource.columnText43, String.class);
        if (parseList != null) {
            list = CollectionsKt.toMutableList(parseList);
        }
        scans.setImagePaths(list);
        return scans;
    }

    public final void setSigned(boolean z) {
        this.signed = z;
    }

    public final void setUrgent(boolean z) {
        this.urgent = z;
    }
}
