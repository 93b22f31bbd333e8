/*
 * Uses of the item go through IxbeNiaFlightFeed only where world.field_9236 is false and the user
 * is a class_3222. Afterwards one item is taken from the stack unless method_7337 returns true.
 */
package com.ixbenia.flightfeed;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * An item whose use applies one fixed Action through IxbeNiaFlightFeed.applyWorldVoucher.
 */
public class WorldVoucherItem extends class_1792 {
	public enum Action {
		RAIN,
		MIDDAY,
		MIDNIGHT,
		CLEAR_RAIN
	}

	private final Action action;

	public WorldVoucherItem(class_1792.class_1793 settings, Action action) {
		super(settings);
		this.action = action;
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		// When this check fails the stack is returned untouched.
		if (!world.field_9236 && user instanceof class_3222 player) {
			IxbeNiaFlightFeed.applyWorldVoucher(player, action);
			if (!player.method_7337()) {
				// Removes exactly one per use, so a stack of 3 becomes 2.
				stack.method_7934(1);
			}
		}
		return class_1271.method_29237(stack, world.field_9236);
	}
}
