/*
 * Defines the category ID strings and their display-ordered list.
 */
package cn.britevia.frostflare

/**
 * 分类 ID。
 */
object ProgramCat {
    const val FOOD = "food"
    const val COLD = "cold"
    const val HOT = "hot"

    /** 全部分类，按展示顺序 */
    val ALL = listOf(HOT, COLD, FOOD)
}
