/*
 * Defines the audio subcommands and the helpers that turn typed ids into catalog keys. The server
 * tree answers with help, or validates a semantic id and dispatches its cue to the calling player.
 * World-scoped cues play at the player's position, other scopes go to the player alone, and UI
 * cues are refused. The public helpers do help, validation and suggestions for the client-only
 * commands. Suggestions include UI cues only in the local variant.
 */
package com.telvibex.essence_ascendance.command;

import com.telvibex.essence_ascendance.audio.AudioCatalog;
import com.telvibex.essence_ascendance.network.FeedbackDispatch;
import com.telvibex.essence_ascendance.text.EssenceText;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Audio command helpers; the server tree exposes only help and play. */
public final class AudioCommands {
  /**
   * Each type wraps the raw input in a translated error whose key names the kind of failure.
   */
  private static final DynamicCommandExceptionType UNKNOWN_CUE =
      new DynamicCommandExceptionType(s->EssenceCommandUtil.bad(EssenceText.command("audio.error.unknown_cue",s)));
  private static final DynamicCommandExceptionType UNKNOWN_PROFILE =
      new DynamicCommandExceptionType(s->EssenceCommandUtil.bad(EssenceText.command("audio.error.unknown_profile",s)));
  private static final DynamicCommandExceptionType CONTEXT_CUE =
      new DynamicCommandExceptionType(s->EssenceCommandUtil.bad(EssenceText.command("audio.error.context_cue",s)));
  private static final DynamicCommandExceptionType LOCAL_CUE =
      new DynamicCommandExceptionType(s->EssenceCommandUtil.bad(EssenceText.command("audio.error.local_cue",s)));
  private AudioCommands() {}

  static LiteralArgumentBuilder<CommandSourceStack> build() {
    // A bare "audio" and "audio help" both print the server help.
    return Commands.literal("audio").executes(c->serverHelp(c.getSource()))
        .then(Commands.literal("help").executes(c->serverHelp(c.getSource())))
        .then(Commands.literal("play")
            .then(Commands.argument("semantic",StringArgumentType.string())
                .suggests((c,b)->suggestSemantics(b,false))
                .executes(c->play(c.getSource(),StringArgumentType.getString(c,"semantic")))));
  }

  private static int serverHelp(CommandSourceStack source) {
    EssenceCommandUtil.send(source,EssenceCommandUtil.title(EssenceText.command("audio.server.title")));
    EssenceCommandUtil.send(source,EssenceCommandUtil.command("/essence debug audio play <semantic>",EssenceText.command("audio.server.play")));
    EssenceCommandUtil.send(source,EssenceCommandUtil.command("/essence audio",EssenceText.command("audio.help.client_only")));
    return 1;
  }

  private static int play(CommandSourceStack source, String input) throws CommandSyntaxException {
    String semantic=semantic(input); AudioCatalog.Cue cue=AudioCatalog.get().recipe(semantic);
    // UI cues are refused before the player lookup, so even a non-player source gets the local-cue
    // error.
    if (cue.audience().scope()==AudioCatalog.Scope.UI) throw LOCAL_CUE.create(input);
    // Throws a command error when the source is not a player.
    ServerPlayer player=source.getPlayerOrException();
    if (cue.audience().scope()==AudioCatalog.Scope.WORLD) FeedbackDispatch.world(player.level(),semantic,player.position());
    else FeedbackDispatch.player(player,semantic);
    EssenceCommandUtil.send(source,response("requested",semantic));
    return 1;
  }

  public static int localHelp(Consumer<Component> send) {
    send.accept(EssenceCommandUtil.title(EssenceText.command("audio.help.title")));
    send.accept(EssenceCommandUtil.command("/essence audio audition <semantic>",EssenceText.command("audio.help.audition")));
    send.accept(EssenceCommandUtil.command("/essence audio start <profile>",EssenceText.command("audio.help.start")));
    send.accept(EssenceCommandUtil.command("/essence audio stop",EssenceText.command("audio.help.stop")));
    send.accept(EssenceCommandUtil.muted(EssenceText.command("audio.help.client_only")));
    send.accept(EssenceCommandUtil.muted(EssenceText.command("help.tab_completion")));
    return 1;
  }

  /**
   * Prefixes the key with "audio.", so "requested" becomes the translation key "audio.requested".
   */
  public static Component response(String key, Object... arguments) {
    return EssenceCommandUtil.good(EssenceText.command("audio."+key,arguments));
  }

  public static String semantic(String input) throws CommandSyntaxException {
    // Returns the full id string only when it resolves to a recipe directly.
    Identifier resolved=EssenceCommandUtil.resolveResourceId(input); String id=resolved.toString();
    AudioCatalog catalog=AudioCatalog.get(); if (catalog.recipe(id)==null) {
      String shortId=resolved.getNamespace().equals("essence_ascendance")?resolved.getPath():id;
      // An id that is listed but has no recipe of its own gives the context error instead of the
      // unknown error. For example, a resolved id in this mod's namespace that is listed only by
      // its path counts as listed.
      if (catalog.recipeIds().contains(id)||catalog.recipeIds().contains(shortId)) throw CONTEXT_CUE.create(input);
      throw UNKNOWN_CUE.create(input);
    }
    return id;
  }

  public static String profile(String input) throws CommandSyntaxException {
    // Profiles in this mod's namespace are keyed by path alone, and all others by the full id.
    Identifier id=EssenceCommandUtil.resolveResourceId(input); String key=id.getNamespace().equals("essence_ascendance")?id.getPath():id.toString();
    if (AudioCatalog.get().profile(key)==null) throw UNKNOWN_PROFILE.create(input); return key;
  }

  public static CompletableFuture<Suggestions> suggestSemantics(SuggestionsBuilder builder) {
    // The public variant passes local as true, so UI-scoped cues are included.
    return suggestSemantics(builder,true);
  }

  private static CompletableFuture<Suggestions> suggestSemantics(SuggestionsBuilder builder, boolean local) {
    AudioCatalog catalog=AudioCatalog.get();
    return EssenceCommandUtil.suggestRegistryIds(builder,catalog.recipeIds().stream()
        .filter(id->{AudioCatalog.Cue cue=catalog.recipe(id); return cue!=null && (local||cue.audience().scope()!=AudioCatalog.Scope.UI);}).map(AudioCommands::catalogId).toList());
  }

  public static CompletableFuture<Suggestions> suggestProfiles(SuggestionsBuilder builder) {
    return EssenceCommandUtil.suggestRegistryIds(builder,AudioCatalog.get().profileIds().stream().map(AudioCommands::catalogId).toList());
  }

  /**
   * Parses catalog keys back into identifiers for the suggestion builder.
   */
  private static Identifier catalogId(String id) { return EssenceCommandUtil.parseId(id); }
}
