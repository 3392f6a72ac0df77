package com.evtaria.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evtaria.sessionlog.ValueConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table-specific gateway to database.
 */
public final class RecordGateway {
    /**
     * Database table schema.
     */
    private TableSchema mSchema;

    /**
     * SQLite database connection.
     */
    private SQLiteDatabase mDb;

    /**
     * Converter between object and encrypted data.
     */
    private ValueConverter mConverter;

    /**
     * Constructor.
     *
     * @param db A SQLite database connection.
     * @param schema A table schema.
     * @param converter Converter between object and encrypted data.
     */
    public RecordGateway(
            final SQLiteDatabase db, final TableSchema schema,
            final ValueConverter converter) {
        mSchema = schema;
        mDb = db;
        mConverter = converter;
    }

    /**
     * Build insert SQL.
     *
     * @param tableName A table name.
     * @param names Column names.
     * @return A generated SQL.
     */
    private static String buildInsertSql(final String tableName, final List<String> names) {
        // Builds the column list and a matching "?" list in one pass, so placeholder i always
        // lines up with column i. For table t and names [a, b] the result is "INSERT INTO t(a,b)
        // VALUES (?,?);". Names are spliced in unquoted, so they must be plain column identifiers.
        // An empty list yields empty parentheses, which SQLite rejects when the statement is
        // compiled.
        StringBuilder cols = new StringBuilder("");
        StringBuilder values = new StringBuilder("");
        for (int i = 0; i < names.size(); ++i) {
            cols.append(names.get(i));
            values.append("?");
            if (i < names.size() - 1) {
                cols.append(",");
                values.append(",");
            }
        }

        return "INSERT INTO " + tableName + "(" + cols + ")"
                + " VALUES (" + values + ");";
    }

    /**
     * INSERT an object into the table.
     *
     * @param contentValues A map of column and row values.
     * @return A SQLiteStatement object.
     * @throws Exception If something went wrong.
     */
    public SQLiteStatement insert(final ContentValues contentValues)
            throws Exception {
        // The order of this list fixes the placeholder order, and the binding loop below walks the
        // same list. Every key must be a column the schema knows.
        List<String> colNames = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            colNames.add(entry.getKey());
        }

        String insertSql = RecordGateway.buildInsertSql(mSchema.getTableName(), colNames);
        SQLiteStatement preparedStatement = mDb.compileStatement(insertSql);

        // SQLite bind indexes start at 1, so the value for colNames[0] goes to parameter 1.
        for (int i = 0; i < colNames.size(); ++i) {
            String colName = colNames.get(i);
            int paramIndex = i + 1;

            ColumnDef col = mSchema.getColumn(colName);

            Object value = contentValues.get(colName);

            // Encode the value if necessary.
            if (col.isEncrypted()) {
                value = col.encode(value, mConverter);
            }

            if (value == null) {
                preparedStatement.bindNull(paramIndex);
            } else {
                // The switch goes by storage type, so an encrypted column only reaches the VARCHAR
                // or CLOB branch. Its encoded value is bound as a String or a byte[] accordingly.
                // Unencrypted integer-family values must be Long and floating values Double, or
                // the cast throws.
                switch (col.getStorageType()) {
                    case INTEGER:
                    case TINYINT:
                    case BIGINT:
                    case LONG:
                        preparedStatement.bindLong(paramIndex, (Long) value);
                        break;

                    case FLOAT:
                    case REAL:
                        preparedStatement.bindDouble(paramIndex, (Double) value);
                        break;

                    case CLOB:
                    case BLOB:
                        preparedStatement.bindBlob(paramIndex, (byte[]) value);
                        break;

                    case VARCHAR:
                        preparedStatement.bindString(paramIndex, (String) value);
                        break;

                    default:
                        preparedStatement.bindString(paramIndex, value.toString());
                        break;
                }
            }
        }

        // The statement is returned compiled and bound but not executed; the caller must execute
        // and close it.
        return preparedStatement;
    }

    /**
     * SELECT an object from the table.
     *
     * @param columnNames Column names.
     * @param querySql A query SQL.
     * @param filterColumnNames Filter column names.
     * @param filterValues Filter values.
     * @param orderByClause Order by clause.
     * @return An instance of record cursor.
     * @throws Exception Something went wrong.
     */
    public RowCursor query(
            final List<String> columnNames,
            final String querySql,
            final List<String> filterColumnNames,
            final List<Object> filterValues,
            final String orderByClause) throws Exception {
        // "0" selects the query without a LIMIT clause.
        return query(columnNames, querySql, filterColumnNames, filterValues, orderByClause, "0");
    }

    /**
     * SELECT an object from the table.
     *
     * @param columnNames Column names.
     * @param querySql A query SQL.
     * @param filterColumnNames Filter column names.
     * @param filterValues Filter values.
     * @param orderByClause Order by clause.
     * @param limit The limit, 0 means no limit.
     * @return An instance of record cursor.
     * @throws Exception Something went wrong.
     */
    public RowCursor query(
            final List<String> columnNames,
            final String querySql,
            final List<String> filterColumnNames,
            final List<Object> filterValues,
            final String orderByClause,
            final String limit) throws Exception {
        // Stays empty when either filter list is null, so querySql must then contain no
        // placeholders.
        String[] filterValueStrings = {};

        if (filterColumnNames != null && filterValues != null) {
            if (filterColumnNames.size() != filterValues.size()) {
                throw new IllegalArgumentException(
                        "filterColumnNames must be"
                        + " equal sized than filterValues");
            }

            filterValueStrings = new String[filterColumnNames.size()];

            for (int i = 0; i < filterColumnNames.size(); ++i) {
                String colName = filterColumnNames.get(i);
                ColumnDef col = mSchema.getColumn(colName);

                // Encrypted filters are compared in encoded form, so a row matches only when its
                // stored encoding equals this one. Unencrypted values go through toString, so a
                // null filter value throws.
                if (col.isEncrypted()) {
                    filterValueStrings[i] = (String) col.encode(filterValues.get(i), mConverter);
                } else {
                    filterValueStrings[i] = filterValues.get(i).toString();
                }
            }
        }

        Cursor sqliteCursor = null;
        // Integer.valueOf throws on a null or non-numeric limit. Zero or a negative value selects
        // the overload without a LIMIT clause.
        if (Integer.valueOf(limit) > 0) {
            sqliteCursor = mDb.query(
                    mSchema.getTableName(),
                    columnNames.toArray(new String[columnNames.size()]),
                    querySql,
                    filterValueStrings, null, null, orderByClause, limit);
        } else {
            sqliteCursor = mDb.query(
                    mSchema.getTableName(),
                    columnNames.toArray(new String[columnNames.size()]),
                    querySql,
                    filterValueStrings, null, null, orderByClause);
        }

        // The returned cursor owns sqliteCursor and reads columns by their position in
        // columnNames; it must be closed when done.
        return new RowCursor(mSchema, columnNames, sqliteCursor, mConverter);
    }
}
