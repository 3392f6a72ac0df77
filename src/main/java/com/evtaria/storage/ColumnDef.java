package com.evtaria.storage;

import com.evtaria.sessionlog.ValueConverter;

/**
 * Column definition.
 */
public final class ColumnDef {
    /**
     * The list of column types used in database.
     */
    public enum ColumnType {
        VARCHAR,
        INTEGER,
        LONG,
        TINYINT,
        BIGINT,
        BOOLEAN,
        FLOAT,
        REAL,
        CLOB,
        BLOB;

        /**
         * Get all values of this enumeration.
         *
         * @return A list of all types.
         */
        public static ColumnType[] all() {
            // values() already returns a fresh array and the clone makes one more, so callers may
            // change the result freely.
            return ColumnType.values().clone();
        }

        /**
         * Reduce to storage types.
         *
         * @return ColumnType can be either VARCHAR or CLOB
         */
        public ColumnType toStorageType() {
            // Encrypted values are kept either as binary data (CLOB and BLOB map to CLOB) or as
            // text (every other type maps to VARCHAR).
            switch (this) {
                case CLOB:
                case BLOB:
                    return CLOB;
            }

            return VARCHAR;
        }
    }

    /**
     * Column name in the table.
     */
    private String mName;

    /**
     * Storage type of the column.
     */
    private ColumnType mType;

    /**
     * Should this column be encrypted or not.
     */
    private boolean mEncrypted;

    /**
     * Constructor.
     *
     * @param name Column name in the table.
     * @param type Column type in the table.
     * @param shouldEncrypted Encrypt the value or not.
     */
    public ColumnDef(final String name, final ColumnType type, final boolean shouldEncrypted) {
        mName = name;
        mType = type;
        mEncrypted = shouldEncrypted;
    }

    /**
     * Encode a raw data into string representation.
     *
     * @param value A raw value of the field.
     * @param converter A converter between object and encrypted string.
     * @return Encoded string representation.
     * @throws Exception If something went wrong.
     */
    public Object encode(
            final Object value, final ValueConverter converter)
            throws Exception {
        // Null passes through unencoded so it can be bound and read back as SQL NULL.
        if (value == null) {
            return null;
        }

        // Each case casts to the Java type the column expects: Integer for INTEGER and TINYINT,
        // Long for LONG and BIGINT, Double for FLOAT and REAL, byte[] for BLOB, and String for
        // VARCHAR and CLOB. Any other value type throws ClassCastException.
        switch (mType) {
            case VARCHAR:
                return converter.encodeText((String) value);

            case INTEGER:
            case TINYINT:
                return converter.encodeInt(
                        (Integer) value);

            case LONG:
            case BIGINT:
                return converter.encodeLong(
                        (Long) value);

            case FLOAT:
            case REAL:
                return converter.encodeDouble(
                        (Double) value);

            case CLOB:
                return converter.encodeText((String) value);

            case BLOB:
                return converter.encodeBlob((byte[]) value);

            default:
                // BOOLEAN lands here and is encoded from its toString form.
                return converter.encodeText(value.toString());
        }
    }

    /**
     * Column's name.
     *
     * @return Name of the column.
     */
    public String getName() {
        return mName;
    }

    /**
     * Type of the column.
     *
     * @return Type of the column.
     */
    public ColumnType getType() {
        return mType;
    }

    /**
     * Should this column be encrypted or not.
     *
     * @return True if this column is encrypted.
     */
    public boolean isEncrypted() {
        return mEncrypted;
    }

    /**
     * Get the storage type of this column.
     *
     * @return Storage type
     */
    public ColumnType getStorageType() {
        // Only encrypted columns are reduced; a plain column is stored under its declared type.
        return (mEncrypted) ? mType.toStorageType() : mType;
    }
}
