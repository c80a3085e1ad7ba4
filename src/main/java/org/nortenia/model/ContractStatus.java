/*
 * Lifecycle states of a contract; a new Contract starts OPEN.
 */
package org.nortenia.model;

public enum ContractStatus {
    OPEN,
    ACTIVE,
    COMPLETED,
    CANCELLED
}
