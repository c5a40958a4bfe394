/*
 * Registers three custom Cloth Config entries with AutoConfig's GUI registry for SmoothAnimConfig,
 * each matched by a predicate on a field's declaring class and name. The item-rules field becomes
 * a button that opens ItemRulesScreen, cemAnimation becomes a plain BooleanListEntry, and
 * groundMove becomes a GroundMoveEntry. The cemAnimation provider stores its entry in the static
 * CemToggle.entry. GroundMoveEntry reads that entry when the user turns ground-move off, and can
 * also force cemAnimation off. init has to run before AutoConfig builds the config screen,
 * otherwise the default widgets are used.
 */
package com.seldania.smoothplayeranimations.config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.gui.registry.api.GuiProvider;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ConfigGui {

    private ConfigGui() {}

    public static void init() {
        // The provider ignores config and defaults, because this entry shows a button and holds no
        // value of its own.
        AutoConfig.getGuiRegistry(SmoothAnimConfig.class)
                .registerPredicateProvider((i18n, field, config, defaults, gui) ->
                                Collections.singletonList(new OpenEditorEntry(Component.m_237115_(i18n))),
                        field -> field.getDeclaringClass() == SmoothAnimConfig.ItemAnims.class
                                && "rules".equals(field.getName()));

        // cemAnimation is a normal on/off toggle; its entry is kept in CemToggle so the groundMove
        // entry can read and change it.
        registerToggle((i18n, field, config, defaults, gui) -> {
            SmoothAnimConfig.Procedural cfg = (SmoothAnimConfig.Procedural) config;
            SmoothAnimConfig.Procedural def = (SmoothAnimConfig.Procedural) defaults;
            // Each build of the screen overwrites CemToggle.entry, so it always refers to the
            // entry on the most recently built screen.
            CemToggle.entry = new BooleanListEntry(Component.m_237115_(i18n), cfg.cemAnimation,
                    Component.m_237115_("text.cloth-config.reset_value"),
                    () -> def.cemAnimation,
                    v -> cfg.cemAnimation = v,
                    () -> Optional.of(new Component[]{ Component.m_237115_(i18n + ".@Tooltip") }), false);
            return Collections.singletonList(CemToggle.entry);
        }, field -> field.getDeclaringClass() == SmoothAnimConfig.Procedural.class
                        && "cemAnimation".equals(field.getName()));

        // groundMove gets a guarded toggle: both the click and the reset-to-default button route
        // through GroundMoveEntry.request.
        registerToggle((i18n, field, config, defaults, gui) -> {
            SmoothAnimConfig.Animations cfg = (SmoothAnimConfig.Animations) config;
            SmoothAnimConfig.Animations def = (SmoothAnimConfig.Animations) defaults;
            // The current field value becomes both the entry's starting value and its baseline for
            // isEdited, while the setter lambda writes the value back into cfg only when save() is
            // called.
            return Collections.singletonList(new GroundMoveEntry(Component.m_237115_(i18n),
                    cfg.groundMove, () -> def.groundMove, v -> cfg.groundMove = v,
                    () -> Optional.of(new Component[]{ Component.m_237115_(i18n + ".@Tooltip") })));
        }, field -> field.getDeclaringClass() == SmoothAnimConfig.Animations.class
                        && "groundMove".equals(field.getName()));
    }

    /**
     * Registers on the same SmoothAnimConfig registry that init uses, so all three providers live
     * in one registry.
     */
    private static void registerToggle(GuiProvider provider, Predicate<Field> pred) {
        AutoConfig.getGuiRegistry(SmoothAnimConfig.class).registerPredicateProvider(provider, pred);
    }

    /**
     * Has no real value: getValue returns the entry itself, isEdited is always false, and save
     * does nothing, so saving the screen never writes rules through this entry.
     */
    static final class OpenEditorEntry extends TooltipListEntry<Object> {
        /**
         * The size is fixed at 150x20 here, while the position is set anew on every render frame.
         * The opened screen receives the current screen as its parent.
         */
        private final Button button = Button.m_253074_(Component.m_237115_("smoothplayeranimations.rules.open"),
                b -> Minecraft.m_91087_().m_91152_(new ItemRulesScreen(Minecraft.m_91087_().f_91080_)))
                .m_252987_(0, 0, 150, 20).m_253136_();

        OpenEditorEntry(Component fieldName) {
            super(fieldName, () -> Optional.of(new Component[]{
                    Component.m_237115_("smoothplayeranimations.rules.tooltip.0"),
                    Component.m_237115_("smoothplayeranimations.rules.tooltip.1"),
                    Component.m_237115_("smoothplayeranimations.rules.tooltip.2")}));
        }

        public Object getValue() { return this; }
        public Optional<Object> getDefaultValue() { return Optional.empty(); }
        public boolean isEdited() { return false; }
        public void save() { }

        public void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                           int mouseX, int mouseY, boolean hovered, float delta) {
            super.render(g, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
            Minecraft mc = Minecraft.m_91087_();
            g.m_280430_(mc.f_91062_, getFieldName(), x, y + 6, getPreferredTextColor());
            // Right-aligns the 150-wide button against the end of the entry row.
            button.m_252865_(x + entryWidth - 150);
            button.m_253211_(y);
            button.m_88315_(g, mouseX, mouseY, delta);
        }

        /**
         * Returning the button as a child lets it receive mouse and keyboard events from the list.
         */
        public List<? extends GuiEventListener> m_6702_() { return Collections.singletonList(button); }
        public List<? extends NarratableEntry> narratables() { return Collections.singletonList(button); }
    }

    /**
     * Tracks the live cemAnimation toggle so ground-move can read whether CEM animation is
     * CURRENTLY on (including unsaved edits) when guarding its own turn-off.
     */
    static final class CemToggle {
        /**
         * Null until the cemAnimation entry has been built on a screen.
         */
        static BooleanListEntry entry;

        static boolean isOn() {
            // Reads the entry's live value, unsaved edits included. It returns false when no entry
            // exists or its value is not TRUE.
            return entry != null && Boolean.TRUE.equals(entry.getValue());
        }

        /** Force the cemAnimation toggle off (UI + saved config) after the user confirms turn-off. */
        static void turnOff() {
            // Writes the loaded config object directly, so the change does not wait for the
            // screen's save.
            SmoothAnimConfig.get().procedural.cemAnimation = false;
            if (entry == null) return;
            try {
                // Sets the entry's private "bool" field through reflection so the visible toggle
                // flips too. If the lookup fails, the error is swallowed and only the config value
                // changes.
                Field f = BooleanListEntry.class.getDeclaredField("bool");
                f.setAccessible(true);
                ((AtomicBoolean) f.get(entry)).set(false);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * groundMove toggle that, when switched ON -> OFF while cemAnimation is on, instead pops up a
     * confirm dialog. Confirming disables BOTH groundMove and cemAnimation; cancelling keeps groundMove.
     * Every other change is applied directly. Both entry points (button click and the
     * reset-to-default button) route through {@link #request}.
     */
    static final class GroundMoveEntry extends TooltipListEntry<Boolean> {
        /**
         * Baseline for isEdited. Turning the toggle off and then on again counts as unedited.
         */
        private final boolean original;
        private final Supplier<Boolean> defaultValue;
        private final Consumer<Boolean> save;

        private final Button toggle;
        private final Button reset;

        /**
         * Live, unsaved state. Only save() pushes it through the save consumer.
         */
        private boolean value;

        GroundMoveEntry(Component fieldName, boolean initial, Supplier<Boolean> defaultValue,
                        Consumer<Boolean> save, Supplier<Optional<Component[]>> tooltip) {
            super(fieldName, tooltip);
            this.original = initial;
            this.value = initial;
            this.defaultValue = defaultValue;
            this.save = save;
            // The label starts empty and place() sets it every frame from value.
            this.toggle = Button.m_253074_(Component.m_237119_(), b -> request(!value)).m_252987_(0, 0, 150, 20).m_253136_();
            // Reset-to-default also goes through request, so resetting to false while CEM is on
            // triggers the same confirmation.
            this.reset = Button.m_253074_(Component.m_237115_("text.cloth-config.reset_value"),
                    b -> request(defaultValue.get())).m_252987_(0, 0, 40, 20).m_253136_();
        }

        /** Route a new value through the guard: ON->OFF with cem on -> confirm; else apply directly. */
        private void request(boolean next) {
            // The dialog only appears for a true-to-false change while CEM is live-on. For
            // example, with value true, next false and CEM on, it asks. With CEM off, or when
            // turning on, next is assigned directly.
            if (value && !next && CemToggle.isOn()) {
                Minecraft mc = Minecraft.m_91087_();
                // Captured before the switch so either answer returns to the config screen.
                Screen parent = mc.f_91080_;
                mc.m_91152_(new ConfirmScreen(confirmed -> {
                    if (confirmed) {
                        value = false;          // groundMove off
                        CemToggle.turnOff();    // cemAnimation off too
                    }
                    mc.m_91152_(parent);        // cancel keeps groundMove (value untouched)
                }, Component.m_237115_("smoothplayeranimations.config.ground_move_off.title"),
                   Component.m_237115_("smoothplayeranimations.config.ground_move_off.message")));
                // Returning here leaves value unchanged until the dialog callback runs.
                return;
            }
            value = next;
        }

        public Boolean getValue() { return value; }
        /**
         * ofNullable gives an empty Optional if the supplier yields null.
         */
        public Optional<Boolean> getDefaultValue() { return Optional.ofNullable(defaultValue.get()); }
        public boolean isEdited() { return value != original; }
        public void save() { save.accept(value); }

        public void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                           int mouseX, int mouseY, boolean hovered, float delta) {
            super.render(g, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
            place(x, y, entryWidth);
            Minecraft mc = Minecraft.m_91087_();
            g.m_280430_(mc.f_91062_, getFieldName(), x, y + 6, getPreferredTextColor());
            reset.m_88315_(g, mouseX, mouseY, delta);
            toggle.m_88315_(g, mouseX, mouseY, delta);
        }

        /**
         * Measured every frame from the reset label. For example, if the label is 34 px wide,
         * resetWidth is 40 and the toggle is max(20, 150-40-2)=108. The toggle then spans from
         * x+entryWidth-150 and reset from x+entryWidth-40, leaving a 2 px gap.
         */
        private void place(int x, int y, int entryWidth) {
            Minecraft mc = Minecraft.m_91087_();
            toggle.m_93666_(Component.m_237115_("text.cloth-config.boolean.value." + value));
            int resetWidth = mc.f_91062_.m_92852_(reset.m_6035_()) + 6;
            reset.m_93674_(resetWidth);
            toggle.m_93674_(Math.max(20, 150 - resetWidth - 2));
            reset.m_252865_(x + entryWidth - resetWidth);
            reset.m_253211_(y);
            toggle.m_252865_(x + entryWidth - 150);
            toggle.m_253211_(y);
            // Sets reset's f_93623_ flag to true only when the live value differs from the
            // default.
            reset.f_93623_ = !defaultValue.get().equals(value);
        }

        /**
         * Both buttons are exposed as children so clicks reach reset as well as the toggle.
         */
        public List<? extends GuiEventListener> m_6702_() { return Arrays.asList(reset, toggle); }
        public List<? extends NarratableEntry> narratables() { return Arrays.asList(reset, toggle); }
    }
}
