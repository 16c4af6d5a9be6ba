package cn.britevia.frostflare

/** 进入收银页的来源入口。 */
enum class CashierFrom { GUIDE, DEVICE }
