// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Blocks carry their hardness (negative: unbreakable) and whether they are solid; the rest are items. */
public enum Material {
    AIR(0, false), CAVE_AIR(0, false), VOID_AIR(0, false), WATER(100, false), LAVA(100, false), SHORT_GRASS(0, false),
    TORCH(0, false), NETHER_PORTAL(-1, false), COBWEB(4, false), STONE(1.5f), DIRT(0.5f), GRASS_BLOCK(0.6f), SAND(0.5f),
    NETHERRACK(0.4f), END_STONE(3), OBSIDIAN(50), CRYING_OBSIDIAN(50), BEDROCK(-1), BARRIER(-1), END_PORTAL_FRAME(-1),
    POLISHED_BLACKSTONE(2), CHISELED_POLISHED_BLACKSTONE(1.5f), POLISHED_BLACKSTONE_BRICKS(1.5f), DEEPSLATE_TILES(3.5f),
    SMOOTH_SANDSTONE(2), EMERALD_BLOCK(5), REDSTONE_BLOCK(5), DIAMOND_BLOCK(5), GOLD_BLOCK(3), IRON_BLOCK(5),
    OAK_PLANKS(2), OAK_LOG(2), GLASS(0.3f), GRAY_STAINED_GLASS_PANE(0.3f), DRAGON_EGG(3), CARVED_PUMPKIN(1),
    SHULKER_BOX(2), PURPLE_SHULKER_BOX(2), CHEST(2.5f), ENDER_CHEST(22.5f), CRAFTING_TABLE(2.5f), ANVIL(5),
    ENCHANTING_TABLE(5), BEACON(3), LIGHTNING_ROD(3), RED_BED(0.2f), PLAYER_HEAD(1), ZOMBIE_HEAD(1),
    DIAMOND, EMERALD, NETHER_STAR, AMETHYST_SHARD, ECHO_SHARD, PRISMARINE_SHARD, PRISMARINE_CRYSTALS, QUARTZ,
    BLAZE_POWDER, SUGAR, MAGMA_CREAM, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, COOKED_BEEF, BREAD, APPLE, POTION,
    SPLASH_POTION, LINGERING_POTION, EXPERIENCE_BOTTLE, ENDER_PEARL, ENDER_EYE, WIND_CHARGE, FIREWORK_ROCKET,
    TOTEM_OF_UNDYING, WATER_BUCKET, BUCKET, COMPASS, BOOK, ENCHANTED_BOOK, PAPER, MACE, BOW, SHIELD, ELYTRA, TRIDENT,
    STICK, ARROW, SNOWBALL, FEATHER, REDSTONE, GOLD_INGOT, IRON_INGOT, NETHERITE_INGOT, RABBIT_FOOT,
    HEART_OF_THE_SEA, NAUTILUS_SHELL, GHAST_TEAR, FLINT_AND_STEEL, NETHERITE_UPGRADE_SMITHING_TEMPLATE,
    DIAMOND_SWORD, DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    IRON_SWORD, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, GOLDEN_HELMET, GOLDEN_CHESTPLATE,
    LEATHER_HELMET, CHAINMAIL_CHESTPLATE, TURTLE_HELMET, NETHERITE_SWORD, NETHERITE_AXE, NETHERITE_PICKAXE,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS;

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
    public float getHardness() { return hardness; }

    public int getMaxStackSize() {
        String n = name();
        if (n.matches(".*_(SWORD|AXE|PICKAXE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|SHULKER_BOX|POTION|BUCKET)")
                || n.matches("SHULKER_BOX|POTION|MACE|BOW|SHIELD|ELYTRA|TRIDENT|TOTEM_OF_UNDYING|ENCHANTED_BOOK|FLINT_AND_STEEL")) {
            return this == BUCKET ? 16 : 1;
        }
        return this == ENDER_PEARL || this == SNOWBALL || this == ENDER_EYE ? 16 : 64;
    }

    public BlockData createBlockData() { return new BlockData(this); }
}
