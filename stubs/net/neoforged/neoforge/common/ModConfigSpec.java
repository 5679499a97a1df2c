// Stand-in of NeoForge's ModConfigSpec (NeoForge is not served here): typed config values kept in a TOML file via night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : this.values) v.spec = this;
    }

    public List<ConfigValue<?>> getValues() { return values; }
    public boolean isLoaded() { return loaded; }
    public Path getFile() { return file; }

    /** Reads the TOML file (defaults for missing/invalid values, then rewrites it), or creates it with defaults. */
    public synchronized void load(Path file) {
        this.file = file;
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                cfg.load();
                for (ConfigValue<?> v : values) {
                    Object raw = cfg.get(v.path);
                    if (!v.accept(raw)) rewrite = true;
                }
            } catch (RuntimeException e) {
                System.err.println("[ModConfigSpec] Could not read " + file + ", using defaults: " + e);
                for (ConfigValue<?> v : values) v.reset();
            }
        } else {
            for (ConfigValue<?> v : values) v.reset();
        }
        loaded = true;
        if (rewrite) save();
    }

    /** Writes every current value (with its comment) to the loaded file. */
    public synchronized void save() {
        if (!loaded || file == null) throw new IllegalStateException("Cannot save config value before config is loaded");
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .preserveInsertionOrder().sync().build()) {
                for (ConfigValue<?> v : values) {
                    cfg.set(v.path, v.value);
                    if (v.comment != null) cfg.setComment(v.path, v.comment);
                }
                cfg.save();
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not save config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder() {}

        public Builder push(String name) { section.add(name); return this; }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without push()");
            section.remove(section.size() - 1);
            return this;
        }

        /** Comment for the next define. */
        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder comment(String... lines) { this.comment = String.join("\n", lines); return this; }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            for (ConfigValue<?> v : values)
                if (v.path.equals(p)) throw new IllegalArgumentException("Duplicate config value " + String.join(".", p));
            return p;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, comment));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        volatile T value;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = Collections.unmodifiableList(path);
            this.defaultValue = Objects.requireNonNull(defaultValue, "default value");
            this.comment = comment == null ? null : " " + comment.replace("\n", "\n ");
            this.value = defaultValue;
        }

        public List<String> getPath() { return path; }

        public T get() {
            if (spec == null || !spec.isLoaded())
                throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }

        /** Sets the value in memory (see {@link #save()}). */
        public void set(T value) {
            if (spec == null || !spec.isLoaded())
                throw new IllegalStateException("Cannot set config value before config is loaded");
            this.value = Objects.requireNonNull(value, "value");
        }

        /** Writes the whole spec's current values to its file. */
        public void save() {
            if (spec == null) throw new IllegalStateException("Config value is not part of a built spec");
            spec.save();
        }

        void reset() { value = defaultValue; }

        /** Takes a raw value read from the file; false (and the default is used) when missing or invalid. */
        boolean accept(Object raw) {
            T v = convert(raw);
            value = v == null ? defaultValue : v;
            return v != null;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        @Override public String toString() { return String.join(".", path) + "=" + value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        public int getMin() { return min; }
        public int getMax() { return max; }

        @Override Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return null;
            long l = ((Number) raw).longValue();
            // An out-of-range number gives null and so the default, where NeoForge's range check
            // clamps it to min or max.
            return l < min || l > max ? null : (int) l;
        }
    }
}
