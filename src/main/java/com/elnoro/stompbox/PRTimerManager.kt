/*
 * Estimates tempo from the times of kick triggers and schedules automatic drum hits relative to
 * each trigger. handleNewKickTrigger is the entry point: it first records the hit and recomputes
 * currentTempo, then uses that tempo to arm one-shot timers. These are a half-beat cymbal and a
 * full-beat kick on currentDrumkit, plus an idle timer that resets beat counters when triggers
 * stop. Each schedule cancels the previous Timer and creates a new one, because a cancelled
 * java.util.Timer cannot accept tasks; this way only the latest trigger's callbacks fire.
 */
package com.elnoro.stompbox

import kotlin.concurrent.schedule
import kotlin.math.abs
import java.util.Timer
import java.util.TimerTask

var timerManager: PRTimerManager =
    PRTimerManager()

class PRTimerManager {

    var upbeatTimer = Timer()
    var downbeatTimer = Timer()
    var idleTimer = Timer()

    // Milliseconds without a new trigger before handleResetBeat runs.
    var idleInterval: Long = 2000

    // Beats per minute; 0.0 means no tempo yet and makes both beat timers skip scheduling.
    var currentTempo: Double = 0.0
    // Epoch milliseconds of recent accepted hits, trimmed to at most three by addNewTimeStamp.
    var hitsTimeStamps: MutableList<Long> = mutableListOf()

    // Subtracted from each beat delay, so callbacks fire this many milliseconds earlier.
    var adjustmentForLatency: Long = 20

    fun handleNewKickTrigger() {
        addNewTimeStamp()
        scheduleDownbeatTimer()
        scheduleUpbeatTimer()
        scheduleIdleTimer()
    }


    fun scheduleDownbeatTimer() {
        println("pwd currentDrumkit "+currentDrumkit)

        if(!currentDrumkit.isDownbeatAllowed) {
            println("pwd no downbeat allowed")
            return
        }

        if(currentTempo != 0.0) {

            // At 120 bpm a beat is 500 ms, so the cymbal fires 250 - 20 = 230 ms after the kick.
            val waitTime: Double = ((60000/currentTempo)/2) - adjustmentForLatency

            println("pwd waitTime "+waitTime)
            downbeatTimer.cancel()
            downbeatTimer.purge()
            downbeatTimer = Timer()
            downbeatTimer.schedule(waitTime.toLong(), {

                    currentDrumkit.handleAutoCymbal()
            })

        }
    }


    fun scheduleUpbeatTimer() {

        if(!currentDrumkit.isUpbeatAllowed) {
            println("pwd no upbeat allowed")
            return
        }

        if(currentTempo != 0.0) {
            // At 120 bpm this is 500 - 20 = 480 ms, just before the next expected kick. The task
            // copies currentBeat into currentAutoKickBeat before playing.
            val waitTime = (60000/currentTempo) - adjustmentForLatency
            println("pwd waitTime "+waitTime)

            upbeatTimer.cancel()
            upbeatTimer.purge()
            upbeatTimer = Timer()
            upbeatTimer.schedule(waitTime.toLong(), {

                currentDrumkit.currentAutoKickBeat = currentDrumkit.currentBeat
                currentDrumkit.handleAutoKick()

            })

        }
    }

    fun scheduleIdleTimer() {
        idleTimer.cancel()
        idleTimer.purge()
        idleTimer = Timer()
        // Rescheduled on every trigger, so it fires only after idleInterval with no new kick. It
        // resets beat counters, not the tempo.
        idleTimer.schedule(object : TimerTask() {
            override fun run() {
                println("pwd did trigger IDLE timer")
                handleResetBeat()
            }
        }, idleInterval)
    }

    fun resetTempo() {
        currentTempo = 0.0
        hitsTimeStamps.clear()
        println("pwd tempo reset")
    }


    fun handleResetBeat() {
        currentDrumkit.currentBeat = 0
        currentDrumkit.currentActualKickBeat = 0
        currentDrumkit.currentAutoKickBeat = 1

        if(MyApplication.appContext != null) {
            NotificationCenter.post(MyApplication.appContext!!, NotificationType.didResetBeat, null)
        }
    }

    fun addNewTimeStamp() {

        val latestTimestamp = System.currentTimeMillis()

        println("pwd currentTempo "+ currentTempo)
        println("pwd latestTimestamp "+ latestTimestamp)

        // if we have an existing tempo
        if (currentTempo != 0.0) {
            println("pwd hitsTimeStamps.last " + hitsTimeStamps.lastOrNull())

            hitsTimeStamps.lastOrNull()?.also {
                // The BPM of this one interval, truncated by Long division: a hit 510 ms after the
                // last gives 60000/510 = 117.
                val tempoToTry: Int = ((60000 / (latestTimestamp - it)).toInt())
                println("pwd tempoToTry "+tempoToTry)

                // if it's similar to existing one, add it
                if (abs(tempoToTry-currentTempo) < 10) {
                    hitsTimeStamps.add(latestTimestamp)
                } else if (tempoToTry.toDouble() < currentTempo) {
                    // only reset tempo if you're slower, and start again from this hit
                    resetTempo()
                    hitsTimeStamps.add(latestTimestamp)
                }
            }

        } else {
            hitsTimeStamps.add(latestTimestamp)
        }

        var temposArray = mutableListOf<Double>()

        if (hitsTimeStamps.count() > 1) {

            // build array of tempos from the intervals between hits
            var lastTimestamp: Long = 0
            for (it in hitsTimeStamps.withIndex()) {
                if (it.index != 0) {
                    val tempo: Double = (60000.0 / (it.value - lastTimestamp))
                    // Keeps only gaps between 375 ms and 2000 ms. If none pass, currentTempo keeps
                    // its previous value.
                    if(tempo > 30 && tempo < 160) {
                        temposArray.add(tempo)
                    }
                }
                lastTimestamp = it.value
            }


            println("pwd hitsTimeStamps "+ hitsTimeStamps)
            println("pwd temposArray "+ temposArray)

            // sometimes it will be empty
            if (temposArray.size > 0) {

                var tempoSum = 0.0
                for (temposForEach in temposArray) {
                    tempoSum += temposForEach
                }

                // A plain average: hits at 0, 500 and 1000 ms give 120 and 120, so 120 bpm.
                var finalTempo: Double = (tempoSum / temposArray.size)

                println("pwd tempoSum "+ tempoSum)
                println("pwd temposArray.size "+ temposArray.size)
                println("pwd finalTempo "+finalTempo)

                    currentTempo = finalTempo
            }

            // only keep last 3 beats
            if (hitsTimeStamps.count() > 3) {
                hitsTimeStamps.removeAt(0)
            }

        } else {
            // reset tempo, we're in the first hit after a long time
           currentTempo = 0.0
        }
    }
}
