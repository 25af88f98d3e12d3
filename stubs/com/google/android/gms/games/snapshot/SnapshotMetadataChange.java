// Stand-in for Google Play Games services (play-services-games, a game's server): metadata to store with a commit.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /** Null when the change leaves the description as it is. */
    public String getDescription() {
        return description;
    }

    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
