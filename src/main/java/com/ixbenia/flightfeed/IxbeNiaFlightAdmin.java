/*
 * Adds a /flyadmin command that lets a staff player toggle flight for themselves or for one online
 * player named by a single word. Both handlers check in the same order: the source must yield a
 * player, that player must pass isStaff, and only then does toggleFlight run. Game objects are
 * reached only through reflection on intermediary names. Each helper turns a failure into a
 * default value (null, false or "unknown") or a silent no-op rather than an exception. Staff
 * checks and toggling go to static methods of IxbeNiaFlightFeed when those can be invoked, with
 * local fallbacks otherwise.
 */
package com.ixbenia.flightfeed;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class IxbeNiaFlightAdmin implements ModInitializer {
	private static final String COMMAND_NAME = "/flyadmin";

	@Override
	public void onInitialize() {
		// The callback ignores the registry access and environment, so /flyadmin is registered the
		// same way each time the event fires.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void register(CommandDispatcher dispatcher) {
		// "target" is a single word, so a name containing spaces cannot be given.
		dispatcher.register(LiteralArgumentBuilder
				.literal("flyadmin")
				.executes(ctx -> handleFlyAdminSelf(ctx))
				.then(RequiredArgumentBuilder
						.argument("target", StringArgumentType.word())
						.executes(ctx -> handleFlyAdminTarget(ctx, StringArgumentType.getString(ctx, "target")))));
	}

	/**
	 * Returns 1 only after a toggle was attempted. A non-player source or a non-staff player gets
	 * a message and 0, and no flight state is touched.
	 */
	private static int handleFlyAdminSelf(CommandContext<?> ctx) {
		Object src = ctx.getSource();
		Object actor = getCommandPlayer(src);
		if (actor == null) {
			sendToSource(src, "This command can only be used by a player.");
			return 0;
		}
		if (!isStaff(actor)) {
			sendToPlayer(actor, "You do not have permission to use /flyadmin.");
			return 0;
		}
		toggleFlight(actor, "Admin fly mode enabled.", "Admin fly mode disabled.");
		return 1;
	}

	/**
	 * Staff is checked before the name lookup, so a non-staff player never gets the "No online
	 * player" reply. A staff player may name themselves.
	 */
	private static int handleFlyAdminTarget(CommandContext<?> ctx, String targetName) {
		Object src = ctx.getSource();
		Object actor = getCommandPlayer(src);
		if (actor == null) {
			sendToSource(src, "This command can only be used by a player.");
			return 0;
		}
		if (!isStaff(actor)) {
			sendToPlayer(actor, "You do not have permission to use /flyadmin.");
			return 0;
		}
		Object target = findOnlinePlayer(src, targetName);
		if (target == null) {
			sendToPlayer(actor, "No online player named " + targetName + ".");
			return 0;
		}
		// Read before toggling because the toggle flips field_7478: if it is false here, enabling
		// is true and the actor is told "Enabled admin fly for <name>."
		boolean enabling = !isFlightAllowed(target);
		toggleFlight(target, "Admin fly mode enabled.", "Admin fly mode disabled.");
		sendToPlayer(actor, (enabling ? "Enabled" : "Disabled") + " admin fly for " + getName(target) + ".");
		return 1;
	}

	/**
	 * Any Throwable from the lookup or from the call itself yields null, which the handlers report
	 * as a non-player source.
	 */
	private static Object getCommandPlayer(Object src) {
		try {
			return src.getClass().getMethod("method_9207").invoke(src);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Walks method_9211, method_3760 and method_14571 to a player list and returns the first entry
	 * whose name equals targetName ignoring case, so "Steve" finds "steve". A failure anywhere in
	 * the chain returns null, the same as no match. A player whose name cannot be read reports
	 * "unknown" and so matches a target of "unknown".
	 */
	@SuppressWarnings("unchecked")
	private static Object findOnlinePlayer(Object src, String targetName) {
		try {
			Object server = src.getClass().getMethod("method_9211").invoke(src);
			Object playerManager = server.getClass().getMethod("method_3760").invoke(server);
			List<Object> players = (List<Object>) playerManager.getClass().getMethod("method_14571").invoke(playerManager);
			for (Object player : players) {
				if (getName(player).equalsIgnoreCase(targetName)) {
					return player;
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	/**
	 * String.valueOf turns a null name into "null"; any failure reading the profile gives
	 * "unknown".
	 */
	private static String getName(Object player) {
		try {
			Object profile = player.getClass().getMethod("method_7334").invoke(player);
			Object name = profile.getClass().getMethod("getName").invoke(profile);
			return String.valueOf(name);
		} catch (Throwable t) {
			return "unknown";
		}
	}

	/**
	 * Uses IxbeNiaFlightFeed.isStaff when it can be reached, else method_5687 at level 2. Any
	 * result other than Boolean.TRUE counts as not staff.
	 */
	private static boolean isStaff(Object player) {
		try {
			// Any Throwable in this block, including one thrown by isStaff itself, leads to the
			// permission-level fallback rather than a refusal.
			Class<?> feed = Class.forName("com.ixbenia.flightfeed.IxbeNiaFlightFeed");
			Class<?> serverPlayer = Class.forName("net.minecraft.class_3222");
			Method method = feed.getDeclaredMethod("isStaff", serverPlayer);
			method.setAccessible(true);
			return Boolean.TRUE.equals(method.invoke(null, player));
		} catch (Throwable t) {
			// Fall back to the vanilla permission level check
			try {
				Method hasPermissionLevel = player.getClass().getMethod("method_5687", int.class);
				return Boolean.TRUE.equals(hasPermissionLevel.invoke(player, 2));
			} catch (Throwable ignored) {
				return false;
			}
		}
	}

	/**
	 * Prefers the static IxbeNiaFlightFeed.toggleFlight. The return after a successful call keeps
	 * the local fallback from toggling a second time.
	 */
	private static void toggleFlight(Object player, String enableMessage, String disableMessage) {
		try {
			Class<?> feed = Class.forName("com.ixbenia.flightfeed.IxbeNiaFlightFeed");
			Class<?> serverPlayer = Class.forName("net.minecraft.class_3222");
			Method method = feed.getDeclaredMethod("toggleFlight", serverPlayer, String.class, String.class);
			method.setAccessible(true);
			method.invoke(null, player, enableMessage, disableMessage);
			return;
		} catch (Throwable ignored) {
		}
		// The fallback decides from field_7478 alone, so a player whose abilities cannot be read
		// counts as not allowed and takes the enable path.
		if (isFlightAllowed(player)) {
			setFlight(player, false);
			sendToPlayer(player, disableMessage);
		} else {
			setFlight(player, true);
			sendToPlayer(player, enableMessage);
		}
	}

	private static boolean isFlightAllowed(Object player) {
		try {
			Object abilities = getAbilities(player);
			return abilities.getClass().getField("field_7478").getBoolean(abilities);
		} catch (Throwable t) {
			return false;
		}
	}

	private static void setFlight(Object player, boolean enabled) {
		try {
			Object abilities = getAbilities(player);
			// Both fields are looked up before either is written, so a missing field leaves the
			// abilities unchanged. Enabling or disabling sets both fields to the same value.
			Field allowFlying = abilities.getClass().getField("field_7478");
			Field flying = abilities.getClass().getField("field_7479");
			allowFlying.setBoolean(abilities, enabled);
			flying.setBoolean(abilities, enabled);
			// Runs after the writes. If it fails, the new values stay but this call is skipped
			// silently.
			player.getClass().getMethod("method_7355").invoke(player);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Throws to the caller, which catches and supplies its own default.
	 */
	private static Object getAbilities(Object player) throws ReflectiveOperationException {
		return player.getClass().getMethod("method_31549").invoke(player);
	}

	/**
	 * Failures, whether in building the text or in method_9213, are dropped without notice.
	 */
	private static void sendToSource(Object src, String message) {
		try {
			Object text = literalText(message);
			Class<?> textClass = Class.forName("net.minecraft.class_2561");
			src.getClass().getMethod("method_9213", textClass).invoke(src, text);
		} catch (Throwable ignored) {
		}
	}

	private static void sendToPlayer(Object player, String message) {
		try {
			Object text = literalText(message);
			Class<?> textClass = Class.forName("net.minecraft.class_2561");
			// Calls method_7353 with false as its second argument; any failure drops the message.
			player.getClass().getMethod("method_7353", textClass, boolean.class).invoke(player, text, false);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Builds text through the static method_43470 on class_2561; both send helpers share it.
	 */
	private static Object literalText(String message) throws ReflectiveOperationException {
		Class<?> textClass = Class.forName("net.minecraft.class_2561");
		return textClass.getMethod("method_43470", String.class).invoke(null, message);
	}
}
