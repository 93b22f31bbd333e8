/*
 * Rebuilds the /fly and /feed roots at the end of the class_2170 constructor taking
 * class_2170.class_5364 and class_7157. The dispatcher from method_9235 then carries these nodes
 * in place of any that were registered earlier in that constructor. Both commands call static
 * handlers of IxbeNiaFlightFeed by name through reflection. /fly with a one-word argument is
 * refused with result 0.
 */
package com.ixbenia.flightfeed.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public abstract class CommandManagerMixin {
	@Inject(method = "<init>(Lnet/minecraft/class_2170$class_5364;Lnet/minecraft/class_7157;)V", at = @At("TAIL"))
	private void ixbenia$replaceFlightFeedCommands(
			class_2170.class_5364 environment,
			class_7157 commandRegistryAccess,
			CallbackInfo ci) {
		CommandDispatcher<class_2168> dispatcher = ((class_2170) (Object) this).method_9235();

		// Removal comes first because Brigadier merges a literal registered under an existing name
		// into the old node, which would keep that node's earlier children and arguments.
		removeRootCommand(dispatcher, "fly");
		removeRootCommand(dispatcher, "feed");

		dispatcher.register(
				class_2170
						.method_9247("fly")
						.executes(ctx -> invokeFlightFeedHandler("handleFly", ctx.getSource()))
						.then(class_2170
								.method_9244("target", StringArgumentType.word())
								.executes(ctx -> rejectFlyTarget(ctx.getSource()))));

		dispatcher.register(
				class_2170
						.method_9247("feed")
						.executes(ctx -> invokeFlightFeedHandler("handleFeed", ctx.getSource())));
	}

	/**
	 * Looks up a static method taking class_2168 by name on each call; an Integer result is
	 * returned as is, and anything else counts as 1. Any Throwable, including the handler's own
	 * exception, is logged with its stack trace and answered with result 0.
	 */
	private static int invokeFlightFeedHandler(String methodName, class_2168 source) {
		try {
			Class<?> sourceClass = Class.forName("net.minecraft.class_2168");
			Class<?> modClass = Class.forName("com.ixbenia.flightfeed.IxbeNiaFlightFeed");
			Method method = modClass.getDeclaredMethod(methodName, sourceClass);
			method.setAccessible(true);
			Object result = method.invoke(null, source);
			return result instanceof Integer ? (Integer) result : 1;
		} catch (Throwable t) {
			LoggerFactory.getLogger("ixbenia_flight_feed").error("{} failed", methodName, t);
			source.method_9213(class_2561.method_43470("Custom command failed. Please tell staff to check the server console."));
			return 0;
		}
	}

	private static int rejectFlyTarget(class_2168 source) {
		source.method_9213(class_2561.method_43470("/fly only toggles your own voucher flight. Staff must use /flyadmin <player>."));
		return 0;
	}

	private static void removeRootCommand(CommandDispatcher<class_2168> dispatcher, String name) {
		try {
			CommandNode<class_2168> root = dispatcher.getRoot();
			// The name is removed from all three maps so they stay consistent. If one field cannot
			// be found, the exception skips the remaining removals.
			removeCommandNode(root, "children", name);
			removeCommandNode(root, "literals", name);
			removeCommandNode(root, "arguments", name);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	// Brigadier keeps child nodes in private maps, so entries are dropped through reflection
	private static void removeCommandNode(CommandNode<class_2168> root, String fieldName, String name)
			throws ReflectiveOperationException {
		Field field = CommandNode.class.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object value = field.get(root);
		// A non-map value, or a name that is not present, leaves the node unchanged.
		if (value instanceof Map<?, ?> map) {
			map.remove(name);
		}
	}
}
