/*
 * Keeps the client's audio caption state and draws extra caption cards stacked above the game's
 * own subtitles. Cues enter through request, and tick expires them. Each frame follows a set
 * order: beginFrame resets the per-frame layout, nativeBounds and reserve record the space already
 * taken, captureFrame stores the graphics target, and finishFrame draws the cards once. Caption
 * bounds are double-buffered, so cardStackBottom reads the last complete frame while the current
 * one is still being filled. Any change in screen size clears both buffers.
 */
package com.telvibex.essence_ascendance.client.audio;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.audio.SemanticCaptions;
import com.telvibex.essence_ascendance.client.ui.StyledTextLayout;
import com.telvibex.essence_ascendance.client.ui.UiBounds;
import com.telvibex.essence_ascendance.text.EssenceText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws supplemental caption cards above the native subtitle area. */
public final class CaptionRouter {
  private static final SemanticCaptions STATE = new SemanticCaptions();
  /**
   * Fitted caption text for one ticket, plus the available width it was fitted for; a change in
   * that width forces a refit.
   */
  private record Text(int available, int width, FormattedCharSequence fitted) {}
  /**
   * Keyed by ticket identity. tick drops tickets that have expired, and render clears the whole
   * map once it holds 8 entries.
   */
  private static final Map<SemanticCaptions.Ticket,Text> TEXT = new IdentityHashMap<>();
  private static final List<UiBounds> OCCUPIED = new ArrayList<>();
  private static final int OCCUPIED_LIMIT = 17;
  /**
   * Slot 0 holds the union of the native subtitle bounds, and slots 1 to 8 hold the supplemental
   * cards in drawing order.
   */
  private static UiBounds[] captionBounds = new UiBounds[9], previousCaptionBounds = new UiBounds[9];
  private static int supplementalBounds;
  private static int viewportWidth, viewportHeight;
  private static GuiGraphicsExtractor frameGraphics;
  private static long now() { return System.nanoTime() / 1_000_000L; }
  /**
   * Display time in milliseconds: 3000 times the notification display time option, so a setting of
   * 1.5 gives 4500.
   */
  private static double duration() {return 3_000D*Minecraft.getInstance().options.notificationDisplayTime().get();}

  private CaptionRouter() {}

  public static boolean enabled() {
    return Minecraft.getInstance().options.showSubtitles().get();
  }

  /**
   * Returns null when subtitles are off. Native subtitle text is passed along only for WORLD-scope
   * cues that the sound manager knows.
   */
  public static SemanticCaptions.Ticket request(AudioCatalog.Cue cue, long tick) {
    if (!enabled()) return null;
    WeighedSoundEvents definition = Minecraft.getInstance().getSoundManager().getSoundEvent(cue.id());
    Object nativeText = cue.audience().scope() == AudioCatalog.Scope.WORLD && definition != null
        ? definition.getSubtitle() : null;
    return STATE.request(cue, now(), enabled(), duration(), nativeText);
  }

  public static boolean nativeSubtitle(NativeAudio.Instance instance, Component subtitle, float range) {
    // Native subtitles are shown only for non-relative instances.
    return !instance.isRelative();
  }

  public static void beginFrame() {
    STATE.beginFrame(); OCCUPIED.clear(); frameGraphics = null;
    // Swaps the two arrays instead of allocating, so the finished frame becomes the previous one
    // and the old previous array is cleared for reuse.
    UiBounds[] reusable = previousCaptionBounds;
    previousCaptionBounds = captionBounds; captionBounds = reusable; Arrays.fill(captionBounds, null);
    supplementalBounds = 0;
  }

  /**
   * Unlike beginFrame, this does not swap buffers and keeps any captured graphics, so
   * cardStackBottom still sees the last complete frame.
   */
  public static void screenStarted() {
    // Start a fresh layout for the new screen.
    STATE.beginFrame(); OCCUPIED.clear(); Arrays.fill(captionBounds, null); supplementalBounds = 0;
  }

  public static void reserve(UiBounds bounds) {
    // Reservations past 17 per frame are silently dropped.
    if (OCCUPIED.size()<OCCUPIED_LIMIT) OCCUPIED.add(bounds);
  }

