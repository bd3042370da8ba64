// Stand-in for the Paper server: not part of its API, the part of the server the library runs on. Not shipped in the jar.
package org.bukkit.standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.EnumSet;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** An item's meta; {@link Skull} for player heads. */
public class StandInItemMeta implements ItemMeta, Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Boolean glint;
    private boolean hideTooltip;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public static StandInItemMeta of(Material type) {
        // Only a player head gets a meta of its own type in this stub, while Paper also gives
        // other items, such as written books or leather armour, meta types of their own.
        return type == Material.PLAYER_HEAD ? new Skull() : new StandInItemMeta();
    }

    public StandInItemMeta copy() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.flags = flags.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public List<Component> lore() {
        return lore;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public Integer getCustomModelData() {
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    /** A player head's meta, with the profile that gives its skin. */
    public static final class Skull extends StandInItemMeta implements SkullMeta {

        private PlayerProfile profile;

        @Override
        public PlayerProfile getPlayerProfile() {
            return profile;
        }

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }
    }
}
