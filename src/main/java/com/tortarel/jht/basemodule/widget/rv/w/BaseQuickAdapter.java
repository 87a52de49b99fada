/*
 * Binds one layout to a list the adapter owns. setList copies the given items into mData, and
 * getItemCount and onBindViewHolder read from mData. onCreateViewHolder inflates the layout and,
 * through reflection, builds a holder of the subclass's VH type, so that the unchecked cast before
 * convert matches it.
 */
package com.tortarel.jht.basemodule.widget.rv.w;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Single-layout list adapter holding its own copy of the data (setList); convert binds each row.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    private final int mLayoutResId;
    private final List<T> mData = new ArrayList<>();

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    protected abstract void convert(VH holder, T item);

    /**
     * Returns the live internal list; changes made to it show only after a notify call.
     */
    public List<T> getData() {
        return mData;
    }

    /** Replaces the rows with the given ones (none for null). */
    public void setList(Collection<? extends T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    private BaseViewHolder createHolder(View view) {
        // Walks up from the runtime class to the class that extends BaseQuickAdapter directly and
        // reads that class's second type argument. For MyAdapter extends BaseQuickAdapter<String,
        // MyHolder>, the argument is MyHolder.
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == BaseQuickAdapter.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[1];
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                    Class<?> k = (Class<?>) arg;
                    try {
                        // An inner (non-static) holder class needs its enclosing instance as the
                        // first constructor argument. This adapter supplies itself when it is an
                        // instance of that class.
                        if (k.isMemberClass() && !Modifier.isStatic(k.getModifiers())
                                && k.getEnclosingClass().isInstance(this)) {
                            Constructor<?> ctor = k.getDeclaredConstructor(k.getEnclosingClass(), View.class);
                            ctor.setAccessible(true);
                            return (BaseViewHolder) ctor.newInstance(this, view);
                        }
                        // Otherwise a (View) constructor is used; setAccessible lets private
                        // constructors work too.
                        Constructor<?> ctor = k.getDeclaredConstructor(View.class);
                        ctor.setAccessible(true);
                        return (BaseViewHolder) ctor.newInstance(view);
                    } catch (ReflectiveOperationException ignored) {
                        // fall back to a plain holder
                    }
                }
                // A plain BaseViewHolder is returned when the argument is not a concrete
                // BaseViewHolder class or when the reflective call throws. One such argument is a
                // type variable left open by a generic subclass.
                break;
            }
        }
        return new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert((VH) holder, mData.get(position));
    }
}
