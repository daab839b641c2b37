// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Primitive<>(Long.class);
    PersistentDataType<Double, Double> DOUBLE = new Primitive<>(Double.class);
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);

    Class<P> getPrimitiveType();
    Class<C> getComplexType();

    /** A type stored as itself. */
    final class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Primitive(Class<T> type) { this.type = type; }

        @Override public Class<T> getPrimitiveType() { return type; }
        @Override public Class<T> getComplexType() { return type; }
    }
}