  public static void nativeBounds(int width, int height, UiBounds bounds) {
    viewport(width, height); captionBounds[0]=CaptionLayout.union(captionBounds[0],bounds);
  }

  /** Uses the previous complete frame's caption layout. */
  public static int cardStackBottom(int width, int height, int left, int right, int normalBottom) {
    viewport(width,height);
    return CaptionLayout.cardStackBottom(normalBottom,left,right,previousCaptionBounds);
  }

  private static void viewport(int width, int height) {
    if (viewportWidth==width && viewportHeight==height) return;
    viewportWidth=width; viewportHeight=height;
    Arrays.fill(captionBounds,null); Arrays.fill(previousCaptionBounds,null); supplementalBounds=0;
  }

  public static void captureFrame(GuiGraphicsExtractor graphics) {
    viewport(graphics.guiWidth(),graphics.guiHeight());
    frameGraphics=graphics;
  }

  public static void finishFrame() {
    // Clears the stored graphics before rendering, so a second finishFrame without a new
    // captureFrame draws nothing.
    GuiGraphicsExtractor graphics=frameGraphics; frameGraphics=null;
    if (graphics!=null) render(graphics);
  }

  public static Component nativeRendered(Component text) {
    STATE.nativeRendered(text); return text;
  }

  public static void tick(long tick) {
    // Expired tickets are removed from the text cache so it holds only live captions.
    STATE.tick(now(),enabled()); TEXT.keySet().removeIf(t->!STATE.lines().contains(t));
  }
  public static void clear() {
    STATE.clear(); TEXT.clear(); OCCUPIED.clear(); frameGraphics=null;
    Arrays.fill(captionBounds,null); Arrays.fill(previousCaptionBounds,null); supplementalBounds=0;
    viewportWidth=viewportHeight=0;
  }

  public static void render(GuiGraphicsExtractor graphics) {
    if (!enabled() || STATE.lines().isEmpty()) return;
    viewport(graphics.guiWidth(),graphics.guiHeight());
    Minecraft mc = Minecraft.getInstance();
    // Stack cards above the native subtitle bounds, or above the bottom margin when there are none.
    int caption = captionBounds[0]==null ? graphics.guiHeight()-30 : captionBounds[0].y()-4;
    // For example, a 240-high screen with no native bounds gives 210, and a 9-pixel font line then
    // gives a first card position of 198.
    int y = caption - mc.font.lineHeight - 3;
    for (SemanticCaptions.Ticket ticket : STATE.lines()) {
      if (!STATE.supplemental(ticket,true)) continue;
      // Leaves a 12-pixel margin on each side, so a 320-wide screen gives 296. Text wider than
      // that is clipped to 296 and refitted.
      int available=Math.max(0,graphics.guiWidth()-24); Text cached=TEXT.get(ticket);
      if (cached==null || cached.available()!=available) {
        Component text=EssenceText.audioSubtitle(ticket.cue.subtitle());
        int measured=Math.min(mc.font.width(text),available);
        cached=new Text(available,measured,StyledTextLayout.fit(mc.font,text,measured));
        if (TEXT.size()>=8) TEXT.clear();
        TEXT.put(ticket,cached);
      }
      int width=cached.width();
      UiBounds bounds=CaptionLayout.place(graphics.guiWidth(),y,width,mc.font.lineHeight,OCCUPIED);
      // Stops stacking once a card would start within 16 pixels of the top.
      if (bounds.y()<16) break;
      int x=bounds.x()+5; y=bounds.y()+3;
      // Pre-increment fills slots 1 to 8 and leaves slot 0 for the native bounds. Cards after the
      // eighth are still drawn but not recorded.
      if (supplementalBounds<8) captionBounds[++supplementalBounds]=bounds;
      graphics.fill(bounds.x(),bounds.y(),bounds.right(),bounds.bottom(),0xD0000000);
      graphics.text(mc.font,cached.fitted(),x,y,0xFFFFFFFF,false);
      // Leave a gap between stacked cards.
      y-=mc.font.lineHeight+8;
      if (y<16) break;
    }
  }

}
