/*
 * Names the three delivery states a picture can be in, as plain constants with no data attached.
 */
package cn.britevia.frostflare

enum class PicDelivery {
    SHOWN,
    WAITING,
    UNCONFIRMED,
}
