package com.jalsafen.util.reference;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Weak reference that can hand its referent over once ({@link #remove()}).
 */
public class PerkWeakReference<T> extends WeakReference<T> {

    public PerkWeakReference(T referent) {
        super(referent);
    }

    /**
     * @return The referent (if still alive), clearing this reference.
     */
    @Nullable
    public T remove() {
        T value = get();
        clear();
        return value;
    }
}
