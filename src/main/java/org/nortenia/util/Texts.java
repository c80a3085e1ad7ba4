/*
 * Builds Adventure text components in a fixed hex color palette, with italics explicitly switched
 * off so they don't pick up italic styling by default. Colors are passed as hex strings and parsed
 * on each call. Money amounts share one formatter and always end in " gold".
 */
package org.nortenia.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

public final class Texts {
    public static final String GREEN = "#41F0A4";
    public static final String PURPLE = "#7C5CFF";
    public static final String GOLD = "#FFD166";
    public static final String RED = "#FF5C7A";
    public static final String MUTED = "#96A3B6";
    public static final String WHITE = "#F5FFF9";

    /**
     * Groups thousands and keeps at most two fraction digits, with symbols from the JVM default
     * locale: 1234.5 becomes "1,234.5" and 1000 becomes "1,000".
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#,##0.##");

    private Texts() {
    }

    public static Component text(String text, String hex) {
        // TextColor.fromHexString returns null for a malformed string, which leaves the component
        // without a color.
        return Component.text(text).color(TextColor.fromHexString(hex)).decoration(TextDecoration.ITALIC, false);
    }

    public static Component bold(String text, String hex) {
        return text(text, hex).decorate(TextDecoration.BOLD);
    }

    public static Component muted(String text) {
        return text(text, MUTED);
    }

    public static Component danger(String text) {
        return text(text, RED);
    }

    public static Component money(double amount) {
        return text(MONEY.format(amount) + " gold", GOLD);
    }

    public static Component label(String key, Component value) {
        return text(key + ": ", MUTED).append(value);
    }

    public static List<Component> lore(Component... lines) {
        List<Component> lore = new ArrayList<>();
        for (Component line : lines) {
            // Forces each line non-italic, including components built outside this class.
            lore.add(line.decoration(TextDecoration.ITALIC, false));
        }
        return lore;
    }

    public static Component plain(String text) {
        return Component.text(text).color(NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false);
    }

    public static String moneyPlain(double amount) {
        return MONEY.format(amount) + " gold";
    }

    public static Component join(Component separator, List<Component> parts) {
        TextComponent.Builder builder = Component.text();
        // The separator goes only between parts: [a, b, c] yields a, sep, b, sep, c. An empty list
        // yields an empty text component.
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts.get(i));
        }
        return builder.build();
    }
}
