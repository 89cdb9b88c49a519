package org.hp.tinkers_material_editor;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.hp.tinkers_material_editor.client.MaterialEditorScreen;
import org.hp.tinkers_material_editor.pack.ConfigPack;

/** Entry point: the editor opens from the mods list, and the ledger reaches the game as packs. */
@Mod("tinkers_material_editor")
public final class TinkersMaterialEditor {

    public TinkersMaterialEditor() {
        // Only a client has the screen; the packs are for its integrated server and resources.
        if (!FMLEnvironment.dist.isClient()) return;
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new MaterialEditorScreen(parent)));
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ConfigPack::addPackFinders);
    }
}
