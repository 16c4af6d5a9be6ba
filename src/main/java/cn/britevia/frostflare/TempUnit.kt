/*
 * Holds one shared Compose state flag that switches temperature display between Celsius and
 * Fahrenheit.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 全局温度单位显示开关；of 把摄氏度换算为当前单位。 */
object TempUnit {
    var fahrenheit by mutableStateOf(false)
    /**
     * Example: 100 °C gives 100*9/5+32 = 212 when fahrenheit is set; otherwise the input is
     * returned unchanged.
     */
    fun of(c: Double): Double = if (fahrenheit) c * 9.0 / 5.0 + 32.0 else c
    val sign get() = if (fahrenheit) "°F" else "°C"
}
