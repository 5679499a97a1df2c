// Stand-in of Minecraft's numeric tags (Minecraft is not served here): one class for byte/short/int/long/float/double.
package net.minecraft.nbt;

/**
 * One class stands for all six numeric kinds, keeping the kind in id and narrowing the value to it
 * in the constructor, so new NumericTag(TAG_BYTE, 300) stores 44. Minecraft has ByteTag, IntTag
 * and the like under an abstract NumericTag.
 */
public final class NumericTag implements Tag {
    private static final long serialVersionUID = 1L;
    private final byte id;
    private final Number value;

    public NumericTag(int id, Number value) {
        if (id < TAG_BYTE || id > TAG_DOUBLE) throw new IllegalArgumentException("Not a numeric tag id: " + id);
        this.id = (byte) id;
        this.value = switch (id) {
            case TAG_BYTE -> value.byteValue();
            case TAG_SHORT -> value.shortValue();
            case TAG_INT -> value.intValue();
            case TAG_LONG -> value.longValue();
            case TAG_FLOAT -> value.floatValue();
            default -> value.doubleValue();
        };
    }

    public static NumericTag ofByte(byte v) { return new NumericTag(TAG_BYTE, v); }
    public static NumericTag ofShort(short v) { return new NumericTag(TAG_SHORT, v); }
    public static NumericTag ofInt(int v) { return new NumericTag(TAG_INT, v); }
    public static NumericTag ofLong(long v) { return new NumericTag(TAG_LONG, v); }
    public static NumericTag ofFloat(float v) { return new NumericTag(TAG_FLOAT, v); }
    public static NumericTag ofDouble(double v) { return new NumericTag(TAG_DOUBLE, v); }

    public Number getAsNumber() { return value; }
    public byte getAsByte() { return value.byteValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public byte getId() { return id; }
    @Override public NumericTag copy() { return this; }
    @Override public String getAsString() { return value.toString(); }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }
    @Override public int hashCode() { return 31 * id + value.hashCode(); }

    @Override public String toString() {
        return value + switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
