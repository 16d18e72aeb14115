// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlotGroup: the slots an item's attribute modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, HAND, MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    public boolean test(EquipmentSlot slot) {
        return switch (this) {
            case ANY -> true;
            case HAND -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
            default -> name().equals(slot.name());
        };
    }
}
