/*
 * Stores a search keyword with an optional corpType in a shared DataSource row, tagged with the
 * cached account's user code. buildTableName makes the per-user tag and buildColumnFilter turns it
 * into a SQL condition. createEntity and convert map the fields to and from fixed text columns.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;
import com.gp.android.prirobex.core.AppManager;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import app.ext.AppExtKt;

public final class KeywordEntity implements DataSourceConverter<KeywordEntity> {

    @SerializedName("keyword")
    private String keyword;

    @SerializedName("corptype")
    private Integer corpType;

    public final Integer getCorpType() {
        return corpType;
    }

    public final String getKeyword() {
        return keyword;
    }

    public final void setCorpType(Integer num) {
        corpType = num;
    }

    public final void setKeyword(String str) {
        keyword = str;
    }

    @NotNull
    public final String buildTableName() {
        // The tag is the prefix Keyword followed by the user code, so each account gets its own
        // tag value.
        return "Keyword" + AppExtKt.toNonNullString(AppManager.Companion.getInstance().getPageRepository().getCachedAccount().getUserCode());
    }

    @NotNull
    public final String buildColumnFilter() {
        // Single quotes are doubled so the value stays inside the SQL literal.
        return "column_type ='" + buildTableName().replace("'", "''") + "'";
    }

    @NotNull
    @Override
    public DataSource createEntity() {
        DataSource dataSource = new DataSource();
        dataSource.columnText28 = buildTableName();
        // Records the write time in epoch milliseconds. convert does not read it back, nor the tag
        // in columnText28.
        dataSource.columnInteger24 = System.currentTimeMillis();
        dataSource.columnText31 = getKeyword();
        Integer num = getCorpType();
        dataSource.columnText33 = num == null ? null : num.toString();
        return dataSource;
    }

    @Override
    public KeywordEntity convert(@NotNull DataSource dataSource) {
        KeywordEntity keywordEntity = new KeywordEntity();
        keywordEntity.setKeyword(dataSource.columnText31);
        // Integer.parseInt throws on text that is not a whole number, so the parsing runs inside
        // callSafely rather than directly.
        keywordEntity.setCorpType(AppManager.Companion.getInstance().getKit().callSafely(() -> {
            return parseCorpType(dataSource);
        }));
        return keywordEntity;
    }

    public static final Integer parseCorpType(DataSource dataSource) {
        String corpType = dataSource.columnText33;
        // A stored "7" gives 7, and a null column gives null.
        return corpType == null ? null : Integer.parseInt(corpType);
    }
}
