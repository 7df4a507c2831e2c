/*
 * Declares the final class LegacyWorldEvents, which has no fields or methods.
 */
package dev.teldezo.legacy;

final class LegacyWorldEvents {
}
