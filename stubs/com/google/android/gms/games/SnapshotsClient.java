// Stand-in for Google Play Games services (play-services-games, a game's server): saved games kept in memory on this
// machine. A commit made from a snapshot opened before another commit landed is a conflict, as on the real server: the
// next open reports it (RESOLUTION_POLICY_MANUAL) or keeps the most recently modified version
// (RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** GamesClientStatusCodes */
    private static final int SNAPSHOT_NOT_FOUND = 26570;
    private static final int SNAPSHOT_COMMIT_FAILED = 26573;
    private static final int SNAPSHOT_CONFLICT_MISSING = 26575;

    private static long lastModified;

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.signedInAccount() == null) {
                return PlayGamesStandIn.signInRequired();
            }
            Saved saved = PlayGamesStandIn.snapshots.get(fileName);
            if (saved == null) {
                if (!createIfNotFound) {
                    return PlayGamesStandIn.failure(SNAPSHOT_NOT_FOUND, "SNAPSHOT_NOT_FOUND");
                }
                saved = new Saved(fileName);
                PlayGamesStandIn.snapshots.put(fileName, saved);
            }
            // Only RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED is applied in this stub. Any other
            // policy, including the library's automatic ones such as longest playtime or highest
            // progress, reports the conflict as RESOLUTION_POLICY_MANUAL does. Equal timestamps
            // keep the server's version.
            if (saved.conflict != null && conflictPolicy == RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED) {
                saved.store(saved.conflict.modified > saved.current.modified ? saved.conflict : saved.current);
            }
            return Tasks.forResult(saved.opened());
        }
    }

    /** Stores the snapshot's contents and closes it; a commit that raced another one becomes a conflict. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenedSnapshot opened = (OpenedSnapshot) snapshot;
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.signedInAccount() == null) {
                return PlayGamesStandIn.signInRequired();
            }
            if (opened.contents.closed) {
                return PlayGamesStandIn.failure(SNAPSHOT_COMMIT_FAILED, "SNAPSHOT_COMMIT_FAILED");
            }
            opened.contents.closed = true;
            Saved saved = opened.saved;
            // Of the metadata change, only the description is used; unlike the library, which
            // stores cover image, played time and progress value with the snapshot, this stub
            // drops them.
            String description = metadataChange.getDescription() != null ? metadataChange.getDescription() : opened.version.description;
            Version version = new Version(opened.contents.data, tick(), description);
            // A conflict here comes only from a pending conflict or from a store on this machine
            // since the snapshot was opened, as its commit count moved. It never comes from
            // another device syncing, as it can in the library.
            if (saved.conflict == null && opened.baseCount == saved.commitCount) {
                saved.store(version);
            } else {
                saved.conflict = version;
                saved.conflictId = UUID.randomUUID().toString();
            }
            return Tasks.forResult(new Metadata(saved, version));
        }
    }

    /** Keeps the given snapshot (either side of the conflict) and returns the saved game opened again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        OpenedSnapshot chosen = (OpenedSnapshot) snapshot;
        return resolve(conflictId, chosen.saved, chosen.contents.data, null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
                                                          SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents) {
        synchronized (PlayGamesStandIn.class) {
            for (Saved saved : PlayGamesStandIn.snapshots.values()) {
                if (saved.snapshotId.equals(snapshotId)) {
                    // As in the other resolve path, only the description of the change is kept,
                    // and the contents must be this stub's own.
                    return resolve(conflictId, saved, ((Contents) snapshotContents).data, metadataChange.getDescription());
                }
            }
        }
        return PlayGamesStandIn.failure(SNAPSHOT_NOT_FOUND, "SNAPSHOT_NOT_FOUND");
    }

    private Task<DataOrConflict<Snapshot>> resolve(String conflictId, Saved saved, byte[] data, String description) {
        synchronized (PlayGamesStandIn.class) {
            if (PlayGamesStandIn.signedInAccount() == null) {
                return PlayGamesStandIn.signInRequired();
            }
            if (saved.conflictId == null || !saved.conflictId.equals(conflictId)) {
                return PlayGamesStandIn.failure(SNAPSHOT_CONFLICT_MISSING, "SNAPSHOT_CONFLICT_MISSING");
            }
            saved.store(new Version(data, tick(), description != null ? description : saved.current.description));
            return Tasks.forResult(saved.opened());
        }
    }

    private static long tick() {
        lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
        return lastModified;
    }

    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            if (isConflict()) {
                throw new IllegalStateException("getData called when there is a conflict.");
            }
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final SnapshotContents resolutionContents;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot, SnapshotContents resolutionContents) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.resolutionContents = resolutionContents;
        }

        public String getConflictId() {
            return conflictId;
        }

        /** The server's version. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The version whose commit raced the server's one. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public SnapshotContents getResolutionSnapshotContents() {
            return resolutionContents;
        }
    }

    /** One saved game on the server: its current version and, after a raced commit, the conflicting one. */
    static final class Saved {
        final String name;
        final String snapshotId = UUID.randomUUID().toString();
        Version current = new Version(new byte[0], tick(), null);
        int commitCount;
        Version conflict;
        String conflictId;

        Saved(String name) {
            this.name = name;
        }

        void store(Version version) {
            current = version;
            commitCount++;
            conflict = null;
            conflictId = null;
        }

        DataOrConflict<Snapshot> opened() {
            if (conflict == null) {
                return new DataOrConflict<>(new OpenedSnapshot(this, current), null);
            }
            return new DataOrConflict<>(null, new SnapshotConflict(conflictId, new OpenedSnapshot(this, current),
                    new OpenedSnapshot(this, conflict), new Contents(current.data)));
        }
    }

    static final class Version {
        final byte[] data;
        final long modified;
        final String description;

        Version(byte[] data, long modified, String description) {
            this.data = data.clone();
            this.modified = modified;
            this.description = description;
        }
    }

    private static final class OpenedSnapshot implements Snapshot {
        final Saved saved;
        final Version version;
        final int baseCount;
        final Contents contents;

        OpenedSnapshot(Saved saved, Version version) {
            this.saved = saved;
            this.version = version;
            this.baseCount = saved.commitCount;
            this.contents = new Contents(version.data);
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return new Metadata(saved, version);
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return contents;
        }
    }

    private static final class Contents implements SnapshotContents {
        byte[] data;
        boolean closed;

        Contents(byte[] data) {
            this.data = data.clone();
        }

        @Override
        public byte[] readFully() throws IOException {
            if (closed) {
                throw new IOException("Snapshot contents are closed");
            }
            return data.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            if (closed) {
                return false;
            }
            data = content.clone();
            return true;
        }
    }

    private static final class Metadata implements SnapshotMetadata {
        private final Saved saved;
        private final Version version;

        Metadata(Saved saved, Version version) {
            this.saved = saved;
            this.version = version;
        }

        @Override
        public String getSnapshotId() {
            return saved.snapshotId;
        }

        @Override
        public String getUniqueName() {
            return saved.name;
        }

        @Override
        public String getDescription() {
            return version.description;
        }

        @Override
        public long getLastModifiedTimestamp() {
            return version.modified;
        }
    }
}
