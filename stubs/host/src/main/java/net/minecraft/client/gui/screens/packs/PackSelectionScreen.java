// Stand-in for Minecraft's PackSelectionScreen (no registry serves it): toggles packs, commits them when closed.
package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Host use: one Button per available pack labelled {@code "[x] <id>"} (selected) or {@code "[ ] <id>"}; a click
 * toggles it (a pack turned on goes on top). Done ({@code CommonComponents.f_130655_}) or Escape selects them in the
 * repository, hands the repository to the output (the options reload the packs there) and closes the screen.
 */
public class PackSelectionScreen extends Screen {
    private final PackRepository repository;
    private final Consumer<PackRepository> output;
    private final List<String> selected;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir,
            Component title) {
        super(title);
        this.repository = repository;
        this.output = output;
        this.selected = new ArrayList<>(repository.getSelectedIds());
    }

    @Override
    protected void m_7856_() {
        int y = 32;
        for (Pack pack : repository.getAvailablePacks()) {
            String id = pack.m_10446_();
            boolean on = selected.contains(id);
            Button toggle = Button.m_253074_(Component.m_237113_((on ? "[x] " : "[ ] ") + id), b -> {
                if (!selected.remove(id)) selected.add(id);
                m_232761_();
            }).m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_();
            toggle.f_93623_ = !pack.isRequired();
            m_142416_(toggle);
            y += 24;
        }
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ - 28, 150, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        repository.setSelected(selected);
        output.accept(repository);
        super.m_7379_();
    }
}
