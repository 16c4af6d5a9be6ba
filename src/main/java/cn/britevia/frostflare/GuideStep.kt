package cn.britevia.frostflare

// Steps of the guide, in order: connect → activate → wifi → done
enum class GuideStep { CONNECT, ACTIVATE, WIFI, DONE }
