// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named player with an inventory and the menu it has open.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.EntityType;
import net.minecraft.nbt.CompoundTag;

public abstract class Player extends LivingEntity implements com.telvibex.essence_ascendance.visual.FlightVisualState {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private int containerCounter;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        // An offline-mode identity: the same name always gets the same UUID.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), name);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.OFFHAND_SLOT);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.OFFHAND_SLOT, stack);
    }

    /** Opens the provider's menu with the next container id (1 to 100); empty if it makes none. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
    @Override
    public EntityType<?> getType() { return EntityType.PLAYER; }

    private int attackStrengthStart;
    private float exhaustion;
    /** Armor is worn in inventory slots 36 (feet) to 39 (head). */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> inventory.getItem(36);
            case LEGS -> inventory.getItem(37);
            case CHEST -> inventory.getItem(38);
            case HEAD -> inventory.getItem(39);
            default -> super.getItemBySlot(slot);
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(switch (slot) {
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> Inventory.OFFHAND_SLOT;
            case MAINHAND -> inventory.getSelectedSlot();
        }, stack);
    }
    /** Attack readiness: ticks since the last attack over the attack delay (20 / attack speed), at most 1. */
    public float getAttackStrengthScale(float partialTick) {
        float delay = (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
        return Math.clamp((tickCount - attackStrengthStart + partialTick) / delay, 0.0F, 1.0F);
    }
    public void resetOnlyAttackStrengthTicker() { attackStrengthStart = tickCount; }
    public void crit(Entity target) {}
    public void magicCrit(Entity target) {}
    public void causeFoodExhaustion(float amount) { exhaustion += amount; }
    public DamageSources damageSources() { return new DamageSources(); }
    /** The hook this player has out, if any. */
    public FishingHook fishing;

    public boolean isScoping() {
        return false;
    }

    /** Within the default block reach (4.5) plus the buffer, measured from the eyes to the block's box. */
    public boolean isWithinBlockInteractionRange(net.minecraft.core.BlockPos pos, double buffer) {
        double range = 4.5 + buffer;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    // What the mod's PlayerFlightVisualStateMixin adds to the game's player, which the host does not apply.
    public int essenceAscendance$flightFlags() {
        return com.telvibex.essence_ascendance.visual.EntityPresentationBridge2612.get(this).flightFlags();
    }

    /** The host has no tool tiers: every hand harvests every block. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return true;
    }

    /** A melee hit with what is in hand: the attack damage attribute, scaled by the attack readiness (0.2 at none, full at 1). */
    public void attack(Entity target) {
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetOnlyAttackStrengthTicker();
        if (level() instanceof net.minecraft.server.level.ServerLevel server) target.hurtServer(server, damageSources().playerAttack(this), damage);
    }

    public float getCurrentItemAttackStrengthDelay() {
        return 0.0F;
    }

    public void disableShield() {
    }

    protected void hurtCurrentlyUsedShield(float damage) {
    }

    public void addAdditionalSaveData(CompoundTag tag) {
    }

    private boolean fallFlying;

    /** Starts gliding; the player glides from then on in this host. */
    public void startFallFlying() {
        fallFlying = true;
    }

    @Override
    public boolean isFallFlying() {
        return fallFlying;
    }
}
