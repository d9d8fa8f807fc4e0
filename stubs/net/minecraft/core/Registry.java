// Stand-in for Minecraft 26.x: a registry of id -> entry, in registration order, with tags and an
// optional default entry that is returned for unknown ids.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private Runnable bootstrap;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    /**
     * @param defaultKey the entry returned for unknown ids, or null for none
     * @param bootstrap  run once before the first lookup (fills the registry), or null
     */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey, Runnable bootstrap) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    /**
     * Each registry fills itself lazily here, on the first lookup through this method, while the
     * game fills its built-in registries during its own bootstrap before any lookup is made.
     */
    private void bootstrap() {
        Runnable run = bootstrap;
        if (run != null) {
            bootstrap = null;
            run.run();
        }
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is accepted at any time in this stub, whereas the game freezes its registries
     * after loading and then rejects any further registration.
     */
    public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Adds the given registered entries to a tag. */
    @SafeVarargs
    public final void bindTag(TagKey<T> tag, T... members) {
        List<Holder<T>> list = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        for (T member : members) {
            Holder.Reference<T> ref = byValue.get(member);
            if (ref == null) {
                throw new IllegalStateException("Unregistered tag member in " + tag);
            }
            if (ref.tags.add(tag)) {
                list.add(ref);
            }
        }
    }

    /** The entry's id; the default id (or null) for an unregistered value. */
    public Identifier getKey(T value) {
        bootstrap();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }

    /** The entry for an id; the default entry (or null) for an unknown id. */
    public T getValue(Identifier id) {
        bootstrap();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultKey != null) {
            ref = byId.get(defaultKey);
        }
        return ref == null ? null : ref.value();
    }

    public boolean containsKey(Identifier id) {
        bootstrap();
        return byId.containsKey(id);
    }

    public Optional<T> getOptional(Identifier id) {
        bootstrap();
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        bootstrap();
        return Optional.ofNullable(byId.get(id));
    }

    /** The registered holder of a value; throws for an unregistered value. */
    public Holder.Reference<T> wrapAsHolder(T value) {
        bootstrap();
        Holder.Reference<T> ref = byValue.get(value);
        if (ref == null) {
            throw new IllegalStateException("Not registered in " + key.identifier() + ": " + value);
        }
        return ref;
    }

    public Set<Identifier> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        bootstrap();
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        }
        return entries;
    }

    /** The members of a tag; empty for a tag that has none. */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        bootstrap();
        List<Holder<T>> members = tags.get(tag);
        return members == null ? List.of() : Collections.unmodifiableList(members);
    }

    public int size() {
        bootstrap();
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId.values()) {
            values.add(ref.value());
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
