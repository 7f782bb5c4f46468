/*
 * Keeps scan GUIDs in the local table under a type name built from the current user's name, so
 * each account's rows are kept apart. createEntity writes a row and convert reads one back.
 * getTypeFilter and getOrderedQuery select rows for whoever is logged in when they are called.
 */
package app.scan.model;

import com.ixvoro.android.kit.tool.sqlite.DataSource;
import com.ixvoro.android.kit.tool.sqlite.DataSourceConverter;
import com.gp.android.prirobex.core.AppManager;

/**
 * 按当前用户区分类型的签收人记录。
 */
public final class SignManRecord implements DataSourceConverter<SignManRecord> {
    public long localId;

    public String scanGuid;

    public final String getScanGuid() {
        return scanGuid;
    }

    public final long getLocalId() {
        return localId;
    }

    public final String getOrderedQuery() {
        return getTypeFilter() + " order by column_time desc";
    }

    public final String getTypeFilter() {
        return "column_type ='"
                + BaseScanRecord.escapeSql(getTypeName())
                + "'";
    }

    public final void setScanGuid(String scanGuid) {
        this.scanGuid = scanGuid;
    }

    public final void setLocalId(long localId) {
        this.localId = localId;
    }

    public final String getTypeName() {
        // Read from the cached account on every call, so rows written under one user stop matching
        // once another user logs in.
        return "SignMan" + AppManager.Companion.getInstance().getPageRepository().getCachedAccount().getUserName();
    }

    @Override
    public SignManRecord convert(DataSource source) {
        SignManRecord record = new SignManRecord();
        record.setLocalId(source.id);
        record.setScanGuid(source.column_text_01);
        return record;
    }

    @Override
    public DataSource createEntity() {
        DataSource entity = new DataSource();
        entity.id = getLocalId();
        entity.column_type = getTypeName();
        entity.column_time = System.currentTimeMillis();
        entity.column_text_01 = getScanGuid();
        return entity;
    }
}
