/*
 * Writes a vendor ID span as a 33-bit range entry: a set flag bit, then the start and end IDs in
 * 16 bits each. It returns the index just past the entry.
 */
package com.iab.gdpr.consent.range;

import com.iab.gdpr.Bits;

/**
 * Start-End Range Entry Class
 */
public class StartEndRangeEntry implements RangeEntry {

    private final int startVendorId;
    private final int endVendorId;

    public StartEndRangeEntry(int startVendorId, int endVendorId) {
        this.startVendorId = startVendorId;
        this.endVendorId = endVendorId;
    }

    @Override
    public int appendTo(Bits bits, int index) {
        bits.setBit(index++);
        bits.setInt(index, 16, startVendorId);
        index = index + 16;
        bits.setInt(index, 16, endVendorId);
        return index + 16;
    }

    @Override
    public boolean valid(int maxVendorId) {
        // Start must be strictly below end, so a span such as 5..5 is rejected here. Both IDs must
        // be positive and the end may not exceed maxVendorId.
        return startVendorId > 0 && endVendorId > 0 && startVendorId < endVendorId && endVendorId <= maxVendorId;
    }

    @Override
    public int size() {
        return 33;
    }
}
