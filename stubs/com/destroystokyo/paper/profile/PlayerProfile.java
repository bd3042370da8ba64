// Stand-in for the Paper server API, so the library builds and runs without the server. Not shipped in the jar.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

/** A game profile: an id and properties such as the skin's {@code textures}. */
public interface PlayerProfile {

    UUID getId();

    Set<ProfileProperty> getProperties();

    /** Adds the property, replacing one of the same name. */
    void setProperty(ProfileProperty property);
}
