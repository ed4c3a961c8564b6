// Stand-in for Paper's org.bukkit.persistence.PersistentDataType: the types ProgressionQuest stores.
package org.bukkit.persistence;

/**
 * Unlike Paper's, carries no primitive type or conversion methods.
 */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
