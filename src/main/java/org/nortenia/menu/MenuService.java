/*
 * Builds the plugin's chest menus: a main screen that changes depending on whether the player is
 * in a faction, and screens reached from it for roles, the bank, plots, wars and contracts. Each
 * open method reads current state from the plugin's managers, fills a new Menu, attaches click
 * handlers and opens it. The handlers call a manager action and most then reopen a screen, so the
 * values shown are read again. The only shared state is the plugin reference and the fixed slot
 * table. Small private helpers at the end format ratings, player names, materials and numbers
 * typed into prompts.
 */
package org.nortenia.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.nortenia.NorteniaPlugin;
import org.nortenia.manager.ContractManager;
import org.nortenia.model.Contract;
import org.nortenia.model.ContractStatus;
import org.nortenia.model.ContractType;
import org.nortenia.model.Faction;
import org.nortenia.model.FactionRole;
import org.nortenia.model.PlayerProfile;
import org.nortenia.model.Plot;
import org.nortenia.model.PlotType;
import org.nortenia.model.War;
import org.nortenia.model.WarStatus;
import org.nortenia.model.WarType;
import org.nortenia.util.Items;
import org.nortenia.util.Texts;

public final class MenuService {
    // Inner slots of a 54-slot menu, leaving the border row and columns free.
    private static final int[] CONTENT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    /**
     * Single source for every manager and for config values. All screens are built from it when
     * opened, so nothing is cached between openings.
     */
    private final NorteniaPlugin plugin;

