// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** value = (base + ADD_NUMBER amounts) x (1 + ADD_SCALAR amounts) x each (1 + MULTIPLY_SCALAR_1 amount). */
public class AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.defaultValue = base;
        this.base = base;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
    public double getDefaultValue() { return defaultValue; }
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }

    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers) {
            if (m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    /** Nothing of a player is saved here, so a transient modifier is kept like any other. */
    public void addTransientModifier(AttributeModifier modifier) { addModifier(modifier); }

    public void removeModifier(AttributeModifier modifier) { modifiers.removeIf(m -> m.getKey().equals(modifier.getKey())); }

    public double getValue() {
        double add = base;
        double scalar = 1;
        double multiply = 1;
        for (AttributeModifier m : modifiers) {
            switch (m.getOperation()) {
                case ADD_NUMBER -> add += m.getAmount();
                case ADD_SCALAR -> scalar += m.getAmount();
                case MULTIPLY_SCALAR_1 -> multiply *= 1 + m.getAmount();
            }
        }
        return add * scalar * multiply;
    }
}
