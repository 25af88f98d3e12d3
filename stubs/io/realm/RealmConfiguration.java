// Stand-in for Realm Java (io.realm, not served): names a Realm file in the folder given to Realm.init (the app's files folder).
package io.realm;

import java.io.File;

public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;

    private RealmConfiguration(File realmDirectory, String realmFileName) {
        this.realmDirectory = realmDirectory;
        this.realmFileName = realmFileName;
    }

    public String getPath() {
        return new File(realmDirectory, realmFileName).getAbsolutePath();
    }

    /**
     * Only the file name can be set here; the real builder also takes schema version, migration
     * and encryption key.
     */
    public static class Builder {
        private final File directory;
        private String fileName = DEFAULT_REALM_NAME;

        public Builder() {
            directory = Realm.defaultDirectory();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(directory, fileName);
        }
    }
}