    public MenuService(NorteniaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the main screen. A player with no faction gets create, invite and contracts buttons
     * and returns early. A faction member gets the faction summary and navigation buttons instead.
     */
    public void openMain(Player player) {
        Optional<Faction> faction = plugin.factionManager().faction(player);
        // The menu and the profile header in slot 4 are built before the faction check, so both
        // versions of the screen share the header.
        Menu menu = new Menu(54, Texts.bold("Nortenia", Texts.GREEN)).border();
        PlayerProfile profile = plugin.factionManager().profile(player);
        menu.set(4, Items.skull(player.getUniqueId(), Texts.bold(player.getName(), Texts.GREEN), Texts.lore(
            Texts.label("Balance", Texts.money(profile.balance())),
            Texts.label("Reputation", Texts.text(String.valueOf(profile.reputation()), Texts.GOLD)),
            Texts.label("Stars", Texts.text(stars(profile.averageStars()), Texts.GOLD))
        )));

        // No faction: the early branch below must end with its own open and return, or the faction
        // buttons would be drawn for an absent faction.
        if (faction.isEmpty()) {
            menu.set(22, Items.item(Material.NETHER_STAR, Texts.bold("Create Faction", Texts.GREEN), Texts.lore(
                Texts.muted("Start a new faction by chat prompt.")
            )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Faction name?", Texts.GREEN), name -> plugin.factionManager().createFaction(who, name)));

            // Index into CONTENT_SLOTS, not a raw slot number. It advances only when an invite is
            // actually drawn.
            int invitedSlot = 0;
            for (String id : plugin.factionManager().invites(player)) {
                Optional<Faction> invited = plugin.factionManager().faction(id);
                // Invites whose faction id no longer resolves are skipped without using a slot.
                // Once all 28 content slots are used, later invites are skipped as well.
                if (invited.isEmpty() || invitedSlot >= CONTENT_SLOTS.length) {
                    continue;
                }
                // Copied to a local so the click handler captures this exact faction.
                Faction invite = invited.get();
                menu.set(CONTENT_SLOTS[invitedSlot++], Items.item(Material.LIME_BANNER, Texts.bold("Invite: " + invite.name(), Texts.GREEN), Texts.lore(
                    Texts.muted("Click to join this faction.")
                )), (who, click) -> {
                    // After accepting, the main screen is rebuilt. If the join took effect, it now
                    // takes the faction branch.
                    plugin.factionManager().acceptInvite(who, invite.id());
                    openMain(who);
                });
            }
            menu.set(31, Items.item(Material.WRITABLE_BOOK, Texts.bold("Contracts", Texts.PURPLE), Texts.lore(
                Texts.muted("Browse work, bounties, and mercenary jobs.")
            )), (who, click) -> openContracts(who));
            menu.open(player);
            return;
        }

        // Safe to unwrap, because the empty case returned above.
        Faction current = faction.get();
        // The claims line shows the used count over the manager's limit, for example "3/8".
        menu.set(10, Items.item(Material.LIME_BANNER, Texts.bold(current.name(), Texts.GREEN), Texts.lore(
            Texts.label("Members", Texts.text(String.valueOf(current.members().size()), Texts.WHITE)),
            Texts.label("Claims", Texts.text(current.claims().size() + "/" + plugin.factionManager().maxClaims(current), Texts.WHITE)),
            Texts.label("Bank", Texts.money(current.balance()))
        )));
        menu.set(12, Items.item(Material.PLAYER_HEAD, Texts.bold("Roles", Texts.PURPLE), Texts.lore(
            Texts.muted("Member heads, role promotion, balances, reputation.")
        )), (who, click) -> openRoles(who));
        // Informational only. No click handler is attached; claiming is done through the commands
        // named in the lore.
        menu.set(14, Items.item(Material.GRASS_BLOCK, Texts.bold("Claims", Texts.GREEN), Texts.lore(
            Texts.muted("/f claim shows the hollow green border."),
            Texts.muted("/f unclaim removes the current chunk.")
        )));
        menu.set(16, Items.item(Material.GOLD_BLOCK, Texts.bold("Bank", Texts.GOLD), Texts.lore(
            Texts.muted("Deposits, withdrawals, interest, and loans.")
        )), (who, click) -> openBank(who));
        menu.set(28, Items.item(Material.BLAZE_ROD, Texts.bold("Plots", Texts.GOLD), Texts.lore(
            Texts.muted("Mines, orchards, farms, barracks, apartments, banks.")
        )), (who, click) -> openPlots(who));
        menu.set(30, Items.item(Material.NETHERITE_SWORD, Texts.bold("Wars", Texts.RED), Texts.lore(
            Texts.muted("Declare conquest or looting wars.")
        )), (who, click) -> openWars(who));
        menu.set(32, Items.item(Material.WRITABLE_BOOK, Texts.bold("Contracts", Texts.PURPLE), Texts.lore(
            Texts.muted("Create, accept, complete, and rate contracts.")
        )), (who, click) -> openContracts(who));
        // One button serves two actions: a plain click teleports home, and a shift-click sets home
        // at the player's position.
        menu.set(34, Items.item(Material.ENDER_PEARL, Texts.bold("Faction Home", Texts.GREEN), Texts.lore(
            Texts.muted("Click to teleport. Shift-click to set.")
        )), (who, click) -> {
            if (click.isShiftClick()) {
                plugin.factionManager().setHome(who);
            } else {
                plugin.factionManager().teleportHome(who);
            }
        });
        menu.set(40, Items.item(Material.OAK_DOOR, Texts.bold("Leave Faction", Texts.RED), Texts.lore(
            Texts.muted("Leaders must disband or transfer leadership.")
        )), (who, click) -> plugin.factionManager().leaveFaction(who));
        // Disband runs only on a shift-click. A plain click just warns, so a misclick cannot
        // disband the faction.
        menu.set(49, Items.item(Material.BARRIER, Texts.bold("Disband", Texts.RED), Texts.lore(
            Texts.muted("Leader/admin only. Shift-click to confirm.")
        )), (who, click) -> {
            if (click.isShiftClick()) {
                plugin.factionManager().disband(who);
            } else {
                plugin.messages().warn(who, "Shift-click Disband to confirm.");
            }
        });
        menu.open(player);
    }

    /**
     * Lists up to 28 members as heads with their role, balance, reputation and rating. It falls
     * back to the main screen when the player has no faction.
     */
    public void openRoles(Player player) {
        Optional<Faction> faction = plugin.factionManager().faction(player);
        if (faction.isEmpty()) {
            openMain(player);
            return;
        }
        Faction own = faction.get();
        Menu menu = new Menu(54, Texts.bold("Roles", Texts.PURPLE)).border();
        int slot = 0;
        // Members past the 28th content slot are not shown at all; the loop stops instead of
        // wrapping.
        for (UUID id : own.memberList()) {
            if (slot >= CONTENT_SLOTS.length) {
                break;
            }
            // The profile is looked up by UUID plus a display name, so members who are offline
            // still resolve.
            PlayerProfile profile = plugin.factionManager().profile(id, offlineName(id));
            // A member without an assigned role is shown with the role stored under the key
            // "member".
            FactionRole role = own.roleFor(id).orElse(own.roles().get("member"));
            menu.set(CONTENT_SLOTS[slot++], Items.skull(id, Texts.bold(profile.name(), role.hexColor()), Texts.lore(
                Texts.label("Username", Texts.text(profile.name(), Texts.WHITE)),
                Texts.label("Role", Texts.text(role.displayName(), role.hexColor())),
                Texts.label("Balance", Texts.money(profile.balance())),
                Texts.label("Reputation", Texts.text(String.valueOf(profile.reputation()), Texts.GOLD)),
                Texts.label("Stars", Texts.text(stars(profile.averageStars()), Texts.GOLD)),
                Texts.muted("Click to select a role. Shift-click to kick.")
            )), (who, click) -> {
                // A shift-click kicks and redraws this list. A plain click opens the role picker
                // for that member.
                if (click.isShiftClick()) {
                    plugin.factionManager().kick(who, id);
                    openRoles(who);
                    return;
                }
                openRoleSelect(who, id);
            });
        }
        // The invite prompt takes a typed name and redraws the roles list after the invite call.
        menu.set(48, Items.item(Material.OAK_DOOR, Texts.bold("Invite Player", Texts.GREEN), Texts.lore(
            Texts.muted("Prompts for an online player name.")
        )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Invite which online player?", Texts.GREEN), name -> {
            plugin.factionManager().invite(who, name);
            openRoles(who);
        }));
        menu.set(50, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openMain(who));
        menu.open(player);
    }

    /**
     * Shows the faction's roles as a 27-slot picker. Clicking one assigns it to target and returns
     * to the roles list.
     */
    public void openRoleSelect(Player player, UUID target) {
        Optional<Faction> faction = plugin.factionManager().faction(player);
        if (faction.isEmpty()) {
            openMain(player);
            return;
        }
        Faction own = faction.get();
        Menu menu = new Menu(27, Texts.bold("Select Role", Texts.PURPLE)).border();
        // Raw slots 10 to 16 form the middle row of a 3-row menu. The loop stops at 17, so at most
        // seven roles are offered.
        int slot = 10;
        for (FactionRole role : own.roles().values()) {
            if (slot == 17) {
                break;
            }
            // Military roles get a shield icon and the rest a name tag. The lore gives the
            // permission count rather than listing the permissions.
            menu.set(slot++, Items.item(role.military() ? Material.SHIELD : Material.NAME_TAG, Texts.bold(role.displayName(), role.hexColor()), Texts.lore(
                Texts.label("Military", Texts.text(role.military() ? "Yes" : "No", role.military() ? Texts.GOLD : Texts.MUTED)),
                Texts.muted(role.permissions().isEmpty() ? "No special permissions." : role.permissions().size() + " permissions.")
            )), (who, click) -> {
                // The role is passed by key. The handler captures both target and this role.
                plugin.factionManager().setRole(who, target, role.key());
                openRoles(who);
            });
        }
        menu.open(player);
    }

    /**
     * Shows the faction vault, the player's own balance and deposit, deposit and withdraw buttons,
     * loan controls and up to seven looted material stacks.
     */
    public void openBank(Player player) {
        Optional<Faction> faction = plugin.factionManager().faction(player);
        if (faction.isEmpty()) {
            openMain(player);
            return;
        }
        Faction own = faction.get();
        PlayerProfile profile = plugin.factionManager().profile(player);
        // A player who has never deposited has no map entry and is shown 0.
        double playerDeposit = own.memberDeposits().getOrDefault(player.getUniqueId(), 0.0D);
        Menu menu = new Menu(54, Texts.bold("Faction Bank", Texts.GOLD)).border();
        menu.set(4, Items.item(Material.GOLD_BLOCK, Texts.bold("Vault", Texts.GOLD), Texts.lore(
            Texts.label("Faction balance", Texts.money(own.balance())),
            Texts.label("Your balance", Texts.money(profile.balance())),
            Texts.label("Your deposit", Texts.money(playerDeposit)),
            Texts.label("Bank plots", Texts.text(String.valueOf(plugin.plotManager().plotCount(own, PlotType.BANK)), Texts.GREEN))
        )));
        // Deposit buttons go on the left of row 3 (19 to 21) and withdraw buttons on the right (23
        // to 25). Slot 22 is left empty between them.
        setMoneyButton(menu, 19, Material.GOLD_NUGGET, "Deposit 50", 50, true);
        setMoneyButton(menu, 20, Material.GOLD_INGOT, "Deposit 250", 250, true);
        setMoneyButton(menu, 21, Material.GOLD_BLOCK, "Deposit 1000", 1000, true);
        setMoneyButton(menu, 23, Material.IRON_NUGGET, "Withdraw 50", 50, false);
        setMoneyButton(menu, 24, Material.IRON_INGOT, "Withdraw 250", 250, false);
        setMoneyButton(menu, 25, Material.IRON_BLOCK, "Withdraw 1000", 1000, false);
        // The principal shown comes from config "bank.loan-principal", defaulting to 500. The
        // amount actually lent is decided by takeLoan.
        menu.set(30, Items.item(Material.EMERALD, Texts.bold("Take Loan", Texts.GREEN), Texts.lore(
            Texts.label("Principal", Texts.money(plugin.getConfig().getDouble("bank.loan-principal", 500))),
            Texts.label("Current debt", Texts.money(profile.loanBalance()))
        )), (who, click) -> {
            // Each bank action reopens the bank, so the balances and debt shown are read again.
            plugin.bankManager().takeLoan(who);
            openBank(who);
        });
        menu.set(32, Items.item(Material.PAPER, Texts.bold("Repay 100", Texts.GOLD), Texts.lore(
            Texts.label("Current debt", Texts.money(profile.loanBalance()))
        )), (who, click) -> {
            plugin.bankManager().repayLoan(who, 100);
            openBank(who);
        });
        // Looted materials fill raw slots 37 to 43, the last content row, in the map's iteration
        // order. Anything after the seventh entry is not shown.
        int slot = 37;
        for (Map.Entry<Material, Integer> entry : own.lootVault().entrySet()) {
            if (slot > 43) {
                break;
            }
            // The item count is capped at 64 while the lore shows the real total. For example, 200
            // stored shows a stack of 64 with "Stored 200".
            menu.set(slot++, Items.item(entry.getKey(), Math.min(64, entry.getValue()), Texts.bold("Looted " + nice(entry.getKey()), Texts.RED), Texts.lore(
                Texts.label("Stored", Texts.text(String.valueOf(entry.getValue()), Texts.WHITE))
            )));
        }
        menu.set(49, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openMain(who));
        menu.open(player);
    }

    /**
     * Shared builder for the six fixed-amount bank buttons. The deposit flag picks the colour, the
     * lore and which bank call runs.
     */
    private void setMoneyButton(Menu menu, int slot, Material material, String label, double amount, boolean deposit) {
        menu.set(slot, Items.item(material, Texts.bold(label, deposit ? Texts.GREEN : Texts.GOLD), Texts.lore(
            Texts.muted(deposit ? "Move gold into faction bank." : "Withdraw from your bank deposit.")
        )), (who, click) -> {
            if (deposit) {
                plugin.bankManager().deposit(who, amount);
            } else {
                plugin.bankManager().withdraw(who, amount);
            }
            // Reopening after either call keeps the vault figures current whether or not the
            // transaction succeeded.
            openBank(who);
        });
    }

    /**
     * Lists up to 28 of the faction's plots with type, volume, owner and price, and adds buttons
     * for creating a plot from the selection and for claiming an apartment. It falls back to the
     * main screen when the player has no faction.
     */
    public void openPlots(Player player) {
        Optional<Faction> faction = plugin.factionManager().faction(player);
        if (faction.isEmpty()) {
            openMain(player);
            return;
        }
        Faction own = faction.get();
        Menu menu = new Menu(54, Texts.bold("Plots", Texts.GOLD)).border();
        int slot = 0;
        for (Plot plot : plugin.plotManager().plotsFor(own)) {
            if (slot >= CONTENT_SLOTS.length) {
                break;
            }
            // Plot icons have no click handler and only display information.
            menu.set(CONTENT_SLOTS[slot++], Items.item(plot.type().icon(), Texts.bold(plot.name(), Texts.GOLD), Texts.lore(
                Texts.label("Type", Texts.text(plot.type().label(), Texts.WHITE)),
                Texts.label("Volume", Texts.text(String.valueOf(plot.volume()), Texts.WHITE)),
                Texts.label("Owner", Texts.text(plot.owner().map(this::offlineName).orElse("Unowned"), Texts.WHITE)),
                Texts.label("Price", Texts.money(plot.price()))
            )));
        }
        // The corner count is read from the current selection at the moment the menu is built.
        // Creation itself is checked in createFromSelection after a type is picked.
        menu.set(47, Items.item(Material.BLAZE_ROD, Texts.bold("Create From Selection", Texts.GREEN), Texts.lore(
            Texts.label("Corners selected", Texts.text(String.valueOf(plugin.plotManager().selection(player).size()), Texts.WHITE)),
            Texts.muted("Use the Plot Tool on three claimed corners.")
        )), (who, click) -> openPlotType(who));
        menu.set(49, Items.item(Material.WHITE_BED, Texts.bold("Claim Apartment", Texts.PURPLE), Texts.lore(
            Texts.muted("Same as /plot claim while standing inside one.")
        )), (who, click) -> plugin.plotManager().claimApartment(who));
        menu.set(51, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openMain(who));
        menu.open(player);
    }

    /**
     * Offers one button per plot type. The switch in plotDescription has no default, so the enum
     * has exactly six constants, which fill raw slots 10 to 15.
     */
    public void openPlotType(Player player) {
        Menu menu = new Menu(27, Texts.bold("Plot Type", Texts.GOLD)).border();
        int slot = 10;
        for (PlotType type : PlotType.values()) {
            menu.set(slot++, Items.item(type.icon(), Texts.bold(type.label(), Texts.GOLD), Texts.lore(
                Texts.muted(plotDescription(type))
            )), (who, click) -> plugin.plotManager().createFromSelection(who, type));
        }
        menu.open(player);
    }

    /**
     * Shows session status, then the other factions as war targets, then up to seven wars that
     * have not ended. It falls back to the main screen when the player has no faction.
     */
    public void openWars(Player player) {
        Optional<Faction> own = plugin.factionManager().faction(player);
        if (own.isEmpty()) {
            openMain(player);
            return;
        }
        Menu menu = new Menu(54, Texts.bold("Wars", Texts.RED)).border();
        // sessionActive is asked separately for the title and the lore. Both reads happen in the
        // same build.
        menu.set(4, Items.item(Material.CLOCK, Texts.bold(plugin.warManager().sessionActive() ? "War Session Active" : "Next War Session", Texts.RED), Texts.lore(
            Texts.muted(plugin.warManager().sessionActive() ? "Kills are currently worth points." : "Sessions start every configured interval."),
            Texts.label("Point target", Texts.text(String.valueOf(plugin.getConfig().getInt("war.points-to-win", 300)), Texts.GOLD))
        )));
        // Wars that have not ended take the last content row (37 to 43), so factions then keep to
        // the first three rows and no war icon covers a faction's button.
        boolean warsListed = plugin.warManager().wars().stream().anyMatch(war -> war.status() != WarStatus.ENDED);
        // With a war listed, 28 minus 7 leaves 21 slots for factions (rows 10 to 34). Otherwise
        // all 28 are available.
        int factionSlots = warsListed ? CONTENT_SLOTS.length - 7 : CONTENT_SLOTS.length;
        int slot = 0;
        for (Faction other : plugin.factionManager().factions()) {
            // The player's own faction is left out, and it does not consume a slot. Factions past
            // the last slot left for them are skipped.
            if (other.id().equals(own.get().id()) || slot >= factionSlots) {
                continue;
            }
            menu.set(CONTENT_SLOTS[slot++], Items.item(Material.RED_BANNER, Texts.bold(other.name(), Texts.RED), Texts.lore(
                Texts.label("Members", Texts.text(String.valueOf(other.members().size()), Texts.WHITE)),
                Texts.label("Claims", Texts.text(String.valueOf(other.claims().size()), Texts.WHITE)),
                Texts.muted("Click to choose war type.")
            )), (who, click) -> openWarType(who, other));
        }
        // Raw slot 37 is the first slot of the last content row, which matches the 7 slots held
        // back above.
        int warSlot = 37;
        for (War war : plugin.warManager().wars()) {
            if (warSlot > 43) {
                break;
            }
            // Ended wars neither show nor take a slot. Only the slot cap breaks the loop.
            if (war.status() == WarStatus.ENDED) {
                continue;
            }
            // War icons are display-only. The score reads attacker points then defender points,
            // for example "120 - 85".
            menu.set(warSlot++, Items.item(war.type().icon(), Texts.bold("War " + war.status(), Texts.RED), Texts.lore(
                Texts.label("Score", Texts.text(war.attackerPoints() + " - " + war.defenderPoints(), Texts.GOLD))
            )));
        }
        menu.set(49, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openMain(who));
        menu.open(player);
    }

    /**
     * Offers conquest or looting against defender. The choice goes straight to declare, and this
     * menu is not reopened or closed here.
     */
    private void openWarType(Player player, Faction defender) {
        Menu menu = new Menu(27, Texts.bold("Declare War", Texts.RED)).border();
        menu.set(11, Items.item(WarType.CONQUEST.icon(), Texts.bold("Conquest", Texts.RED), Texts.lore(
            Texts.muted("Winner annexes faction players, land, plots, and money.")
        )), (who, click) -> plugin.warManager().declare(who, defender, WarType.CONQUEST));
        menu.set(15, Items.item(WarType.LOOTING.icon(), Texts.bold("Looting", Texts.GOLD), Texts.lore(
            Texts.muted("Winner steals money and configured valuable blocks.")
        )), (who, click) -> plugin.warManager().declare(who, defender, WarType.LOOTING));
        menu.open(player);
    }

    /**
     * Lists up to 28 contracts from the manager in its order, each opening a detail screen, plus a
     * create button. No faction is needed.
     */
    public void openContracts(Player player) {
        Menu menu = new Menu(54, Texts.bold("Contracts", Texts.PURPLE)).border();
        int slot = 0;
        for (Contract contract : plugin.contractManager().contracts()) {
            if (slot >= CONTENT_SLOTS.length) {
                break;
            }
            // The handler captures this Contract object, so the details and actions apply to that
            // instance.
            menu.set(CONTENT_SLOTS[slot++], contractIcon(contract), (who, click) -> openContractDetails(who, contract));
        }
        menu.set(47, Items.item(Material.WRITABLE_BOOK, Texts.bold("Create Contract", Texts.GREEN), Texts.lore(
            Texts.muted("Choose one of six contract types.")
        )), (who, click) -> openContractTypes(who));
        menu.set(49, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openMain(who));
        menu.open(player);
    }

    /**
     * One button per contract type. The exhaustive switch in contractDescription means six types,
     * filling raw slots 10 to 15.
     */
    private void openContractTypes(Player player) {
        Menu menu = new Menu(27, Texts.bold("Contract Type", Texts.PURPLE)).border();
        int slot = 10;
        for (ContractType type : ContractType.values()) {
            menu.set(slot++, Items.item(type.icon(), Texts.bold(type.label(), Texts.PURPLE), Texts.lore(
                Texts.muted(contractDescription(type))
            )), (who, click) -> plugin.contractManager().createDraft(who, type));
        }
        menu.open(player);
    }

    /**
     * Edits the player's pending draft. Each field button prompts in chat, writes the answer into
     * the draft and reopens this builder. Without a draft it shows the contract list instead.
     */
    public void openContractBuilder(Player player) {
        Optional<ContractManager.ContractDraft> maybeDraft = plugin.contractManager().draft(player);
        if (maybeDraft.isEmpty()) {
            openContracts(player);
            return;
        }
        ContractManager.ContractDraft draft = maybeDraft.get();
        Menu menu = new Menu(54, Texts.bold("Build Contract", Texts.PURPLE)).border();
        // The summary reads the draft when the menu is built. That is why every setter below
        // reopens the builder.
        menu.set(4, Items.item(draft.type().icon(), Texts.bold(draft.title(), Texts.PURPLE), Texts.lore(
            Texts.label("Type", Texts.text(draft.type().label(), Texts.WHITE)),
            Texts.label("Reward", Texts.money(draft.reward())),
            Texts.label("Target", Texts.text(draft.targetName().orElse("Unset"), Texts.WHITE)),
            Texts.label("Resource", Texts.text(draft.requiredAmount() + "x " + nice(draft.requiredMaterial()), Texts.WHITE))
        )));
        // Title and reward are set directly on the draft object captured here.
        menu.set(19, Items.item(Material.NAME_TAG, Texts.bold("Set Title", Texts.GREEN), Texts.lore()), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Contract title?", Texts.GREEN), title -> {
            draft.title(title);
            openContractBuilder(who);
        }));
        menu.set(21, Items.item(Material.GOLD_INGOT, Texts.bold("Set Reward", Texts.GOLD), Texts.lore(
            Texts.label("Current", Texts.money(draft.reward()))
        )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Reward amount in gold?", Texts.GOLD), value -> {
            // Non-numeric input keeps the current reward. For example, "abc" leaves 250 at 250.
            draft.reward(parseDouble(value, draft.reward()));
            openContractBuilder(who);
        }));
        menu.set(23, Items.item(Material.PLAYER_HEAD, Texts.bold("Set Target", Texts.PURPLE), Texts.lore(
            Texts.muted("Useful for bounty or guard duty.")
        )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Target player name?", Texts.PURPLE), target -> plugin.contractManager().setDraftTarget(who, target)));
        menu.set(25, Items.item(Material.CHEST, Texts.bold("Set Resource", Texts.GREEN), Texts.lore(
            Texts.muted("Format: MATERIAL amount, e.g. DIAMOND 12")
        )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Resource and amount?", Texts.GREEN), value -> {
            // Splits on runs of whitespace. For example, "diamond 12" gives ["diamond", "12"]. The
            // name is upper-cased with the root locale and matched to DIAMOND.
            String[] parts = value.trim().split("\\s+");
            if (parts.length >= 1) {
                Material material = Material.matchMaterial(parts[0].toUpperCase(Locale.ROOT));
                // An unmatched name leaves the material unchanged, while a valid amount in the
                // same answer is still applied.
                if (material != null) {
                    draft.requiredMaterial(material);
                }
            }
            if (parts.length >= 2) {
                // The amount is parsed as a double and truncated, so "12.9" stores 12. Invalid
                // text keeps the current amount.
                draft.requiredAmount((int) parseDouble(parts[1], draft.requiredAmount()));
            }
            openContractBuilder(who);
        }));
        // The prompt's fallback is the current duration in minutes. Minutes are converted before
        // rounding to whole seconds, so "1.5" stores 90 seconds and an invalid entry keeps the
        // current duration.
        menu.set(31, Items.item(Material.CLOCK, Texts.bold("Set Duration", Texts.GOLD), Texts.lore(
            Texts.label("Current", Texts.text((draft.durationSeconds() / 60L) + " minutes", Texts.WHITE))
        )), (who, click) -> plugin.promptManager().prompt(who, Texts.text("Duration in minutes?", Texts.GOLD), value -> {
            // Input is in minutes; stored duration is in seconds.
            draft.durationSeconds(Math.round(parseDouble(value, draft.durationSeconds() / 60.0D) * 60.0D));
            // The lore's current value uses whole-minute integer division, so a stored 90 seconds
            // is shown as "1 minutes".
            openContractBuilder(who);
        }));
        menu.set(40, Items.item(Material.LIME_DYE, Texts.bold("Publish", Texts.GREEN), Texts.lore(
            Texts.muted("Escrows the reward from your balance.")
        )), (who, click) -> plugin.contractManager().publishDraft(who));
        menu.set(49, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openContracts(who));
        menu.open(player);
    }

