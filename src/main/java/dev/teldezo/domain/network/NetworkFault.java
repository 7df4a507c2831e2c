/*
 * Pairs a fault code with a node id string and free-text detail.
 */
package dev.teldezo.domain.network;

public record NetworkFault(FaultCode code, String nodeId, String detail) {}
