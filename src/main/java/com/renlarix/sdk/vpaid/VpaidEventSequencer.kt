package com.renlarix.sdk.vpaid

/**
 * Orders events by their sequence number before delivering them.
 *
 * Events may arrive out of order; this holds them and always releases them in the right order.
 *
 * If something goes missing, we will skip forward later
 *
 * -------
 * Events more than [MAX_SEQ_AHEAD] ahead of [expectedSeq] first make the sequencer
 * skip over missing events.
 *
 * -------
 * Thread:
 * No locks used.
 *
 * @param deliver all actual events delivery handled here.
 */
internal class VpaidEventSequencer<T>(
    private val deliver: (T) -> Unit,
) {
    companion object {
        /** How far ahead of [expectedSeq] an event may be. */
        const val MAX_SEQ_AHEAD = 64
    }

    /** The next seq allowed to be delivered */
    var expectedSeq = 1
        private set

    /** Events received ahead of [expectedSeq], by seq */
    private val heldEvents = linkedMapOf<Int, T>()

    /** Seqs marked as dropped and not yet reached */
    private val droppedSeqs = linkedSetOf<Int>()

    /**
     * Delivers held events from [expectedSeq] on, stepping over dropped seqs, until a gap.
     */
    private fun deliverInOrder() {
        while (true) {
            // A dropped seq is consumed without delivery so that it does not block the seqs behind
            // it.
            if (droppedSeqs.remove(expectedSeq)) {
                expectedSeq += 1
                continue
            }
            // Delivery stops at the first gap. For example, with expected 3 and held {4, 5},
            // nothing is delivered until 3 arrives or is dropped.
            val event = heldEvents.remove(expectedSeq) ?: return
            // Advanced before deliver so a callback that feeds the sequencer again sees this seq
            // as already passed.
            expectedSeq += 1
            deliver(event)
        }
    }

    /** We check if [seq] is new (within window and not double-sent) */
    private fun isNew(seq: Int): Boolean =
        seq in expectedSeq..(expectedSeq + MAX_SEQ_AHEAD) &&
            seq !in heldEvents &&
            seq !in droppedSeqs

    /**
     * Skips missing events while [seq] lies past the window.
     */
    private fun skipMissingEventIfPastWindow(seq: Int) {
        // Example: with expected 1, held {3} and incoming seq 70, one skip delivers 3 and sets
        // expected to 4. Because 70 > 68 and nothing is pending, the loop ends and isNew rejects
        // 70.
        while (seq > expectedSeq + MAX_SEQ_AHEAD && hasPendingEvents()) {
            skipMissingEvent()
        }
    }

    /** Holds [event] under [seq] and delivers what is in order. */
    fun acceptEvent(seq: Int, event: T) {
        skipMissingEventIfPastWindow(seq)
        // Seqs below expectedSeq, duplicates and seqs still past the window are ignored.
        if (!isNew(seq)) return
        heldEvents[seq] = event
        deliverInOrder()
    }

    /** Marks [seq] as dropped. */
    fun dropEvent(seq: Int) {
        skipMissingEventIfPastWindow(seq)
        if (!isNew(seq)) return
        droppedSeqs.add(seq)
        deliverInOrder()
    }

    /** True while events or dropped seqs are held. */
    fun hasPendingEvents(): Boolean = heldEvents.isNotEmpty() || droppedSeqs.isNotEmpty()

    /** Jumps [expectedSeq] to the lowest pending seq and delivers from there. */
    fun skipMissingEvent() {
        // Does nothing when nothing is pending. Missing seqs below the lowest pending one are
        // given up for good.
        val nextSeq = (heldEvents.keys + droppedSeqs).minOrNull() ?: return
        expectedSeq = nextSeq
        deliverInOrder()
    }

}
