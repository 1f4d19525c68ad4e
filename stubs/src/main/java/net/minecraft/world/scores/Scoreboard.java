// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: objectives, the one shown in each display slot, every
// holder's scores and the teams; the server's scoreboard updates arrive through the setters.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    /**
     * Linked for first-score order; Minecraft's Scoreboard uses a hash map here.
     */
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public Objective addObjective(String name, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        if (objective == null) displayed.remove(slot);
        else displayed.put(slot, objective);
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public Score getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        return scores.computeIfAbsent(holder.getScoreboardName(), name -> new HashMap<>()).computeIfAbsent(objective, o -> new Score());
    }

    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        Map<Objective, Score> own = scores.get(holder.getScoreboardName());
        return own == null ? null : own.get(objective);
    }

    public void resetAllPlayerScores(ScoreHolder holder) {
        scores.remove(holder.getScoreboardName());
    }

    /** Everyone holding a score, in the order they first got one. */
    public Collection<ScoreHolder> getTrackedPlayers() {
        return scores.keySet().stream().map(ScoreHolder::forNameOnly).toList();
    }

    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public void addPlayerToTeam(String player, PlayerTeam team) {
        // Only maps the player; Minecraft also removes them from any earlier team and adds them to
        // the team's member set.
        teamOfPlayer.put(player, team);
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamOfPlayer.get(player);
    }
}
