/*
 * War lifecycle states; a new War starts as DECLARED.
 */
package org.nortenia.model;

public enum WarStatus {
    DECLARED,
    ACTIVE,
    ENDED
}
