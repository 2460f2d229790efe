/*
 * Turns successive network stats snapshots into one-step moves between quality steps, where step 0
 * is the top and higher steps are downgrades up to the limit set by reset. Each onSample call
 * diffs the snapshot against the previous one and classifies the interval as severe, poor, good or
 * neither. It counts consecutive classes until a threshold triggers a move, then skips a cooldown
 * of samples. rollback undoes a move the caller did not apply, and all mutable state is guarded by
 * the object's lock.
 */
package com.galnolix.armrtc.v2.session

class AdaptiveQualityController(
    private val severeSamplesForDowngrade: Int = 2,
    private val poorSamplesForDowngrade: Int = 4,
    private val goodSamplesForUpgrade: Int = 20,
    private val downgradeCooldownSamples: Int = 8,
    private val upgradeCooldownSamples: Int = 15
) {
    @Volatile
    var currentStep: Int = 0
        private set

    private var maxStep: Int = 0
    private var previous: NetworkQualitySnapshot? = null
    private var severeSamples = 0
    private var poorSamples = 0
    private var goodSamples = 0
    private var cooldownSamples = 0

    @Synchronized
    fun reset(maxStep: Int) {
        // A negative limit becomes 0, which blocks every downgrade.
        this.maxStep = maxStep.coerceAtLeast(0)
        currentStep = 0
        clearWindow(resetPrevious = true)
        cooldownSamples = 0
    }

    @Synchronized
    fun suspendSampling() {
        // Drops the baseline so the first sample after resuming only re-primes it; the step and
        // cooldown are kept.
        clearWindow(resetPrevious = true)
    }

    @Synchronized
    fun onSample(snapshot: NetworkQualitySnapshot): AdaptiveQualityDecision? {
        val before = previous
        previous = snapshot

        // The first sample after reset or suspendSampling only becomes the baseline.
        if (before == null) return null
        val deltas = deltas(before, snapshot)
        // A missing or decreasing frame counter clears the counts, but the new snapshot still
        // becomes the next baseline.
        if (deltas == null) {
            clearWindow(resetPrevious = false)
            return null
        }

        // With the default downgrade cooldown of 8, the next 8 samples with valid deltas are
        // ignored after a downgrade.
        if (cooldownSamples > 0) {
            cooldownSamples -= 1
            clearWindow(resetPrevious = false)
            return null
        }

        // Severe also counts toward poor, so mixed samples reach the poor threshold: with
        // defaults, severe, poor, poor, poor triggers a downgrade on the fourth.
        val severe = snapshot.rttMs >= SEVERE_RTT_MS ||
            deltas.lossRate >= SEVERE_LOSS_RATE ||
            deltas.framesReceived == 0L
        val poor = !severe && (
            snapshot.rttMs >= POOR_RTT_MS ||
                deltas.lossRate >= POOR_LOSS_RATE ||
                (snapshot.jitterMs ?: 0.0) >= POOR_JITTER_MS ||
                deltas.framesReceived in 1..POOR_MIN_FRAMES_PER_SAMPLE
            )
        // Good needs all four limits at once, and a negative rtt is never good; a sample that is
        // neither poor nor good resets every count.
        val good = snapshot.rttMs in 0..GOOD_RTT_MS &&
            deltas.lossRate <= GOOD_LOSS_RATE &&
            (snapshot.jitterMs ?: 0.0) <= GOOD_JITTER_MS &&
            deltas.framesReceived >= GOOD_MIN_FRAMES_PER_SAMPLE

        when {
            severe -> {
                severeSamples += 1
                poorSamples += 1
                goodSamples = 0
            }

            poor -> {
                severeSamples = 0
                poorSamples += 1
                goodSamples = 0
            }

            good -> {
                severeSamples = 0
                poorSamples = 0
                goodSamples += 1
            }

            else -> clearWindow(resetPrevious = false)
        }

        // Downgrade is checked before upgrade and moves one step, e.g. two severe samples in a row
        // at step 0 with maxStep 3 return DOWN from 0 to 1.
        if (currentStep < maxStep && (severeSamples >= severeSamplesForDowngrade || poorSamples >= poorSamplesForDowngrade)) {
            val from = currentStep
            currentStep += 1
            cooldownSamples = downgradeCooldownSamples
            clearWindow(resetPrevious = false)
            return AdaptiveQualityDecision(
                direction = QualityDirection.DOWN,
                fromStep = from,
                toStep = currentStep,
                reason = deltas.describe(snapshot)
            )
        }

        // With defaults, 20 consecutive good samples raise quality by one step, and the next 15
        // samples are skipped.
        if (currentStep > 0 && goodSamples >= goodSamplesForUpgrade) {
            val from = currentStep
            currentStep -= 1
            cooldownSamples = upgradeCooldownSamples
            clearWindow(resetPrevious = false)
            return AdaptiveQualityDecision(
                direction = QualityDirection.UP,
                fromStep = from,
                toStep = currentStep,
                reason = deltas.describe(snapshot)
            )
        }

        return null
    }

    @Synchronized
    fun rollback(decision: AdaptiveQualityDecision) {
        // Restores the step only if no other move happened since the decision; a cooldown of 2
        // samples follows either way.
        if (currentStep == decision.toStep) currentStep = decision.fromStep
        cooldownSamples = 2
        clearWindow(resetPrevious = false)
    }

    private fun clearWindow(resetPrevious: Boolean) {
        severeSamples = 0
        poorSamples = 0
        goodSamples = 0
        if (resetPrevious) previous = null
    }

    private fun deltas(before: NetworkQualitySnapshot, current: NetworkQualitySnapshot): QualityDeltas? {
        val frames = nonNegativeDelta(before.framesReceived, current.framesReceived) ?: return null
        val received = nullableNonNegativeDelta(before.packetsReceived, current.packetsReceived)
        val lost = nullableNonNegativeDelta(before.packetsLost, current.packetsLost)
        val packets = if (received != null && lost != null) received + lost else null
        // Loss rate is lost/(received+lost) over the interval, and 0 when fewer than 10 packets or
        // a counter is missing: 95 received and 5 lost give 0.05, which is neither poor nor good.
        val lossRate = if (packets != null && packets >= MIN_PACKETS_FOR_LOSS_RATE) {
            lost!!.toDouble() / packets.toDouble()
        } else {
            0.0
        }
        return QualityDeltas(framesReceived = frames, lossRate = lossRate)
    }

    private fun nonNegativeDelta(before: Long?, current: Long?): Long? {
        if (before == null || current == null || current < before) return null
        return current - before
    }

    private fun nullableNonNegativeDelta(before: Long?, current: Long?): Long? {
        if (before == null || current == null || current < before) return null
        return current - before
    }

    private data class QualityDeltas(
        val framesReceived: Long,
        val lossRate: Double
    ) {
        /**
         * A missing jitter is shown as -1.0.
         */
        fun describe(snapshot: NetworkQualitySnapshot): String =
            "rtt=${snapshot.rttMs}ms loss=${"%.1f".format(lossRate * 100)}% jitter=${"%.1f".format(snapshot.jitterMs ?: -1.0)}ms frames=$framesReceived"
    }

    private companion object {
        const val SEVERE_RTT_MS = 500
        const val POOR_RTT_MS = 250
        const val GOOD_RTT_MS = 120
        const val SEVERE_LOSS_RATE = 0.20
        const val POOR_LOSS_RATE = 0.08
        const val GOOD_LOSS_RATE = 0.02
        const val POOR_JITTER_MS = 40.0
        const val GOOD_JITTER_MS = 15.0
        const val MIN_PACKETS_FOR_LOSS_RATE = 10L
        const val GOOD_MIN_FRAMES_PER_SAMPLE = 15L
        const val POOR_MIN_FRAMES_PER_SAMPLE = 5L
    }
}
