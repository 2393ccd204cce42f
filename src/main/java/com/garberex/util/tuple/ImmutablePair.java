package com.garberex.util.tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * An unmodifiable pair of two values.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public final class ImmutablePair<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final L left;

    private final R right;

    public ImmutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> ImmutablePair<L, R> of(L left, R right) {
        return new ImmutablePair<>(left, right);
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImmutablePair)) {
            return false;
        }
        ImmutablePair<?, ?> other = (ImmutablePair<?, ?>) o;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(left) ^ Objects.hashCode(right);
    }

    @Override
    public String toString() {
        return "(" + left + "," + right + ")";
    }
}
