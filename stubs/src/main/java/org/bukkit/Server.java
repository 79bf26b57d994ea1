// Stand-in for a Bukkit server; see README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final File root;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, InputStream pluginYml) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(pluginYml);
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(name -> commands.put(name, new PluginCommand()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((name, permission) -> {
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.add(name);
            }
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(root, "plugins/" + description.get("name")));
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Joins under the offline-mode UUID of the name, the same after every start. */
    public OnlinePlayer join(String name) {
        return join(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public OnlinePlayer join(String name, UUID uuid) {
        OnlinePlayer player = new OnlinePlayer(name, uuid);
        // The join event fires before the player is put in players, so Bukkit.getOnlinePlayers
        // leaves them out while handlers run, unlike Bukkit, where a joining player is already
        // online during PlayerJoinEvent.
        pluginManager.callEvent(new PlayerJoinEvent(player));
        players.put(name, player);
        return player;
    }

    public void quit(String name) {
        // The player leaves players before the quit event fires, unlike Bukkit, which still lists
        // a quitting player as online during PlayerQuitEvent.
        Player player = players.remove(name);
        if (player != null) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.trim().substring(1).split(" +");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            out.println("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        scheduler.shutdown();
    }

    public class OnlinePlayer implements Player {
        private final String name;
        private final UUID uuid;
        public final Set<String> permissions = new HashSet<>(defaultPermissions);

        OnlinePlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            server.load(loader, loader.findResource("plugin.yml").openStream());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split(" +", 3);
            try {
                if (words[0].startsWith("/")) {
                    server.command(server.console, line);
                } else if (words.length > 2 && words[0].equals("join")) {
                    server.join(words[1], UUID.fromString(words[2]));
                } else if (words.length > 1 && words[0].equals("join")) {
                    server.join(words[1]);
                } else if (words.length > 1 && words[0].equals("quit")) {
                    server.quit(words[1]);
                } else if (words.length > 1 && server.players.containsKey(words[0])) {
                    server.command(server.players.get(words[0]), line.trim().substring(words[0].length()));
                } else {
                    System.out.println("Unknown line: " + line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }
}
