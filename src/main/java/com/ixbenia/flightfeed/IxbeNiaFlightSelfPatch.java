/*
 * Handles /fly without a compile-time link to IxbeNiaFlightFeed: the class is found by name when
 * the command runs, and its handleFly is invoked with the command source. The handler's Integer
 * result is passed back to Brigadier. Any failure is logged under ixbenia_flight_feed and turned
 * into a reply with result 0. Replies go to the source, falling back to the player behind it.
 */
package com.ixbenia.flightfeed;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Method;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.LoggerFactory;

/**
 * Registers /fly. The bare form delegates to IxbeNiaFlightFeed.handleFly, and any argument is
 * rejected so /fly cannot act on another player.
 */
public final class IxbeNiaFlightSelfPatch implements ModInitializer {
	@Override
	public void onInitialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void register(CommandDispatcher dispatcher) {
		// The word argument exists so that /fly <name> parses and reaches the refusal instead of
		// failing as an unknown argument.
		dispatcher.register(LiteralArgumentBuilder
				.literal("fly")
				.executes(ctx -> handleFlySelf(ctx))
				.then(RequiredArgumentBuilder
						.argument("target", StringArgumentType.word())
						.executes(ctx -> rejectFlyTarget(ctx))));
	}

	private static int handleFlySelf(CommandContext<?> ctx) {
		Object src = ctx.getSource();
		try {
			Class<?> commandSource = Class.forName("net.minecraft.class_2168");
			Class<?> feed = Class.forName("com.ixbenia.flightfeed.IxbeNiaFlightFeed");
			Method method = feed.getDeclaredMethod("handleFly", commandSource);
			method.setAccessible(true);
			Object result = method.invoke(null, src);
			// A handler result that is not an Integer, such as null from a void method, still
			// counts as 1.
			return result instanceof Integer ? (Integer) result : 1;
		} catch (Throwable t) {
			LoggerFactory.getLogger("ixbenia_flight_feed").error("handleFly failed", t);
			sendToSource(src, "Flight command failed. Please tell staff to check the server console.");
			return 0;
		}
	}

	private static int rejectFlyTarget(CommandContext<?> ctx) {
		sendToSource(ctx.getSource(), "/fly only toggles your own voucher flight. Staff must use /flyadmin <player>.");
		return 0;
	}

	private static void sendToSource(Object src, String message) {
		try {
			Object text = literalText(message);
			Class<?> textClass = Class.forName("net.minecraft.class_2561");
			src.getClass().getMethod("method_9213", textClass).invoke(src, text);
		} catch (Throwable ignored) {
			// Fall back to messaging the player behind the source directly
			try {
				Object player = getCommandPlayer(src);
				// A source with no player behind it, or one whose player lookup fails, gets no
				// message at all.
				if (player != null) {
					sendToPlayer(player, message);
				}
			} catch (Throwable ignoredAgain) {
			}
		}
	}

	private static Object getCommandPlayer(Object src) {
		try {
			return src.getClass().getMethod("method_9207").invoke(src);
		} catch (Throwable t) {
			return null;
		}
	}

	private static void sendToPlayer(Object player, String message) {
		try {
			Object text = literalText(message);
			Class<?> textClass = Class.forName("net.minecraft.class_2561");
			player.getClass().getMethod("method_7353", textClass, boolean.class).invoke(player, text, false);
		} catch (Throwable ignored) {
		}
	}

	private static Object literalText(String message) throws ReflectiveOperationException {
		Class<?> textClass = Class.forName("net.minecraft.class_2561");
		return textClass.getMethod("method_43470", String.class).invoke(null, message);
	}
}
