// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an NBT list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public Tag get(int index) {
        return tags.get(index);
    }

    public Tag set(int index, Tag tag) {
        return tags.set(index, tag);
    }

    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    public Tag remove(int index) {
        return tags.remove(index);
    }

    public int size() {
        return tags.size();
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    public int sizeInBytes() {
        return 36 + tags.stream().mapToInt(tag -> 4 + tag.sizeInBytes()).sum();
    }

    @Override
    public String toString() {
        return tags.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
