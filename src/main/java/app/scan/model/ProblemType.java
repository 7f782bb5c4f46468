/*
 * Describes a problem type read from JSON, with child types, selectable descriptions and picture
 * rules, plus local fields for version and account type. The picture getters and needsPicture read
 * from the selected description when one is set, and fall back to the type's own values otherwise.
 * isPictureCountInvalid combines those rules with localAccountType, where -1 means no account type
 * has been set. label and selectedDescription are transient, so they are never serialized.
 */
package app.scan.model;

import com.gp.android.prirobex.core.AppManager;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProblemType {

    @SerializedName("id")
    private String typeId;
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("descriptionlist")
    private List<ProblemDescription> descriptions;
    /**
     * Child types are of the same class, so types can nest.
     */
    @SerializedName("children")
    private List<ProblemType> children;
    @Nullable
    public transient String label;
    @Nullable
    public transient ProblemDescription selectedDescription;
    /**
     * Boxed, so JSON may leave it null. Comparisons use areEqual against true, so null counts as
     * false.
     */
    @SerializedName("needpicture")
    private Boolean needPicture = false;
    @SerializedName("pictureminamount")
    private int pictureMinAmount;
    @SerializedName("picturemaxamount")
    private int pictureMaxAmount;
    @SerializedName("picturestandard")
    private String pictureStandard;
    /**
     * Set from the app's version code when the object is constructed. A JSON value under
     * localVersionCode overwrites it.
     */
    @SerializedName("localVersionCode")
    private int localVersionCode = AppManager.Companion.getInstance().getVersionCode();
    /**
     * -1 marks an unset account type; isLocalAccountSet and isPictureCountInvalid both test for
     * it.
     */
    @SerializedName("localAccountType")
    private int localAccountType = -1;

    public ProblemType()
    {
    }

    public final List<ProblemDescription> getDescriptions() {
        return descriptions;
    }

    public final List<ProblemType> getChildren() {
        return children;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    @Nullable
    public final String getLabel() {
        return label;
    }

    @Nullable
    public final ProblemDescription getSelectedDescription() {
        return selectedDescription;
    }

    public final void setSelectedDescription(@Nullable ProblemDescription problemDescription) {
        selectedDescription = problemDescription;
    }

    public final void setLabel(@Nullable String str) {
        label = str;
    }

    public final String getPictureStandard() {
        // A selected description wins even when its own standard is null, so the type's value is
        // not used as a fallback in that case.
        if (selectedDescription != null) {
            ProblemDescription problemDescription = selectedDescription;
            Intrinsics.checkNotNull(problemDescription);
            return problemDescription.getPictureStandard();
        }
        return pictureStandard;
    }

    public final int getPictureMinAmount() {
        if (selectedDescription != null) {
            ProblemDescription problemDescription = selectedDescription;
            Intrinsics.checkNotNull(problemDescription);
            return problemDescription.getPictureMinAmount();
        }
        return pictureMinAmount;
    }

    public final int getPictureMaxAmount() {
        if (selectedDescription != null) {
            ProblemDescription problemDescription = selectedDescription;
            Intrinsics.checkNotNull(problemDescription);
            return problemDescription.getPictureMaxAmount();
        }
        return pictureMaxAmount;
    }

    public final int getLocalAccountType() {
        return localAccountType;
    }

    public final int getLocalVersionCode() {
        return localVersionCode;
    }

    public final boolean isLocalAccountSet() {
        return needsPicture() && localAccountType != -1;
    }

    public final boolean needsPicture() {
        // With a description selected, only its needPicture flag and minimum count decide.
        // Otherwise the type's own flag or a minimum above zero decides, so a type with
        // needPicture null and a minimum of 2 still needs pictures.
        if (selectedDescription != null) {
            ProblemDescription problemDescription = selectedDescription;
            Intrinsics.checkNotNull(problemDescription);
            if (Intrinsics.areEqual(problemDescription.getNeedPicture(), true)) {
                return true;
            }
            ProblemDescription problemDescription2 = selectedDescription;
            Intrinsics.checkNotNull(problemDescription2);
            return problemDescription2.getPictureMinAmount() > 0;
        }
        return Intrinsics.areEqual(needPicture, true) || getPictureMinAmount() > 0;
    }

    public final boolean isPictureCountInvalid(@Nullable List<String> list) {
        // With no account type set, only the maximum is checked. For a maximum of 3, four paths
        // are invalid, while none or three pass.
        if (localAccountType == -1) {
            if ((list == null || list.isEmpty()) || list.size() <= getPictureMaxAmount()) {
                return false;
            }
        } else if (!needsPicture() || ((list != null && !list.isEmpty()) && list.size() >= getPictureMinAmount() && list.size() <= getPictureMaxAmount())) {
            return false;
        }
        return true;
    }

    public final void setLocalAccountType(int i) {
        localAccountType = i;
    }

    public static final class ConstructorMarker {
    }

    /**
     * Holds one editable field of a description, read from an editformlist entry as format, text
     * and type.
     */
    public static final class ProblemForm {
        @SerializedName("format")
        private String format;
        @SerializedName("text")
        private String text;
        @SerializedName("type")
        private int type;

        public final String getFormat() {
            return format;
        }

        public final String getText() {
            return text;
        }

        public final int getType() {
            return type;
        }
    }

    /**
     * Holds the picture rules and edit forms for one description. When it is set as a type's
     * selectedDescription, these values replace the type's own.
     */
    public static final class ProblemDescription {
        @SerializedName("content")
        private String content;
        @SerializedName("editformlist")
        private List<ProblemForm> forms;
        @SerializedName("needpicture")
        private Boolean needPicture = false;
        @SerializedName("pictureminamount")
        private int pictureMinAmount;
        @SerializedName("picturemaxamount")
        private int pictureMaxAmount;
        @SerializedName("picturestandard")
        private String pictureStandard;

        public final String getContent() {
            return content;
        }

        public final List<ProblemForm> getForms() {
            return forms;
        }

        public final Boolean getNeedPicture() {
            return needPicture;
        }

        public final int getPictureMaxAmount() {
            return pictureMaxAmount;
        }

        public final int getPictureMinAmount() {
            return pictureMinAmount;
        }

        public final String getPictureStandard() {
            return pictureStandard;
        }
    }
}
