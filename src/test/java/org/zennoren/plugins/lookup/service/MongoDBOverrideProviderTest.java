/*
 * Stores lookup overrides for one adapter through IlluminateOverrideProvider on a host started for
 * this test, then reads them back by adapter name, by mapped adapter id and by key, and deletes
 * them. It shows that keys are stored lowercased and that inserting an existing key again fails
 * instead of replacing it.
 */
package org.zennoren.plugins.lookup.service;

import com.mongodb.DuplicateKeyException;

import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileOverrideEntry;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import standin.StandInHost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class MongoDBOverrideProviderTest {

    @Test
    void overridesOfAnAdapterAreStoredReadBackAndDeleted() {
        try (StandInHost host = StandInHost.start(Map.of("http_bind_address", "127.0.0.1:0"))) {
            final IlluminateOverrideProvider provider = host.injector().getInstance(IlluminateOverrideProvider.class);
            // A fresh ObjectId hex string serves as the mapped adapter id, and entries become
            // reachable under it as well as under the name.
            final String mappedAdapterId = new ObjectId().toHexString();

            // The mixed-case key is stored lowercased: it is found as "alice", lookups with the
            // original case miss, and getByAdapterId returns the lowercased keys.
            provider.insertOverridesForAdapterId("user-roles", mappedAdapterId, true, Map.of("Alice", "admin", "bob", "user"));

            assertThat(provider.getByAdapterIdAndKey("user-roles", "alice")).map(IlluminateCSVFileOverrideEntry::value).contains("admin");
            assertThat(provider.getByAdapterIdAndKey(mappedAdapterId, "bob")).map(IlluminateCSVFileOverrideEntry::value).contains("user");
            assertThat(provider.getByAdapterIdAndKey("user-roles", "Alice")).isEmpty();
            assertThat(provider.getByAdapterId("user-roles")).isEqualTo(Map.of("alice", "admin", "bob", "user"));
            // Inserting a key that already exists for the adapter throws DuplicateKeyException
            // rather than replacing its value.
            assertThatThrownBy(() -> provider.insertOverridesForAdapterId("user-roles", mappedAdapterId, false, Map.of("bob", "guest")))
                    .isInstanceOf(DuplicateKeyException.class);

            // Deleting by the adapter name removes all of that adapter's entries.
            provider.deleteAllByAdapterId("user-roles");

            assertThat(provider.getByAdapterId("user-roles")).isEmpty();
        }
    }
}
