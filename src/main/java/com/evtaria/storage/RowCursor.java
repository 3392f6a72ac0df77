package com.evtaria.storage;

import android.database.Cursor;

import com.evtaria.sessionlog.ValueConverter;

import java.util.List;

/**
 * Cursor class for iterating result rows.
 */
public final class RowCursor {
    /**
     * Table schema.
     */
    private TableSchema mSchema;

    /**
     * Column names included in this cursor.
     */
    private List<String> mColumns;

    /**
     * Backing SQLite cursor.
     */
    private Cursor mCursor;

    /**
     * Converter used to decode encrypted data.
     */
    private final ValueConverter mConverter;

    /**
     * Constructor.
     *
     * @param schema A table schema.
     * @param columns A list of columns to be retrieved.
     * @param cursor A SQLite cursor from a query statement.
     * @param converter Converter between encrypted and raw data.
     */
    public RowCursor(
            final TableSchema schema,
            final List<String> columns,
            final Cursor cursor,
            final ValueConverter converter) {
        mSchema = schema;
        mColumns = columns;
        mCursor = cursor;
        mConverter = converter;
    }

    /**
     * Get a typed value of a column.
     *
     * @param columnName A column name.
     * @return A typed value.
     * @throws Exception Something went wrong.
     */
    public Object getValue(final String columnName) throws Exception {
        // The index is the name's position in the list passed to query, which is also the
        // projection order.
        ColumnDef col = mSchema.getColumn(columnName);
        int columnIndex = mColumns.indexOf(columnName);

        Object ret;
        // Reads by storage type. An encrypted column arrives as a String or a byte[] whatever its
        // declared type. A plain INTEGER or TINYINT comes back as an Integer even though insert
        // binds it as a long.
        switch (col.getStorageType()) {
            case INTEGER:
            case TINYINT:
                ret = mCursor.getInt(columnIndex);
                break;

            case BIGINT:
            case LONG:
                ret = mCursor.getLong(columnIndex);
                break;

            case FLOAT:
            case REAL:
                ret = mCursor.getDouble(columnIndex);
                break;

            case CLOB:
            case BLOB:
                ret = mCursor.getBlob(columnIndex);
                break;

            case BOOLEAN:
            case VARCHAR:
                ret = mCursor.getString(columnIndex);
                break;

            default:
                ret = mCursor.getString(columnIndex);
                break;
        }

        // Decode the value by the declared column type if necessary.
        if (col.isEncrypted() && ret != null) {
            // Decoding goes by declared type, turning the stored form back into the caller's type.
            // For example, an encrypted INTEGER read as text is passed to decodeInt. A null read
            // skips this step and is returned as is.
            switch (col.getType()) {
                case BLOB:
                    ret = mConverter.decodeBlob((byte[]) ret);
                    break;

                case CLOB:
                case VARCHAR:
                    ret = mConverter.decodeText((String) ret);
                    break;

                case INTEGER:
                case TINYINT:
                    ret = mConverter.decodeInt((String) ret);
                    break;

                case BIGINT:
                case LONG:
                    ret = mConverter.decodeLong((String) ret);
                    break;

                case FLOAT:
                case REAL:
                    ret = mConverter.decodeDouble((String) ret);
                    break;

                default:
                    ret = mConverter.decodeText(ret.toString());
                    break;
            }
        }

        return ret;
    }

    /**
     * Move the cursor to the first item.
     *
     * @return True if there is at least one item.
     */
    public boolean moveToFirst() {
        return mCursor.moveToFirst();
    }

    /**
     * Move the cursor to the next item.
     *
     * @return True if the cursor moved to a next item.
     */
    public boolean moveToNext() {
        return mCursor.moveToNext();
    }

    /**
     * Check whether this cursor has been closed.
     *
     * @return True if this cursor has been closed.
     */
    public boolean isClosed() {
        return mCursor.isClosed();
    }

    /**
     * Close this cursor.
     */
    public void close() {
        // Releases the backing SQLite cursor; callers must call this once they are done reading.
        mCursor.close();
    }
}
