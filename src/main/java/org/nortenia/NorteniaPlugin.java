/*
 * Entry point that builds every manager and service with a reference back to the plugin, fills
 * them from disk through StorageService, then registers listeners and commands and calls start on
 * the plot, bank, contract and war managers. Other classes reach the shared managers only through
 * the accessor methods below, so these fields must be set before anything calls them. Construction
 * order matters: StorageService.load reads and fills the maps held by the managers, so those
 * managers must exist first. On shutdown, saveData writes the current state back through the same
 * StorageService.
 */
package org.nortenia;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;
import org.nortenia.command.ContractCommand;
import org.nortenia.command.FactionCommand;
import org.nortenia.command.PlotCommand;
import org.nortenia.data.StorageService;
import org.nortenia.listener.ClaimProtectionListener;
import org.nortenia.listener.CombatListener;
import org.nortenia.listener.PlayerListener;
import org.nortenia.listener.PlotToolListener;
import org.nortenia.manager.BankManager;
import org.nortenia.manager.ClaimManager;
import org.nortenia.manager.ContractManager;
import org.nortenia.manager.FactionManager;
import org.nortenia.manager.PlotManager;
import org.nortenia.manager.PromptManager;
import org.nortenia.manager.WarManager;
import org.nortenia.menu.MenuListener;
import org.nortenia.menu.MenuService;
import org.nortenia.util.Messages;

public final class NorteniaPlugin extends JavaPlugin {
    private Messages messages;
    private StorageService storageService;
    private PromptManager promptManager;
    private FactionManager factionManager;
    private ClaimManager claimManager;
    private PlotManager plotManager;
    private BankManager bankManager;
    private ContractManager contractManager;
    private WarManager warManager;
    private MenuService menuService;

    @Override
    public void onEnable() {
        // Runs first so the configuration file exists on disk before any component below is
        // constructed.
        saveDefaultConfig();
        messages = new Messages(this);
        promptManager = new PromptManager(this);
        factionManager = new FactionManager(this);
        claimManager = new ClaimManager(this);
        plotManager = new PlotManager(this);
        bankManager = new BankManager(this);
        contractManager = new ContractManager(this);
        warManager = new WarManager(this);
        menuService = new MenuService(this);
        // Created after the managers because load clears and refills maps reached through
        // factionManager(), plotManager(), contractManager() and warManager(), which would still
        // be null if this ran earlier.
        storageService = new StorageService(this);
        storageService.load();

        registerListeners();
        registerCommands();

        // Started only after load and registration, so these managers begin with the restored data
        // already in place.
        plotManager.start();
        bankManager.start();
        contractManager.start();
        warManager.start();
        getLogger().info("Nortenia enabled.");
    }

    @Override
    public void onDisable() {
        saveData();
    }

    public void saveData() {
        // The null check covers a disable that happens before onEnable reached the StorageService
        // construction, for example when an earlier constructor threw.
        if (storageService != null) storageService.save();
    }

    public Messages messages() { return messages; }
    public PromptManager promptManager() { return promptManager; }
    public FactionManager factionManager() { return factionManager; }
    public ClaimManager claimManager() { return claimManager; }
    public PlotManager plotManager() { return plotManager; }
    public BankManager bankManager() { return bankManager; }
    public ContractManager contractManager() { return contractManager; }
    public WarManager warManager() { return warManager; }
    public MenuService menuService() { return menuService; }

    private void registerListeners() {
        // The prompt manager is registered as the listener itself, so its event handlers and the
        // state its other methods use are one shared instance.
        getServer().getPluginManager().registerEvents(promptManager, this);
        getServer().getPluginManager().registerEvents(new MenuListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PlotToolListener(this), this);
        getServer().getPluginManager().registerEvents(new ClaimProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
    }

    private void registerCommands() {
        // One instance serves both aliases, so "f" and "factions" share the same handler and any
        // state it holds.
        FactionCommand factionCommand = new FactionCommand(this);
        register("f", factionCommand);
        register("factions", factionCommand);

        ContractCommand contractCommand = new ContractCommand(this);
        register("contract", contractCommand);
        register("contracts", contractCommand);

        PlotCommand plotCommand = new PlotCommand(this);
        register("plot", plotCommand);
    }

    /**
     * Takes Object so a handler can implement CommandExecutor, TabCompleter or both; each
     * interface is wired only if present. A name missing from plugin.yml makes getCommand return
     * null, which is logged and skipped so the remaining commands still register.
     */
    private void register(String commandName, Object executor) {
        PluginCommand command = getCommand(commandName);
        if (command == null) {
            getLogger().warning("Command missing from plugin.yml: " + commandName);
            return;
        }
        if (executor instanceof CommandExecutor commandExecutor) command.setExecutor(commandExecutor);
        if (executor instanceof TabCompleter tabCompleter) command.setTabCompleter(tabCompleter);
    }
}
