/*
 * Provides a static helper that gathers a required first argument and a varargs remainder into one
 * new list, so fluent DSL methods can demand at least one value.
 */
package org.braledex.openam.amp.dsl

class FluentUtils {

    /**
     * Collects the passed-through items into a List&lt;T&gt;.
     *
     * @param first The first item in the collection.
     * @param others The remaining items in the collection.
     *
     * @return A List&lt;T&gt; of the parameters.
     */
    static <T> List<T> merge(T first, T... others) throws Throwable {
        // Null elements inside others are still added; only a null first item or a null array is
        // rejected.
        if ((first == null) || (others == null)) {
            throw new IllegalArgumentException("Fluent API arguments may not be null")
        }
        List result = new ArrayList()
        result.add(first)
        result.addAll(others)
        return result
    }   
}
