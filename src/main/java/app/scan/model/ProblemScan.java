/*
 * Models a problem scan carrying a type code, type name, description and photos. It also has
 * enabled and confirmed flags and a chosen ProblemType, which are kept only in memory.
 * createEntity writes the three text fields and the image path JSON to columnText43, 45, 47 and
 * 49, and convert reads the same columns back into a new instance.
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

public final class ProblemScan extends PhotoScan<ProblemScan> {

    @SerializedName("typecode")
    private String typeCode;
    @SerializedName("typename")
    private String typeName;
    @SerializedName("description")
    private String description;
    @Nullable
    public transient ProblemType problemType;
    public transient boolean enabled;
    public transient boolean confirmed;


    public ProblemScan() {
        setScanType(ParcelStatus.PROBLEM);
        // New scans start enabled, while confirmed starts false.
        enabled = true;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    @Nullable
    public final ProblemType getProblemType() {
        return problemType;
    }

    @Nullable
    public final String getTypeCode() {
        return typeCode;
    }

    @Nullable
    public final String getTypeName() {
        return typeName;
    }

    public final void setTypeCode(@Nullable String str) {
        typeCode = str;
    }

    public final void setDescription(@Nullable String str) {
        description = str;
    }

    public final void setTypeName(@Nullable String str) {
        typeName = str;
    }

    @NotNull
    @Override
    public String getSummary() {
        // String concatenation turns a null type name into the text null after the fixed prefix.
        return "问题件类型：" + typeName;
    }

    @NotNull
    @Override
    public DataSource createEntity() {
        Collection<?> imagePaths;
        DataSource source = super.createEntity();
        source.columnText43 = description;
        source.columnText45 = typeCode;
        source.columnText47 = typeName;
        imagePaths = getImagePaths();
        // JSON is stored only for a non-empty list; null or empty becomes null.
        source.columnText49 = (imagePaths == null || imagePaths.isEmpty() ? true : false) ^ true ? AppExtKt.toJsonString(getImagePaths()) : null;
        return source;
    }

    @Override
    public ProblemScan convert(@NotNull DataSource dataSource) {
        List<String> list = null;
        ProblemScan scans = new ProblemScan();
        scans.restoreFrom(dataSource);
        scans.setDescription(dataSource.columnText43);
        scans.setTypeCode(dataSource.columnText45);
        scans.setTypeName(dataSource.columnText47);
        List<String> parseList = AppExtKt.parseList(dataSource.columnText49, String.class);
        if (parseList != null) {
            list = CollectionsKt.toMutableList(parseList);
        }
        scans.setImagePaths(list);
        return scans;
    }


    public final boolean getConfirmed() {
        return this.confirmed;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final void setConfirmed(boolean z) {
        this.confirmed = z;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setProblemType(@Nullable ProblemType problemType2) {
        problemType = problemType2;
    }
}
