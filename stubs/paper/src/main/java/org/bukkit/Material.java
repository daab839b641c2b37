// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Blocks carry their hardness (negative: unbreakable) and whether they are solid; the rest are items. */
public enum Material {
    AIR(0, false), CAVE_AIR(0, false), VOID_AIR(0, false), WATER(100, false), LAVA(100, false),
    NETHER_PORTAL(-1, false), COBWEB(4, false), STONE(1.5f), SAND(0.5f), OBSIDIAN(50), CRYING_OBSIDIAN(50),
    BEDROCK(-1), POLISHED_BLACKSTONE(2), CHISELED_POLISHED_BLACKSTONE(1.5f), POLISHED_BLACKSTONE_BRICKS(1.5f),
    DEEPSLATE_TILES(3.5f), SMOOTH_SANDSTONE(2), EMERALD_BLOCK(5), REDSTONE_BLOCK(5), GRAY_STAINED_GLASS_PANE(0.3f),
    DRAGON_EGG(3), CARVED_PUMPKIN(1), SHULKER_BOX(2), PURPLE_SHULKER_BOX(2), EMERALD, NETHER_STAR, AMETHYST_SHARD,
    BLAZE_POWDER, SUGAR, MAGMA_CREAM, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, COOKED_BEEF, POTION,
    SPLASH_POTION, EXPERIENCE_BOTTLE, ENDER_PEARL, WIND_CHARGE, FIREWORK_ROCKET, TOTEM_OF_UNDYING,
    WATER_BUCKET, COMPASS, BOOK, ENCHANTED_BOOK, MACE, BOW, SHIELD, ELYTRA,
    NETHERITE_SWORD, NETHERITE_AXE, NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS,
    NETHERITE_BOOTS, BREAD, DIAMOND, DIAMOND_SWORD, DIAMOND_HELMET, IRON_CHESTPLATE;

    private final boolean block;
    private final boolean solid;
    private final float hardness;

    Material() { this(0, false, false); }
    Material(float hardness) { this(hardness, true, true); }
    Material(float hardness, boolean solid) { this(hardness, solid, true); }

    Material(float hardness, boolean solid, boolean block) {
        this.hardness = hardness;
        this.solid = solid;
        this.block = block;
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isBlock() { return block; }
    public boolean isSolid() { return solid; }
    public boolean isItem() { return !isAir() && this != WATER && this != LAVA && this != NETHER_PORTAL; }
    /**
     * Items give 0 here; Bukkit's getHardness rejects a material that is not a block with
     * IllegalArgumentException.
     */
    public float getHardness() { return hardness; }

    public int getMaxStackSize() {
        if (name().matches(".*_(SWORD|AXE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|SHULKER_BOX|POTION|BUCKET)"
                + "|SHULKER_BOX|POTION|MACE|BOW|SHIELD|ELYTRA|TOTEM_OF_UNDYING|ENCHANTED_BOOK")) return 1;
        return this == ENDER_PEARL ? 16 : 64;
    }

    public BlockData createBlockData() { return new BlockData(this); }
}
