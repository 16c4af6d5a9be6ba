package cn.britevia.frostflare

/** 添加设备的分步阶段——[step] 为所属的向导步骤，[busy] 表示该阶段正在进行中。 */
enum class AddPhase(val step: GuideStep, val busy: Boolean = false) {
    /** 选择要连接的设备。 */
    PICK(GuideStep.CONNECT),
    /** 扫描中。 */
    SCANNING(GuideStep.CONNECT, busy = true),
    /** 连接中。 */
    CONNECTING(GuideStep.CONNECT, busy = true),
    /** 设备已绑定。 */
    BOUND(GuideStep.CONNECT),
    /** 激活检测中。 */
    CHECKING(GuideStep.ACTIVATE, busy = true),
    /** 已激活。 */
    ACTIVE(GuideStep.ACTIVATE, busy = true),
    /** 未激活。 */
    INACTIVE(GuideStep.ACTIVATE),
    /** 不可达。 */
    UNREACHABLE(GuideStep.ACTIVATE),
    /** 重新连接中。 */
    RECONNECTING(GuideStep.WIFI, busy = true),
    /** 配网窗口已关。 */
    WINDOW_CLOSED(GuideStep.WIFI),
    /** WiFi 表单填写。 */
    FORM(GuideStep.WIFI),
    /** 配网进行中。 */
    WORKING(GuideStep.WIFI, busy = true),
    /** 完成。 */
    DONE(GuideStep.DONE),
}
