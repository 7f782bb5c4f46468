/*
 * Turns a stored DataSource row into a caller type T, and supplies DataSource instances through
 * createEntity.
 */
package com.ixvoro.android.kit.tool.sqlite;

public interface DataSourceConverter<T> {

    T convert(DataSource original);

    DataSource createEntity();
}
