// Stand-in for io.realm.RealmConfiguration (Realm Java). The stand-in keeps one in-memory store
// per process, so file name, schema version, migration, compaction and in-memory options change
// nothing; the builder takes them as Realm's does.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder name(String filename) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder compactOnLaunch() {
            return this;
        }

        public Builder inMemory() {
            return this;
        }

        /**
         * Each built object equals only itself, unlike Realm Java, where configurations with the
         * same settings are equal.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
