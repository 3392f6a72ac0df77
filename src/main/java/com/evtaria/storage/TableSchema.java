package com.evtaria.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table's name and its column definitions, looked up by column name.
 */
public final class TableSchema {
    private final String mTableName;
    private final Map<String, ColumnDef> mColumns = new LinkedHashMap<String, ColumnDef>();

    public TableSchema(final String tableName, final ColumnDef... columns) {
        mTableName = tableName;
        for (ColumnDef column : columns) {
            mColumns.put(column.getName(), column);
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /**
     * @throws IllegalArgumentException for a column the table does not have.
     */
    public ColumnDef getColumn(final String name) {
        ColumnDef column = mColumns.get(name);
        if (column == null) {
            throw new IllegalArgumentException("No column " + name + " in " + mTableName);
        }
        return column;
    }
}
