// Stand-in of Minecraft's CompoundTag (Minecraft is not served here): a map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final long serialVersionUID = 1L;
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores the tag under the key; returns the previous tag or null. */
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putByte(String key, byte value) { put(key, NumericTag.ofByte(value)); }
    public void putShort(String key, short value) { put(key, NumericTag.ofShort(value)); }
    public void putInt(String key, int value) { put(key, NumericTag.ofInt(value)); }
    public void putLong(String key, long value) { put(key, NumericTag.ofLong(value)); }
    public void putFloat(String key, float value) { put(key, NumericTag.ofFloat(value)); }
    public void putDouble(String key, double value) { put(key, NumericTag.ofDouble(value)); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    /**
     * The type must match exactly in this stub. Minecraft's CompoundTag also accepts 99 as any
     * numeric kind, so here asking for 99 gives false even for an int tag.
     */
    public boolean contains(String key, int type) { Tag t = tags.get(key); return t != null && t.getId() == type; }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? 0 : t.getId(); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public Tag remove(String key) { return tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : null;
    }

    public byte getByte(String key) { Number n = number(key); return n == null ? 0 : n.byteValue(); }
    public short getShort(String key) { Number n = number(key); return n == null ? 0 : n.shortValue(); }
    public int getInt(String key) { Number n = number(key); return n == null ? 0 : n.intValue(); }
    public long getLong(String key) { Number n = number(key); return n == null ? 0L : n.longValue(); }
    public float getFloat(String key) { Number n = number(key); return n == null ? 0f : n.floatValue(); }
    public double getDouble(String key) { Number n = number(key); return n == null ? 0d : n.doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The stored compound, or a new empty one (not stored) when missing or of another kind. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list when its element kind matches (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override public String getAsString() { return toString(); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)) + ":" + v));
        return j.toString();
    }
}
