/*
 * Stand-in for MPAndroidChart's ObjectPool (not served by any registry): keeps up to a capacity of
 * reusable objects; when empty, it makes replenishPercentage of the capacity anew (at least one).
 */
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T extends ObjectPool.Poolable> {

    /** An object a pool can make more of. */
    public abstract static class Poolable {
        protected abstract Poolable instantiate();
    }

    private final int capacity;
    private final T model;
    private final List<T> objects = new ArrayList<>();
    private float replenishPercentage = 1f;

    private ObjectPool(int capacity, T model) {
        this.capacity = capacity;
        this.model = model;
        refill(capacity);
    }

    public static synchronized <T extends Poolable> ObjectPool<T> create(int withCapacity, T object) {
        return new ObjectPool<>(withCapacity, object);
    }

    public void setReplenishPercentage(float percentage) {
        replenishPercentage = Math.max(0f, Math.min(1f, percentage));
    }

    @SuppressWarnings("unchecked")
    private void refill(int count) {
        for (int i = 0; i < count; i++) {
            objects.add((T) model.instantiate());
        }
    }

    public synchronized T get() {
        if (objects.isEmpty()) {
            refill(Math.max(1, (int) (capacity * replenishPercentage)));
        }
        return objects.remove(objects.size() - 1);
    }

    public synchronized void recycle(T object) {
        if (objects.size() < capacity) {
            objects.add(object);
        }
    }
}
