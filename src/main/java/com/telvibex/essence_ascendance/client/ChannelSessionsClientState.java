/*
 * Keeps the latest channel-session snapshot the server sends for the local player and draws it as
 * a stack of HUD cards. init registers the receiver, which filters each payload by player,
 * dimension, age and the ORDER cursor before storing it together with the player and level objects
 * current at receipt. tick drops the snapshot when those objects change, the player dies, game
 * time runs backwards or the snapshot is over 20 ticks old. render draws whatever snapshot
 * remains.
 */
package com.telvibex.essence_ascendance.client;

import com.telvibex.essence_ascendance.audio.FeedbackStateCursor;
import com.telvibex.essence_ascendance.audio.FeedbackTime;
import com.telvibex.essence_ascendance.network.ChannelSessionsPayload;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudEntry;
import com.telvibex.essence_ascendance.skill.effect.SkillEffectHudLayout;
import com.telvibex.essence_ascendance.text.EssenceText;

import dev.architectury.networking.NetworkManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class ChannelSessionsClientState {
	private static ChannelSessionsPayload snapshot;
	/**
	 * Player and level objects at receipt, compared by reference in tick to notice a world change
	 * or respawn.
	 */
	private static Object receiptPlayer, receiptLevel;
	private static long receiptTick;
	/**
	 * Ordering cursor shared across snapshots; clear resets it while expire keeps it.
	 */
	private static final FeedbackStateCursor ORDER = new FeedbackStateCursor();
	private static boolean initialized;
	public static void init(){if(initialized)return;initialized=true;NetworkManager.registerReceiver(NetworkManager.Side.S2C,ChannelSessionsPayload.TYPE,ChannelSessionsPayload.CODEC,(ChannelSessionsPayload p,NetworkManager.PacketContext c)-> ClientPacketDispatch.queueWorld(c,()->{
		Minecraft mc=Minecraft.getInstance();if(mc.player==null||mc.level==null||p.playerEntityId()!=mc.player.getId()||!p.dimension().equals(mc.level.dimension().identifier()))return;
		// Snapshots older than 20 ticks or older than the current one are ignored
		if(!FeedbackTime.fresh(p.originatingTick(),mc.level.getGameTime())||mc.level.getGameTime()-p.originatingTick()>20L||snapshot!=null&&p.originatingTick()<snapshot.originatingTick())return;
		// An empty link list passes generation 0 and false; a snapshot the cursor rejects leaves
		// the stored one unchanged.
		long next=p.links().isEmpty()?0:p.links().getFirst().generation();if(!ORDER.accept(mc.player,mc.level,p.originatingTick(),next,!p.links().isEmpty()))return;
		snapshot=p;receiptPlayer=mc.player;receiptLevel=mc.level;receiptTick=p.originatingTick();
	}));}
	public static void clear(){ORDER.clear();expire();}private static void expire(){snapshot=null;receiptPlayer=null;receiptLevel=null;}
	/**
	 * The identity checks come first, so a missing level differs from receiptLevel and getGameTime
	 * is never reached on null. A snapshot older than 20 ticks only expires, keeping the cursor.
	 */
	public static void tick(){Minecraft mc=Minecraft.getInstance();if(snapshot!=null&&(mc.player!=receiptPlayer||mc.level!=receiptLevel||mc.player==null||!mc.player.isAlive()||mc.level.getGameTime()<receiptTick))clear();else if(snapshot!=null&&mc.level.getGameTime()-receiptTick>20L)expire();}
	/**
	 * Cards stack from y=6 with a 3-pixel gap and stop before one would pass 70 pixels above the
	 * bottom. Links left out are counted in the closing line as total minus shown, and the
	 * selection row shows the number of set bits in the selection mask.
	 */
	public static void render(GuiGraphicsExtractor g){Minecraft mc=Minecraft.getInstance();if(snapshot==null||mc.options.hideGui||mc.screen!=null||g.guiWidth()<424)return;int y=6,shown=0;for(var l:snapshot.links()){int h=SkillEffectHudLayout.height(2);if(y+h>g.guiHeight()-70)break;SkillEffectHudOverlay.renderPresentationCard(g,new SkillEffectHudOverlay.CardContent(0xFFBFAAE8,SkillEffectHudEntry.Text.translated("gui.essence_ascendance.team.hud_source",BlockPos.of(l.source()).toShortString()),SkillEffectHudEntry.Text.translated("gui.essence_ascendance.channel.reason."+l.reason().toLowerCase(Locale.ROOT)),List.of(SkillEffectHudEntry.Text.translated("gui.essence_ascendance.team.hud_selection",Integer.toString(Integer.bitCount(snapshot.selection()))),SkillEffectHudEntry.Text.translated("gui.essence_ascendance.team.hud_batch",EssenceText.wholeAmount(l.allocated()),EssenceText.wholeAmount(l.actual()))),SkillEffectHudEntry.Meter.none()),6,y,h,mc.level.getGameTime());y+=h+3;shown++;}if(shown<snapshot.total())g.text(mc.font,Component.translatable("gui.essence_ascendance.team.hud_more",snapshot.total()-shown),6,y,MachineScreenUi.MUTED,false);}
}
