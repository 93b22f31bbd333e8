/*
 * Flight voucher item. When used on the branch where world.field_9236 is false by a class_3222
 * user, it adds its fixed duration to that player's flight time through
 * IxbeNiaFlightFeed.redeemVoucher.
 */
package com.ixbenia.flightfeed;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class FlightVoucherItem extends class_1792 {
    private final long durationMillis;

    public FlightVoucherItem(class_1792.class_1793 settings, long durationMillis) {
        super(settings);
        this.durationMillis = durationMillis;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        if (!world.field_9236 && user instanceof class_3222 player) {
            IxbeNiaFlightFeed.redeemVoucher(player, durationMillis);

            // Each use consumes one voucher unless player.method_7337() returns true, in which
            // case the stack is left as it was.
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
        }

        return class_1271.method_29237(stack, world.field_9236);
    }
}