    /**
     * Detail screen for one contract with accept, complete, giver-complete, cancel and back
     * buttons. Each action button calls the manager, and who may do what is decided there.
     */
    private void openContractDetails(Player player, Contract contract) {
        Menu menu = new Menu(45, Texts.bold(contract.title(), Texts.PURPLE)).border();
        menu.set(4, contractIcon(contract));
        menu.set(20, Items.item(Material.LIME_DYE, Texts.bold("Accept", Texts.GREEN), Texts.lore(
            Texts.muted("Take this job.")
        )), (who, click) -> {
            // Accept, giver-complete and cancel always return to the list after the call.
            plugin.contractManager().accept(who, contract);
            openContracts(who);
        });
        menu.set(22, Items.item(Material.CHEST, Texts.bold("Complete", Texts.GOLD), Texts.lore(
            Texts.muted("Turns in resources or checks automatic progress.")
        )), (who, click) -> {
            plugin.contractManager().tryComplete(who, contract);
            // A completed contract has opened the rating menu, which the list must not replace.
            if (contract.status() != ContractStatus.COMPLETED) openContracts(who);
        });
        menu.set(24, Items.item(Material.EMERALD, Texts.bold("Giver Complete", Texts.GREEN), Texts.lore(
            Texts.muted("For construction and recruitment approval.")
        )), (who, click) -> {
            plugin.contractManager().giverComplete(who, contract);
            openContracts(who);
        });
        menu.set(31, Items.item(Material.BARRIER, Texts.bold("Cancel", Texts.RED), Texts.lore(
            Texts.muted("Giver only. Refunds escrow if incomplete.")
        )), (who, click) -> {
            plugin.contractManager().cancel(who, contract);
            openContracts(who);
        });
        menu.set(40, Items.item(Material.ARROW, Texts.bold("Back", Texts.MUTED), Texts.lore()), (who, click) -> openContracts(who));
        menu.open(player);
    }

