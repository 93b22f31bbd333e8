/*
 * Registers, through the Fabric command callback, a /feed taking an integer of at least 1 and a
 * /fly speed, both answering with one fixed message. StartTest runs with this mod present and
 * expects that message never to appear.
 */
package com.ixbenia.othermod;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * A test-only mod that registers its own /feed <amount> and /fly speed, which CommandManagerMixin
 * must replace.
 */
public class OtherCommandsMod implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("feed")
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1)).executes(ctx -> reply(ctx.getSource()))));
            dispatcher.register(class_2170.method_9247("fly")
                    .then(class_2170.method_9247("speed").executes(ctx -> reply(ctx.getSource()))));
        });
    }

    private static int reply(class_2168 source) {
        // The single fixed text lets StartTest's assertNever notice any command call that reached
        // this mod.
        source.method_9213(class_2561.method_43470("Handled by the other mod."));
        return 1;
    }
}
