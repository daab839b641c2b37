/*
 * Defines the fixed set of achievements as enum constants. Each constructor call stores a display
 * name and a one-line description, and the two getters return them unchanged. Declaration order
 * sets ordinal() and the order of values(), so inserting a constant in the middle shifts those for
 * every constant after it.
 */
package dev.galvario.blissgems.utils;

/** The achievements, each shown in chat and as an entry of the advancement tab. */
public enum Achievement {
    SHATTERED("Shattered", "Break a gem down to nothing."),
    ZIP_AWAY("Zip Away", "Dash out of a fight in a flash."),
    PIERCING_PRECISION("Piercing Precision", "Land a shot that goes straight through."),
    SAVED_BY_THE_DICE("Saved by the Dice", "Let luck pull you out of a certain death."),
    OVERFLOWING("Overflowing", "Fill your gem with energy."),
    ALMOST_FELL_FROM_GRACE("Almost Fell from Grace", "Climb back from a single energy."),
    GOOD_AS_NEW("Good as New", "Restore a broken gem."),
    REAWAKENING("Reawakening", "Bring a fallen player back."),
    ITS_RABBIT_SEASON("It's Rabbit Season", "Hop further than anyone should."),
    TIME_FOR_A_CHANGE("Time for a Change", "Trade your gem for another."),
    THE_NEXT_LEVEL("The Next Level", "Upgrade a gem."),
    OVERCHARGED("Overcharged", "Push a gem past its limit."),
    BOUNDARY_BREAK("Boundary Break", "Break through an enchantment cap.");

    private final String displayName;
    private final String description;

    Achievement(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * The readable title can carry punctuation that the constant name cannot, such as the
     * apostrophe in "It's Rabbit Season" for ITS_RABBIT_SEASON.
     */
    public String getDisplayName() { return displayName; }
    /** One line, shown in chat and under the advancement. */
    public String getDescription() { return description; }
}
