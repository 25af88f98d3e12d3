/*
 * Writes one vendor ID as a 17-bit range entry: a cleared flag bit, then the ID in 16 bits. The
 * entry is valid only when the ID lies in 1..maxVendorId.
 */
package com.iab.gdpr.consent.range;

import com.iab.gdpr.Bits;

/**
 * Single Range Entry Class
 */
public class SingleRangeEntry implements RangeEntry {
    private final int singeVendorId;

    public SingleRangeEntry(int singeVendorId) {
        this.singeVendorId = singeVendorId;
    }

    @Override
    public int appendTo(Bits bits, int index) {
        // The cleared bit marks a single-ID entry, and the post-increment moves index past it
        // before the ID is written.
        bits.unsetBit(index++);
        bits.setInt(index, 16, singeVendorId);
        return index + 16;
    }

    @Override
    public boolean valid(int maxVendorId) {
        return singeVendorId > 0 && singeVendorId <= maxVendorId;
    }

    @Override
    public int size() {
        return 17;
    }
}
