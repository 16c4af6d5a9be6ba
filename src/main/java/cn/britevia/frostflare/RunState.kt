/*
 * Lists the run states; their declaration order is the index that of() looks up.
 */
package cn.britevia.frostflare

/**
 * 运行状态。[of] 按序号取对应状态，越界兜 OFF。
 */
enum class RunState {
    OFF, COOLING, HEATING, HOLDING, STANDBY, AUTO_OFF, FAULT;

    companion object {
        fun of(i: Int): RunState = entries.getOrElse(i) { OFF }
    }
}
