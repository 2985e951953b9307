// Stand-in for the shaded Guava ImmutableList the billing API takes: t(e) is a list of one element.
package I1;

import java.util.AbstractList;

public final class i_2<E> extends AbstractList<E> {
    private final E element;

    private i_2(E element) {
        this.element = element;
    }

    /**
     * Accepts a null element, unlike Guava's ImmutableList.of, which throws NullPointerException.
     */
    public static <E> i_2<E> t(E element) {
        return new i_2<>(element);
    }

    @Override
    public E get(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        return element;
    }

    @Override
    public int size() {
        return 1;
    }
}
