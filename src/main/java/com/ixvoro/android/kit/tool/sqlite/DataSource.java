/*
 * Row object for the single SQLite table DataSource, a generic store of a row id, a type string, a
 * time value, 63 nullable text slots and 34 long slots. The camel-case fields line up with the
 * table's columns column_id, column_type, column_time, column_text_01 to 63 and column_integer_01
 * to 34 as created in DataSourceLite_Impl. A second set of fields repeats some of these columns
 * under the table's own column names, so one column can be held in two fields of the same row.
 */
package com.ixvoro.android.kit.tool.sqlite;

public class DataSource {
    /**
     * Maps to column_id, the AUTOINCREMENT primary key that save matches existing rows by.
     */
    public long columnId;
    /**
     * Maps to column_type, which the table allows to be NULL.
     */
    public String columnType;
    /**
     * Maps to column_time, declared NOT NULL; a primitive long always has a value, 0 when never
     * set.
     */
    public long columnTime;

    /**
     * column_text_01 through column_text_63 are nullable TEXT columns, so an unset slot stays
     * null.
     */
    public String columnText01;
    public String columnText02;
    public String columnText03;
    public String columnText04;
    public String columnText05;
    public String columnText06;
    public String columnText07;
    public String columnText08;
    public String columnText09;
    public String columnText10;
    public String columnText11;
    public String columnText12;
    public String columnText13;
    public String columnText14;
    public String columnText15;
    public String columnText16;
    public String columnText17;
    public String columnText18;
    public String columnText19;
    public String columnText20;
    public String columnText21;
    public String columnText22;
    public String columnText23;
    public String columnText24;
    public String columnText25;
    public String columnText26;
    public String columnText27;
    public String columnText28;
    public String columnText29;
    public String columnText30;
    public String columnText31;
    public String columnText32;
    public String columnText33;
    public String columnText34;
    public String columnText35;
    public String columnText36;
    public String columnText37;
    public String columnText38;
    public String columnText39;
    public String columnText40;
    public String columnText41;
    public String columnText42;
    public String columnText43;
    public String columnText44;
    public String columnText45;
    public String columnText46;
    public String columnText47;
    public String columnText48;
    public String columnText49;
    public String columnText50;
    public String columnText51;
    public String columnText52;
    public String columnText53;
    public String columnText54;
    public String columnText55;
    public String columnText56;
    public String columnText57;
    public String columnText58;
    public String columnText59;
    public String columnText60;
    public String columnText61;
    public String columnText62;
    public String columnText63;

    /**
     * column_integer_01 through column_integer_34 are NOT NULL INTEGER columns; the long fields
     * start at 0, which gives every unset slot a value.
     */
    public long columnInteger01;
    public long columnInteger02;
    public long columnInteger03;
    public long columnInteger04;
    public long columnInteger05;
    public long columnInteger06;
    public long columnInteger07;
    public long columnInteger08;
    public long columnInteger09;
    public long columnInteger10;
    public long columnInteger11;
    public long columnInteger12;
    public long columnInteger13;
    public long columnInteger14;
    public long columnInteger15;
    public long columnInteger16;
    public long columnInteger17;
    public long columnInteger18;
    public long columnInteger19;
    public long columnInteger20;
    public long columnInteger21;
    public long columnInteger22;
    public long columnInteger23;
    public long columnInteger24;
    public long columnInteger25;
    public long columnInteger26;
    public long columnInteger27;
    public long columnInteger28;
    public long columnInteger29;
    public long columnInteger30;
    public long columnInteger31;
    public long columnInteger32;
    public long columnInteger33;
    public long columnInteger34;

    /**
     * The same columns under the names the record converters use (id, column_type, column_time,
     * column_text_NN, column_integer_NN). DataSourceDao_Impl reads each column into both names and
     * writes the camel-case field when it is set, else this one.
     */
    public long id;
    public String column_type;
    public long column_time;
    /**
     * Only text slots 01 to 08, 12, 13 and 30 to 32 have a second field here; the rest exist under
     * their camel-case name alone.
     */
    public String column_text_01;
    public String column_text_02;
    public String column_text_03;
    public String column_text_04;
    public String column_text_05;
    public String column_text_06;
    public String column_text_07;
    public String column_text_08;
    public String column_text_12;
    public String column_text_13;
    public String column_text_30;
    public String column_text_31;
    public String column_text_32;
    /**
     * Of the integer slots, only 01 and 30 have a second field.
     */
    public long column_integer_01;
    public long column_integer_30;
}
