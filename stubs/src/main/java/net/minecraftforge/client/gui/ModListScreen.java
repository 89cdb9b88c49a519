// Stand-in for Forge 47's mods list (stubs/): one button per mod, Config (when the mod registered a config screen) and Done.
package net.minecraftforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModListScreen extends Screen {
    private IModInfo selected;
    private Button config;

    public ModListScreen() { super(Component.m_237113_("Mods")); }

    @Override protected void m_7856_() {
        int y = 24;
        for (IModInfo mod : ModList.get().getMods()) {
            // Plain buttons stand in for Forge's scrolling, searchable mod list, so there is no
            // search box or sorting.
            m_142416_(Button.m_253074_(Component.m_237113_(mod.getDisplayName()), b -> select(mod)).m_252987_(10, y, 150, 20).m_253136_());
            y += 24;
        }
        config = m_142416_(Button.m_253074_(Component.m_237113_("Config"),
                b -> f_96541_.m_91152_(factory().screenFunction().apply(f_96541_, this))).m_252987_(f_96543_ / 2 - 105, f_96544_ - 30, 100, 20).m_253136_());
        config.f_93623_ = factory() != null;
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_()).m_252987_(f_96543_ / 2 + 5, f_96544_ - 30, 100, 20).m_253136_());
    }

    private void select(IModInfo mod) {
        selected = mod;
        config.f_93623_ = factory() != null;
    }

    private ConfigScreenFactory factory() {
        if (!(selected instanceof ModList.Info info) || info.context() == null) return null;
        return info.context().extension(ConfigScreenFactory.class);
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        // Only name and id are drawn here; Forge's info panel also shows version and description.
        if (selected != null) g.m_280488_(f_96547_, selected.getDisplayName() + " (" + selected.getModId() + ")", 170, 24, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
