// Stand-in of FTB Quests (FTB Quests is not served here): a team's completed quests, and the event its listeners
// get when a quest object is completed (the player, the object and the team data).
package dev.ftb.mods.ftbquests.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent {
    /** Listeners told of every completed quest object. */
    public static final Hook OBJECT = new Hook();
    private final ServerPlayer player;
    private final QuestObject object;
    private final TeamData data;

    public ObjectCompletedEvent(ServerPlayer player, QuestObject object, TeamData data) {
        this.player = player;
        this.object = object;
        this.data = data;
    }

    public ServerPlayer getPlayer() { return player; }

    public QuestObject getObject() { return object; }

    public TeamData getData() { return data; }

    public interface Listener {
        void completed(ObjectCompletedEvent event);
    }

    public static final class Hook {
        private final List<Listener> listeners = new ArrayList<>();

        public void register(Listener listener) { listeners.add(listener); }

        public void post(ObjectCompletedEvent event) { listeners.forEach(l -> l.completed(event)); }
    }

    public record QuestObject(String id) {}

    /** A player's (one-person team's) quest progress. */
    public static final class TeamData {
        private static final Map<UUID, TeamData> TEAMS = new ConcurrentHashMap<>();
        private final Set<QuestObject> completed = ConcurrentHashMap.newKeySet();

        public static TeamData get(UUID player) { return TEAMS.computeIfAbsent(player, k -> new TeamData()); }

        public void complete(QuestObject object, ServerPlayer player) {
            if (completed.add(object)) OBJECT.post(new ObjectCompletedEvent(player, object, this));
        }

        public boolean isCompleted(QuestObject object) { return completed.contains(object); }

        public void resetProgress(QuestObject object) { completed.remove(object); }
    }
}
