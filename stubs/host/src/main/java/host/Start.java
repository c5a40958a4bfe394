// The start (not a stand-in of anything): does Forge's part for the mod, then runs a scenario and prints what the
// mod did.
package host;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Arguments: {@code [--packs dir1,dir2] [--game-dir DIR] [--dist server] SCENARIO} (packs are offered and selected,
 * bottom first; the game dir, default {@code run/}, holds {@code config/}; the dist defaults to the client).
 * Constructs the mod as Forge does, posts the mod-bus events, loads the resources, then runs the scenario.
 *
 * <p>Scenario: one command a line; {@code #} at a line's start or after a space starts a comment. After every
 * tick, each player's mod layers ({@code lower_body lean lantern_physics upper_body}) are printed when their
 * description ({@link Report#describe}) changes: {@code @<tick> <player> <layer>: <animation>}.
 * <pre>
 * player NAME local|remote [X Y Z]  add a player (the first local one is the client's own; default 0.5 0 0.5)
 * NAME pose stand|sneak|crawl|swim|climb|elytra     body state from now on (swim and elytra move along the pitch)
 * NAME move stop|forward|back|left|right|sprint    input from now on (climb: forward climbs up)
 * NAME jump | NAME at X Y Z | NAME turn DEG_PER_TICK | NAME face YAW PITCH | NAME look DEG (head against body)
 * NAME hold main|off ITEM            item id (minecraft: optional), or air
 * NAME swing [main|off] | NAME use [main|off] | NAME release | NAME charged main|off true|false | NAME swap
 * NAME arm left|right | NAME effect slow_falling true|false | NAME invisible true|false
 * NAME ride horse|boat | NAME dismount | NAME paddle LEFT RIGHT   (true|false each)
 * block X Y Z slime|stone|air        a block of the flat world (stone below y 0)
 * tick [N]                           run N client ticks (default 1)
 * frame [NAME [PARTIAL]]             render and print posed parts and emitted quads
 * pause true|false                   the game's pause flag
 * set PATH VALUE                     a config value (e.g. general.smoothness 6), then the config is saved
 * configfile | property ITEM ID      print the config files | an item-model property of a stack of ITEM
 * config | packscreen                open the mod's config screen (Forge's config button) | the pack screen
 * click LABEL[#N] | type LABEL[#N] = TEXT | slide LABEL[#N] = VALUE | escape | scroll AMOUNT
 *                                    drive the open screen (N-th match)
 * packs ID,ID... | reload            select packs (e.g. file/mypack; none: no argument) | F3+T
 * clips                              print the loaded clips as the mod resolves them: name[->played|->-][@pack]
 * call CLASS.METHOD ARGS...          call a public static method (optional-mod state); @NAME passes that player
 * </pre>
 * A click, type or slide LABEL is a widget's text or a config row's name (its last widget: the toggle, the slider);
 * slide clicks a whole-number row's slider where VALUE lies within its bounds. Each screen change prints the
 * screen's rows and widgets (all when a new screen opens, else the changed lines).
 */
public final class Start {
    private static final String MOD_CLASS = "com.seldania.smoothplayeranimations.SmoothAnimClient";
    private static final String MANAGER_CLASS = "com.seldania.smoothplayeranimations.anim.PlayerAnimManager";
    private static final String CONFIG_CLASS = "com.seldania.smoothplayeranimations.config.SmoothAnimConfig";
    private static final String[] LAYERS = {"lower_body", "lean", "lantern_physics", "upper_body"};
    private static final EntityType<Boat> BOAT = new EntityType<>("entity.minecraft.boat", 1.375f, 0.5625f);
    private static final EntityType<Horse> HORSE = new EntityType<>("entity.minecraft.horse", 1.4f, 1.6f);

    private final PrintStream out;
    private final Minecraft mc;
    private final ClientLevel level = new ClientLevel();
    private final Map<String, Actor> actors = new LinkedHashMap<>();
    private final Map<String, String> shown = new HashMap<>();
    private int tick;
    private Screen lastScreen;
    private List<String> lastScreenLines = List.of();

    private Start(PrintStream out, List<Path> packs) {
        this.out = out;
        List<Pack> offered = new ArrayList<>();
        offered.add(Pack.modResources());
        packs.forEach(dir -> offered.add(Pack.folder(dir)));
        PackRepository repository = new PackRepository(offered);
        repository.setSelected(offered.stream().map(Pack::m_10446_).toList());
        mc = new Minecraft(repository);
    }

    /** Runs the start with {@code args}, printing to {@code out}. */
    public static void run(PrintStream out, String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        List<Path> packs = new ArrayList<>();
        String packList = option(rest, "--packs");
        if (packList != null) Arrays.stream(packList.split(",")).forEach(p -> packs.add(Path.of(p.trim())));
        String gameDir = option(rest, "--game-dir");
        String dist = option(rest, "--dist");
        if (rest.size() != 1) {
            throw new IllegalArgumentException("usage: [--mods ids] [--packs dirs] [--game-dir DIR] [--dist server] SCENARIO");
        }
        Path dir = Path.of(gameDir == null ? "run" : gameDir);
        Files.createDirectories(dir);
        FMLPaths.loadAbsolutePaths(dir);
        Start start = new Start(out, packs);
        start.boot("server".equals(dist) ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        List<String> lines = Files.readAllLines(Path.of(rest.get(0)));
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replaceFirst("(^|\\s)#(\\s.*|$)", "").trim();
            if (line.isEmpty()) continue;
            try {
                start.command(line.split("\\s+"));
            } catch (Exception e) {
                throw new IllegalArgumentException("scenario line " + (i + 1) + " (" + line + "): " + e, e);
            }
        }
    }

    private static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        if (i < 0) return null;
        args.remove(i);
        return args.remove(i);
    }

    /** Forge's part: the dist, the mod's construction, the mod-bus events, the first resource load. */
    private void boot(Dist dist) throws ReflectiveOperationException {
        FMLEnvironment.dist = dist;
        Thread.currentThread().getContextClassLoader().loadClass(MOD_CLASS).getConstructor().newInstance();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterClientReloadListenersEvent(mc.resourceManager));
        Map<String, PlayerRenderer> skins = Map.of("default", new PlayerRenderer(false), "slim", new PlayerRenderer(true));
        mc.m_91290_().playerRenderers.putAll(skins);
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(skins));
        reload();
        mc.f_91073_ = level;
    }

    private void reload() {
        mc.m_91391_().join();
        out.println("reload: " + mc.m_91099_().getSelectedIds());
    }

    private void command(String[] a) throws Exception {
        Actor actor = actors.get(a[0]);
        if (actor != null) {
            actorCommand(actor, a);
            return;
        }
        switch (a[0]) {
            case "player" -> addPlayer(a);
            case "block" -> level.setBlockAndUpdate(BlockPos.m_274561_(num(a[1]), num(a[2]), num(a[3])),
                    (switch (a[4]) {
                        case "slime" -> Blocks.f_50374_;
                        case "stone" -> Blocks.STONE;
                        default -> Blocks.AIR;
                    }).m_49966_());
            case "tick" -> {
                for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) tick();
            }
            case "frame" -> frame(a);
            case "pause" -> mc.pause = Boolean.parseBoolean(a[1]);
            case "set" -> setConfig(a[1], a[2]);
            case "configfile" -> {
                try (Stream<Path> files = Files.list(FMLPaths.GAMEDIR.get().resolve("config"))) {
                    for (Path f : files.sorted().toList()) {
                        out.println("configfile " + f.getFileName() + ":");
                        Files.readAllLines(f).forEach(l -> out.println("  " + l));
                    }
                }
            }
            case "property" -> {
                ResourceLocation item = id(a[1]);
                ClampedItemPropertyFunction f = ItemProperties.getProperty(BuiltInRegistries.f_257033_.get(item), id(a[2]));
                out.println("property " + item + " " + a[2] + " = "
                        + (f == null ? "none" : f.call(new ItemStack(BuiltInRegistries.f_257033_.get(item)), level, null, 0)));
            }
            case "config" -> mc.m_91152_(ModLoadingContext.get()
                    .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow()
                    .screenFunction().apply(mc, mc.f_91080_));
            case "packscreen" -> mc.m_91152_(new PackSelectionScreen(mc.m_91099_(), repo -> { },
                    FMLPaths.GAMEDIR.get().resolve("resourcepacks"), Component.m_237113_("Select Resource Packs")));
            case "click" -> {
                Report.Control c = control(String.join(" ", Arrays.copyOfRange(a, 1, a.length)), false);
                int x = c.widget().m_252754_() + 1, y = c.widget().m_252907_() + 1;
                mc.f_91080_.m_6375_(x, y, 0);
                if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, 0);
            }
            case "type" -> {
                String[] parts = String.join(" ", Arrays.copyOfRange(a, 1, a.length)).split(" = ", 2);
                ((EditBox) control(parts[0], true).widget()).m_94144_(parts.length > 1 ? parts[1] : "");
            }
            case "slide" -> {
                String[] parts = String.join(" ", Arrays.copyOfRange(a, 1, a.length)).split(" = ", 2);
                Report.Control c = control(parts[0], false);
                IntegerSliderEntry e = (IntegerSliderEntry) c.entry();
                double at = (num(parts[1]) - e.getMin()) / (e.getMax() - e.getMin());
                mc.f_91080_.m_6375_(c.widget().m_252754_() + 4 + at * (c.widget().m_5711_() - 8),
                        c.widget().m_252907_() + 1, 0);
            }
            case "escape" -> mc.f_91080_.m_7933_(256, 0, 0);
            case "scroll" -> mc.f_91080_.m_6050_(mc.f_91080_.f_96543_ / 2.0, mc.f_91080_.f_96544_ / 2.0, num(a[1]));
            case "packs" -> mc.m_91099_().setSelected(a.length > 1 ? List.of(a[1].split(",")) : List.of());
            case "reload" -> reload();
            case "clips" -> clips();
            case "call" -> call(a);
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
        if (a[0].equals("config") || a[0].equals("packscreen") || a[0].equals("click") || a[0].equals("type")
                || a[0].equals("slide") || a[0].equals("escape") || a[0].equals("scroll")) {
            printScreen();
        }
    }

    private void addPlayer(String[] a) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(a[1].getBytes()), a[1]);
        AbstractClientPlayer p = a[2].equals("local") ? new LocalPlayer(level, profile) : new RemotePlayer(level, profile);
        if (a.length > 3) p.m_6034_(num(a[3]), num(a[4]), num(a[5]));
        p.m_6853_(true);
        p.setOldPosAndRot();
        level.entities.add(p);
        if (p instanceof LocalPlayer local && mc.f_91074_ == null) {
            mc.f_91074_ = local;
            mc.cameraEntity = local;
        }
        actors.put(a[1], new Actor(a[1], p));
    }

    private void actorCommand(Actor actor, String[] a) {
        AbstractClientPlayer p = actor.player;
        InteractionHand hand = a.length > 2 && a[2].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        switch (a[1]) {
            case "pose" -> actor.pose = a[2];
            case "move" -> actor.move = a[2];
            case "jump" -> actor.jump = true;
            case "at" -> p.m_6034_(num(a[2]), num(a[3]), num(a[4]));
            case "turn" -> actor.turn = (float) num(a[2]);
            case "look" -> actor.look = (float) num(a[2]);
            case "face" -> {
                p.m_146922_((float) num(a[2]));
                p.m_146926_((float) num(a[3]));
            }
            case "hold" -> p.setItemInHand(hand, a[3].equals("air") ? ItemStack.f_41583_
                    : new ItemStack(BuiltInRegistries.f_257033_.get(id(a[3]))));
            case "swing" -> p.swing(hand);
            case "use" -> p.startUsingItem(hand);
            case "release" -> p.stopUsingItem();
            case "charged" -> CrossbowItem.setCharged(hand == InteractionHand.MAIN_HAND ? p.m_21205_() : p.m_21206_(),
                    Boolean.parseBoolean(a[3]));
            case "swap" -> {
                ItemStack main = p.m_21205_();
                p.setItemInHand(InteractionHand.MAIN_HAND, p.m_21206_());
                p.setItemInHand(InteractionHand.OFF_HAND, main);
            }
            case "arm" -> p.setMainArm(a[2].equals("left") ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
            case "invisible" -> p.m_6842_(Boolean.parseBoolean(a[2]));
            case "effect" -> {
                if (Boolean.parseBoolean(a[3])) p.activeEffects.add(MobEffects.f_19591_);
                else p.activeEffects.remove(MobEffects.f_19591_);
            }
            case "ride" -> {
                Entity vehicle = a[2].equals("horse") ? new Horse(level) : new Boat(BOAT, level);
                vehicle.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
                vehicle.setOldPosAndRot();
                level.entities.add(vehicle);
                p.startRiding(vehicle);
            }
            case "dismount" -> {
                level.entities.remove(p.m_20202_());
                p.stopRiding();
            }
            case "paddle" -> ((Boat) p.m_20202_()).setPaddleState(Boolean.parseBoolean(a[2]), Boolean.parseBoolean(a[3]));
            default -> throw new IllegalArgumentException("unknown player command " + a[1]);
        }
    }

    /** One client tick as Minecraft runs it: START event, every entity's tick (unless paused), END event. */
    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!mc.m_91104_()) {
            for (Entity e : List.copyOf(level.entities)) {
                if (!e.m_20197_().isEmpty()) continue; // a vehicle: its rider moves it
                e.setOldPosAndRot();
                e.f_19797_++;
                Actor actor = actorOf(e);
                if (actor != null) actor.apply();
                e.m_8119_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        tick++;
        for (Actor actor : actors.values()) {
            for (String layer : LAYERS) {
                String now = Report.describe(actor.player.playerAnimator_getAnimation(
                        new ResourceLocation("smoothplayeranimations", layer)));
                if (!now.equals(shown.put(actor.name + " " + layer, now))) {
                    out.println("@" + tick + " " + actor.name + " " + layer + ": " + now);
                }
            }
        }
    }

    private Actor actorOf(Entity e) {
        for (Actor a : actors.values()) {
            if (a.player == e) return a;
        }
        return null;
    }

    private void frame(String[] a) {
        float partial = a.length > 2 ? (float) num(a[2]) : 0f;
        mc.partialTick = partial;
        boolean found = false;
        for (Actor actor : actors.values()) {
            if (a.length > 1 && !a[1].equals(actor.name)) continue;
            found = true;
            out.println("frame @" + tick + " " + actor.name + " partial " + partial + ":");
            Report.frame(mc, actor.player, partial).forEach(out::println);
        }
        // Other living entities drawn with a player model (e.g. Easy NPC's humanoids), named TYPE#N.
        int n = 0;
        for (Entity e : List.copyOf(level.entities)) {
            if (e instanceof AbstractClientPlayer || !(e instanceof LivingEntity mob)
                    || !(mc.m_91290_().renderers.get(e.m_6095_()) instanceof LivingEntityRenderer<?, ?> r
                    && r.m_7200_() instanceof PlayerModel)) continue;
            String name = e.m_6095_().m_20675_() + "#" + ++n;
            if (a.length > 1 && !a[1].equals(name)) continue;
            found = true;
            out.println("frame @" + tick + " " + name + " partial " + partial + ":");
            Report.mobFrame(mc, mob, partial).forEach(out::println);
        }
        if (!found) throw new IllegalArgumentException("nothing to render named " + a[1]);
    }

    private void setConfig(String path, String value) throws ReflectiveOperationException {
        Class<? extends ConfigData> cls = Thread.currentThread().getContextClassLoader().loadClass(CONFIG_CLASS)
                .asSubclass(ConfigData.class);
        Object target = AutoConfig.getConfigHolder(cls).getConfig();
        String[] steps = path.split("\\.");
        for (int i = 0; i < steps.length - 1; i++) target = target.getClass().getField(steps[i]).get(target);
        java.lang.reflect.Field f = target.getClass().getField(steps[steps.length - 1]);
        Class<?> t = f.getType();
        f.set(target, t == boolean.class ? Boolean.parseBoolean(value) : t == int.class ? Integer.parseInt(value)
                : t == float.class ? Float.parseFloat(value) : t.isEnum() ? enumValue(t, value) : value);
        AutoConfig.getConfigHolder(cls).save();
        out.println("set " + path + " = " + f.get(target));
    }

    /** Prints every clip the loaded packs hold, as the mod resolves it: {@code name[->played|->-][@pack]}. */
    private void clips() throws Exception {
        Method get = Thread.currentThread().getContextClassLoader().loadClass(MANAGER_CLASS)
                .getMethod("getAnimation", ResourceLocation.class);
        List<String> entries = new ArrayList<>();
        for (var file : mc.resourceManager.m_214159_("player_animations", l -> l.m_135815_().endsWith(".json")).entrySet()) {
            try (InputStream in = file.getValue().m_215507_()) {
                for (KeyframeAnimation clip : AnimationSerializing.deserializeAnimation(in)) {
                    String name = PlayerAnimationRegistry.serializeTextToString((String) clip.extraData.get("name"))
                            .toLowerCase(Locale.ROOT);
                    Object played = get.invoke(null, new ResourceLocation(file.getKey().m_135827_(), name));
                    String playedName = played == null ? "-" : PlayerAnimationRegistry.serializeTextToString(
                            (String) ((KeyframeAnimation) played).extraData.get("name"));
                    String pack = file.getValue().m_215506_();
                    entries.add(name + (playedName.equals(name) ? "" : "->" + playedName)
                            + (pack.equals("mod_resources") ? "" : "@" + pack));
                }
            } catch (Exception unreadable) {
                // Skipped, as the mod skips a clip file it can't read.
            }
        }
        entries.sort(null);
        out.println("clips (" + entries.size() + "): " + String.join(" ", entries));
    }

    /** Calls a public static method (e.g. an optional-mod stand-in's state setter); {@code @NAME} is a player. */
    private void call(String[] a) throws Exception {
        int dot = a[1].lastIndexOf('.');
        Class<?> cls;
        try {
            cls = Thread.currentThread().getContextClassLoader().loadClass(a[1].substring(0, dot));
        } catch (ClassNotFoundException absent) {
            // The same scenario runs with and without the optional mod.
            out.println("call " + a[1] + ": no such class in this run");
            return;
        }
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(a[1].substring(dot + 1)) || m.getParameterCount() != a.length - 2) continue;
            Object[] args = new Object[a.length - 2];
            for (int i = 0; i < args.length; i++) {
                String v = a[i + 2];
                Class<?> t = m.getParameterTypes()[i];
                args[i] = v.startsWith("@") ? actors.get(v.substring(1)).player : t == boolean.class ? Boolean.parseBoolean(v)
                        : t == int.class ? Integer.parseInt(v) : t == float.class ? Float.parseFloat(v)
                        : t == double.class ? num(v) : t.isEnum() ? enumValue(t, v) : v;
            }
            Object result = m.invoke(null, args);
            if (m.getReturnType() != void.class) out.println("call " + a[1] + " = " + result);
            return;
        }
        throw new IllegalArgumentException("no public static " + a[1] + " with " + (a.length - 2) + " parameters");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name.toUpperCase(Locale.ROOT));
    }

    /** The widget a scenario names: {@code LABEL} or {@code LABEL#N} (N-th match, from 1), by text or row name. */
    private Report.Control control(String spec, boolean editBox) {
        String label = spec;
        int n = 1, hash = label.lastIndexOf('#');
        if (hash > 0) {
            n = Integer.parseInt(label.substring(hash + 1));
            label = label.substring(0, hash);
        }
        Report.Control last = null;
        List<Report.Control> controls = Report.controls(mc.f_91080_);
        for (int i = 0; i < controls.size(); i++) {
            Report.Control c = controls.get(i);
            boolean rowEnd = c.row() != null && (i + 1 == controls.size() || controls.get(i + 1).entry() != c.entry());
            boolean match = editBox ? c.widget() instanceof EditBox && (label.equals(c.label()) || label.equals(c.row()))
                    : label.equals(c.label()) || rowEnd && label.equals(c.row());
            if (match && --n == 0) return c;
            if (match) last = c;
        }
        throw new IllegalArgumentException("no widget " + spec + (last == null ? "" : " (too few matches)") + " on "
                + mc.f_91080_.getClass().getSimpleName());
    }

    private void printScreen() {
        Screen screen = mc.f_91080_;
        if (screen == null) {
            if (lastScreen != null) out.println("screen closed");
            lastScreen = null;
            return;
        }
        List<String> lines = Report.screen(screen);
        if (screen != lastScreen) {
            out.println("screen " + screen.m_96636_().getString() + " (" + screen.getClass().getSimpleName() + "):");
            lines.forEach(out::println);
        } else {
            for (String l : lines) {
                if (!lastScreenLines.contains(l)) out.println(l);
            }
        }
        lastScreen = screen;
        lastScreenLines = lines;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static ResourceLocation id(String s) {
        return s.contains(":") ? new ResourceLocation(s.substring(0, s.indexOf(':')), s.substring(s.indexOf(':') + 1))
                : new ResourceLocation("minecraft", s);
    }

    /** A horse to ride. */
    private static final class Horse extends AbstractHorse {
        Horse(Level level) {
            super(HORSE, level);
        }
    }
}
