package fr.alvatro.vibeandseek.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin
import timber.log.Timber

/**
 * Tones of the treasure check, synthesised in code (no sound files) and played off the main
 * thread, one sound at a time.
 */
object SuspenseSoundGenerator {
    private const val SAMPLE_RATE = 22050
    private const val FADE_SAMPLES = 200

    private val player = Executors.newSingleThreadExecutor()

    /** Ten beeps whose pitch rises, as long as the check's ten pulses (about 5.5 s). */
    fun playSuspense() {
        val delays = intArrayOf(1000, 900, 800, 700, 600, 500, 400, 300, 200, 100)
        play(delays.mapIndexed { i, ms -> Tone(220.0 + i * 30.0, min(ms, 150)) to ms - min(ms, 150) })
    }

    /** A rising major arpeggio. */
    fun playRevealSuccess() {
        play(listOf(523.25, 659.25, 783.99, 1046.5).map { Tone(it, 160) to 20 })
    }

    /** Two falling low notes. */
    fun playRevealFailure() {
        play(listOf(Tone(311.13, 300) to 50, Tone(233.08, 500) to 0))
    }

    private class Tone(val frequency: Double, val durationMs: Int)

    /** Each tone is followed by the given silence in ms. */
    private fun play(tones: List<Pair<Tone, Int>>) {
        player.execute {
            try {
                val pcm = synthesize(tones)
                val track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(SAMPLE_RATE)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(
                        AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                    )
                    .build()
                track.play()
                // Blocking writes pace the playback in stream mode.
                track.write(pcm, 0, pcm.size)
                track.stop()
                track.release()
            } catch (e: Exception) {
                Timber.e(e, "Could not play the check sound")
            }
        }
    }

    private fun synthesize(tones: List<Pair<Tone, Int>>): ShortArray {
        val samples = ArrayList<Short>()
        for ((tone, silenceMs) in tones) {
            val count = SAMPLE_RATE * tone.durationMs / 1000
            for (n in 0 until count) {
                // Short linear fades at both ends avoid clicks.
                val envelope = min(1.0, min(n, count - 1 - n).toDouble() / FADE_SAMPLES)
                val value = sin(2 * PI * tone.frequency * n / SAMPLE_RATE) * envelope * 0.6
                samples.add((value * Short.MAX_VALUE).toInt().toShort())
            }
            repeat(SAMPLE_RATE * silenceMs / 1000) { samples.add(0) }
        }
        return samples.toShortArray()
    }
}
