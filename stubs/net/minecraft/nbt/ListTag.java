// Stand-in of Minecraft's ListTag (Minecraft is not served here): an ordered list of tags of one kind.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ListTag implements Tag {
    private static final long serialVersionUID = 1L;
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** Adds the tag; refused (false) when its kind differs from the list's element kind. */
    public boolean add(Tag tag) {
        if (tag == null) return false;
        // A null tag or a tag of another kind gives false in this stub, whereas Minecraft's
        // ListTag throws.
        if (!list.isEmpty() && tag.getId() != type) return false;
        type = tag.getId();
        return list.add(tag);
    }

    public Tag get(int i) { return list.get(i); }
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }
    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public void clear() { list.clear(); type = 0; }
    public byte getElementType() { return list.isEmpty() ? 0 : type; }

    public CompoundTag getCompound(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public String getString(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof StringTag s) return s.getAsString();
        return "";
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public String getAsString() { return toString(); }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Tag t : list) j.add(t.toString());
        return j.toString();
    }
}