    /**
     * Offers a 1 to 5 rating for target in raw slots 11 to 15. The click sends the chosen value to
     * the contract manager.
     */
    public void openRating(Player player, UUID target) {
        Menu menu = new Menu(27, Texts.bold("Rate Contract Giver", Texts.GOLD)).border();
        for (int i = 1; i <= 5; i++) {
            int slot = 10 + i;
            // A separate final copy of i, because the lambda cannot capture the changing loop
            // variable.
            int stars = i;
            menu.set(slot, Items.item(Material.NETHER_STAR, Texts.bold(stars(stars), Texts.GOLD), Texts.lore(
                Texts.muted("Click to submit this rating.")
            )), (who, click) -> plugin.contractManager().rate(who, target, stars));
        }
        menu.open(player);
    }

    /**
     * Builds the shared contract item used in the list and at the top of the detail screen.
     */
    private ItemStack contractIcon(Contract contract) {
        List<Component> lore = new ArrayList<>();
        lore.add(Texts.label("Type", Texts.text(contract.type().label(), Texts.WHITE)));
        // Open contracts show their status in green and every other status in gold.
        lore.add(Texts.label("Status", Texts.text(contract.status().name(), contract.status() == ContractStatus.OPEN ? Texts.GREEN : Texts.GOLD)));
        lore.add(Texts.label("Reward", Texts.money(contract.reward())));
        lore.add(Texts.label("Giver", Texts.text(offlineName(contract.giver()), Texts.WHITE)));
        // Target and resource lines are added only when they apply. Needs appears for resource
        // collection contracts only.
        contract.targetName().ifPresent(target -> lore.add(Texts.label("Target", Texts.text(target, Texts.WHITE))));
        if (contract.type() == ContractType.RESOURCE_COLLECTION) {
            lore.add(Texts.label("Needs", Texts.text(contract.requiredAmount() + "x " + nice(contract.requiredMaterial()), Texts.WHITE)));
        }
        return Items.item(contract.type().icon(), Texts.bold(contract.title(), Texts.PURPLE), lore);
    }

