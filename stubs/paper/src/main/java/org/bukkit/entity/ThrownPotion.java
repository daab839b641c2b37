// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

/** A thrown potion; its effects are those of its item. */
public class ThrownPotion extends Projectile {
    private ItemStack item = new ItemStack(Material.SPLASH_POTION);

    public ItemStack getItem() { return item.clone(); }
    public void setItem(ItemStack item) { this.item = item.clone(); }

    public Collection<PotionEffect> getEffects() {
        List<PotionEffect> out = new ArrayList<>();
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta.getBasePotionType() != null) out.addAll(meta.getBasePotionType().getPotionEffects());
        out.addAll(meta.getCustomEffects());
        return out;
    }
}
