package dev.teldezo.domain.network;

import java.util.UUID;

/** One pixel of one fixture; pixelIndex is 0-based. */
public record PixelAddress(UUID fixtureId, int pixelIndex) {
    /** fixtureId:pixelIndex, parsed back with lastIndexOf(':'). */
    public String externalId() {
        return fixtureId + ":" + pixelIndex;
    }
}
