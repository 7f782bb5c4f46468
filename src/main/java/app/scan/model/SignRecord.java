/*
 * Represents a sign-for scan. The constructor fixes the scan type to SIGN, so the inherited
 * queries and row columns use its key. createEntity adds the signer in column_text_07 and the
 * image paths as JSON in column_text_08, and convert reads both back after restoreFrom. The
 * transient signing, signature, printing and sync flags exist only in memory.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import courier.ParcelStatus;
import app.ext.AppExtKt;
import kotlin.collections.CollectionsKt;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;

/**
 * 签收扫描记录。
 */
public final class SignRecord extends PhotoScan<SignRecord> {
    /**
     * 签收人。
     */
    @SerializedName("signman")
    private String signer;

    public transient boolean signed;

    public transient boolean signatureAttached;

    public transient boolean printed;

    public transient boolean synced;

    public SignRecord() {
        setScanType(ParcelStatus.SIGN);
    }

    public final boolean isPrinted() {
        return printed;
    }

    public final boolean isSynced() {
        return synced;
    }

    public final boolean isSigned() {
        return signed;
    }

    public final boolean isSignatureAttached() {
        return signatureAttached;
    }

    public final String getSigner() {
        return signer;
    }

    public final void setSigned(boolean signed) {
        this.signed = signed;
    }

    public final void setSignatureAttached(boolean signatureAttached) {
        this.signatureAttached = signatureAttached;
    }

    public final void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    public final void setSigner(String signer) {
        this.signer = signer;
    }

    @Override
    public String getSummary() {
        return "签收人：" + signer;
    }

    @Override
    public DataSource createEntity() {
        DataSource entity = super.createEntity();
        entity.column_text_07 = getSigner();
        Collection<?> images = getImagePaths();
        // An empty or null path list is stored as null rather than as an empty JSON array.
        entity.column_text_08 = images == null || images.isEmpty() ? null : AppExtKt.toJsonString(getImagePaths());
        return entity;
    }

    @Override
    public SignRecord convert(DataSource source) {
        // Creates a new record rather than filling this instance, which serves only as the
        // converter.
        SignRecord record = new SignRecord();
        record.restoreFrom(source);
        record.setSigner(source.column_text_07);
        List<String> images = AppExtKt.parseList(source.column_text_08, String.class);
        // Parsed paths are copied into a mutable list; a null parse result leaves the paths null.
        record.setImagePaths(images == null ? null : CollectionsKt.toMutableList(images));
        return record;
    }
}
