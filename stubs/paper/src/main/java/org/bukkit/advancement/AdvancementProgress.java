// Stand-in for the Paper server API (not the real Paper): see README.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.entity.Player;

/** One player's progress; completing it announces it in chat when the advancement and the world's rule allow. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Player player;
    private final Set<String> awarded = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement, Player player) {
        this.advancement = advancement;
        this.player = player;
    }

    public Advancement getAdvancement() { return advancement; }

    public boolean isDone() {
        for (List<String> group : advancement.requirements()) {
            if (group.stream().noneMatch(awarded::contains)) return false;
        }
        return true;
    }

    public boolean awardCriteria(String criteria) {
        // Once the advancement is done, any further criterion is refused here, whereas the server
        // would still grant it without announcing again.
        if (!advancement.getCriteria().contains(criteria) || isDone() || !awarded.add(criteria)) return false;
        if (isDone() && advancement.announces()
                && Boolean.TRUE.equals(player.getWorld().getGameRuleValue(GameRule.ANNOUNCE_ADVANCEMENTS))) {
            String verb = switch (advancement.frame()) {
                case "goal" -> " has reached the goal [";
                case "challenge" -> " has completed the challenge [";
                default -> " has made the advancement [";
            };
            Bukkit.broadcastMessage(player.getName() + verb + advancement.title() + "]");
        }
        return true;
    }

    public boolean revokeCriteria(String criteria) { return awarded.remove(criteria); }
    public Collection<String> getAwardedCriteria() { return Set.copyOf(awarded); }
}
