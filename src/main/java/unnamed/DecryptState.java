/*
 * A plain enum with no values or behaviour attached to its four states.
 */
package unnamed;

/**
 * Where a file decryption stands (V2FDecryptActivity): waiting for the earbud's key, key received,
 * or no key in time.
 */
public enum DecryptState {
    IDLE, PROCESS, SUCCESS, TIMEOUT
}
