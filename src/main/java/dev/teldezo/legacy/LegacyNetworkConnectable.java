/*
 * An empty marker interface, with no methods, that LegacyNetworkBlock implements.
 */
package dev.teldezo.legacy;

interface LegacyNetworkConnectable {}