    /**
     * Exhaustive switch with no default. Adding a PlotType constant needs a case here, or the
     * expression will not compile.
     */
    private String plotDescription(PlotType type) {
        return switch (type) {
            case MINE -> "Regenerates stone and biome-influenced ores.";
            case ORCHARD -> "Regenerates saplings for local wood types.";
            case FARM -> "Creates farmland and crops.";
            case BARRACKS -> "Increases military role capacity.";
            case APARTMENT -> "Players can claim owned housing with /plot claim.";
            case BANK -> "Enables faction deposit interest and better rates.";
        };
    }

    private String contractDescription(ContractType type) {
        return switch (type) {
            case BOUNTY -> "Kill a target player for the reward.";
            case RESOURCE_COLLECTION -> "Gather requested items and turn them in.";
            case GUARD_DUTY -> "Stay near a target player for the duration.";
            case MERCENARY_WORK -> "Help in a war for the contract giver.";
            case CONSTRUCTION -> "Build something, then giver marks complete.";
            case RECRUITMENT -> "Recruit players, then giver marks complete.";
        };
    }

    /**
     * Uses the server's offline player record. When no name is known, it shows the first 8
     * characters of the UUID string, i.e. its first hex group.
     */
    private String offlineName(UUID id) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(id);
        return player.getName() == null ? id.toString().substring(0, 8) : player.getName();
    }

    /**
     * Ratings of zero or below read "No ratings". Otherwise the rating is rounded and clamped to 1
     * to 5 stars, followed by one decimal. For example, 3.6 gives "**** (3.6)" and 0.3 gives "*
     * (0.3)". Locale.US keeps the decimal point a dot.
     */
    private String stars(double rating) {
        if (rating <= 0) {
            return "No ratings";
        }
        int rounded = (int) Math.round(rating);
        return "*".repeat(Math.max(1, Math.min(5, rounded))) + " (" + String.format(Locale.US, "%.1f", rating) + ")";
    }

    /**
     * Integer version used for the rating buttons. Values outside 1 to 5 are clamped, so 0 still
     * shows one star.
     */
    private String stars(int rating) {
        return "*".repeat(Math.max(1, Math.min(5, rating)));
    }

    /**
     * Trims before parsing, so " 12 " reads as 12. Any text that Double.parseDouble rejects
     * returns the caller's fallback instead of throwing.
     */
    private double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Turns an enum name into words, for example DIAMOND_ORE into "Diamond Ore". The isBlank check
     * leaves empty pieces from doubled underscores as they are rather than calling charAt on them.
     */
    private String nice(Material material) {
        return Arrays.stream(material.name().toLowerCase(Locale.ROOT).split("_"))
            .map(part -> part.isBlank() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1))
            .reduce((a, b) -> a + " " + b)
            .orElse(material.name());
    }
}
