/*
 * Declares two no-argument callbacks, lowBatterAlarmTrigger and highBatterAlarmTrigger, that
 * implementers must supply.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.event_listeners

interface TriggerAlarmListener {
    fun lowBatterAlarmTrigger()
    fun highBatterAlarmTrigger()
}
