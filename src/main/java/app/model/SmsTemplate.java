/*
 * Holds an SMS template as mapped by Gson, plus a transient selection flag for the UI.
 * getSmsCount, getCountLabel and getTitleWithCount each ask a repository, created through the
 * AppManager singleton, for the content length after templateContentParams are applied. They
 * therefore need AppManager available and redo that computation on every call.
 * buildHighlightedContent marks placeholders of the form {param} with colored spans.
 */
package app.model;

import android.text.SpannableStringBuilder;

import com.gp.android.prirobex.R;
import com.gp.android.prirobex.core.AppManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import span.TemplateLabelSpan;

import kotlin.text.StringsKt;

/**
 * 短信模板对象
 */
public final class SmsTemplate {

    @SerializedName("createtime")
    private DateTime createTime;

    @SerializedName("enabled")
    private boolean enabled = true;

    @SerializedName("remark")
    private String remark = "";

    @SerializedName("sort")
    private Object sort = "";

    @SerializedName("templatecode")
    private String templateCode = "";

    @SerializedName("templatecontent")
    private String templateContent = "";

    @SerializedName("templatecontentparams")
    private ArrayList<String> templateContentParams = new ArrayList<>();

    @SerializedName("templatetags")
    private List<String> templateTags = new ArrayList<>();

    @SerializedName("templatetitle")
    private String templateTitle = "";

    /**
     * Defaults to 1 when the JSON has no templatetype key; enabled likewise defaults to true.
     */
    @SerializedName("templatetype")
    private int templateType = 1;

    @SerializedName("templatetypename")
    private String templateTypeName = "";

    @SerializedName("updateby")
    private String updateBy = "";

    @SerializedName("updatetime")
    private DateTime updateTime;

    /**
     * Transient UI state: false after parsing and never written back to JSON.
     */
    public transient boolean selected;

    public SmsTemplate() {
    }

    // One SMS holds 70 characters
    public final int getSmsCount() {
        var resource = AppManager.Companion.getInstance().createSmsRepository();
        // Divides the computed length by 70 and rounds up: 70 gives 1, 71 gives 2, 140 gives 2 and
        // 0 gives 0.
        int count = (int) Math.ceil((double) resource.computeLengthAfterLabels(templateContent, this.templateContentParams) / (double) 70);
        return count;
    }

    public final String getCountLabel(boolean showBrackets) {
        var resource = AppManager.Companion.getInstance().createSmsRepository();
        String label;
        // With brackets the label is (N字); without them it gains a leading dollar sign, e.g. 45
        // gives (45字) or $(45字).
        if (showBrackets) {
            label = "(" + resource.computeLengthAfterLabels(templateContent, templateContentParams) + "字)";
        } else {
            label = "$(" + resource.computeLengthAfterLabels(templateContent, templateContentParams) + "字)";
        }
        return label;
    }

    public final String getTemplateCode() {
        return this.templateCode;
    }

    public final String getTemplateContent() {
        return this.templateContent;
    }

    public final String getTemplateTitle() {
        return this.templateTitle;
    }

    public final String getTitleWithCount() {
        var resource = AppManager.Companion.getInstance().createSmsRepository();
        // Appends the same count to the title, e.g. the title Notice with length 45 yields
        // Notice(45字).
        String title = templateTitle + '(' + resource.computeLengthAfterLabels(templateContent, this.templateContentParams) + "字)";
        return title;
    }

    public final ArrayList<String> getTemplateContentParams() {
        return this.templateContentParams;
    }

    public final int getTemplateType() {
        return this.templateType;
    }

    /**
     * True when exactly one parameter equals 编号, whatever other parameters exist: [编号, x] gives
     * true, [编号, 编号] gives false, and an empty or null list gives false.
     */
    public final boolean hasOnlyNumberParam() {
        boolean result;
        if (this.templateContentParams != null) {
            Iterable<String> params = this.templateContentParams;
            Collection<String> matches = new ArrayList<>();

            for (Iterator<String> iterator = params.iterator(); iterator.hasNext(); ) {
                String param = iterator.next();
                if (Intrinsics.areEqual(param, "编号")) {
                    matches.add(param);
                }
            }

            result = matches.size() == 1;
        } else {
            result = false;
        }

        return result;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    // Highlights every "{param}" placeholder in the template content
    public final SpannableStringBuilder buildHighlightedContent() {
        // The builder holds the same text as templateContent, so offsets found in that string are
        // valid span positions.
        SpannableStringBuilder builder = new SpannableStringBuilder((CharSequence) this.templateContent);
        if (this.templateContentParams != null) {
            Iterator<String> iterator = this.templateContentParams.iterator();

            while (iterator.hasNext()) {
                String param = iterator.next();
                String s = '{' + param + '}';
                // The check is case-sensitive, and a parameter with no matching placeholder in the
                // content is skipped.
                if (StringsKt.contains(getTemplateContent(), s, false)) {
                    // indexOf finds only the first occurrence, so a placeholder repeated later is
                    // highlighted once. For example, content Code {no} ready with param no spans
                    // positions 5 to 9.
                    int start = StringsKt.indexOf(getTemplateContent(), s, 0, false);
                    int end = start + s.length();
                    // Reads the primary color from the AppManager resources again for each
                    // placeholder.
                    int color = AppManager.Companion.getInstance().getResources().getColor(R.color.colorPrimary);
                    builder.setSpan(new TemplateLabelSpan(s, color), start, end, 33);
                }
            }
        }

        return builder;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public final void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

}
