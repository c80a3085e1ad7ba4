// Stand-in for Paper API 1.21 (InvalidConfigurationException): unreadable YAML.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
