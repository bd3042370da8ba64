// Stand-in for the Paper server: not part of its API, the part of the server the library runs on. Not shipped in the jar.
package org.bukkit.standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class StandInProfile implements PlayerProfile {

    private final UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public StandInProfile(UUID id) {
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.removeIf(old -> old.getName().equals(property.getName()));
        properties.add(property);
    }
}
