package cn.britevia.frostflare

/** UI strings, each given in Chinese and English. */
object S {
    /**
     * Each Str takes the Chinese text first and the English second.
     */
    val fan = Str("风扇", "Fan")
    val energyToday = Str("今日电能", "Energy today")
    val energyTotal = Str("累计电能", "Energy total")
    val runtime = Str("运行时长", "Runtime")
    val firmware = Str("固件", "Firmware")
    /**
     * A translation must keep the same placeholders as its counterpart, since both receive the
     * same arguments.
     */
    val fwCurrent = Str("当前 %s", "Running %s")
    val fwLatest = Str("最新 %s", "Latest %s")
    val fwUpdate = Str("更新固件", "Update firmware")
    val fwAvailable = Str("可更新到 %s", "%s available")
    /**
     * Unlike fwAvailable, this has no placeholder, so it needs no version.
     */
    val fwNewer = Str("有新版本", "update available")
    val fwSent = Str("已发送。杯垫会重启更新，离线约一分钟。", "Sent. The coaster will restart to update and be offline for about a minute.")
    val fwOffline = Str("杯垫离线，没有发出", "The coaster is offline; nothing was sent")
    val fwUpToDate = Str("已经是最新固件", "The coaster is already on the latest firmware")
    val fwNone = Str("服务器上还没有发布固件", "No firmware has been published yet")
    val galleryMine = Str("我的图片", "My pictures")
    val galleryMarket = Str("图片市场", "Market")
    val galleryShares = Str("我的分享", "My shares")
    /**
     * Both translations keep the two placeholders in the same order, so one argument list fills
     * either language.
     */
    val libraryCount = Str("%d / %n 张", "%d of %n")
    val defaultPicName = Str("图片 %d", "Picture %d")
    val defaultAnimName = Str("动图 %d", "Animation %d")
    val nameTitle = Str("给这张图起个名字", "Name this picture")
    val nameLabel = Str("名字", "Name")
    val nameHint = Str("图库、市场里都用这个名字", "Shown in your library and, if you share it, the market")
    val renameTitle = Str("改名", "Rename")
    /**
     * Same words as renameTitle, kept separate so button and dialog title can differ.
     */
    val rename = Str("改名", "Rename")
    val pictureRenamed = Str("已改名", "Renamed")
    val picStillShort = Str("静图", "Still")
    val picAnimShort = Str("动图 · %d 帧", "Animation · %d frames")
    val fromMarket = Str("来自市场", "From the market")
    val libraryEmptyTitle = Str("图库还是空的", "Your library is empty")
    val libraryEmptyHint = Str("添加一张照片，或者去市场挑一张别人分享的。", "Add a photo of your own, or pick one somebody shared in the market.")
    val browseMarket = Str("去市场看看", "Browse the market")
    val moreActions = Str("更多", "More")
    val shareToMarket = Str("分享到市场", "Share to market")
    val shareTitle = Str("分享到图片市场", "Share to the market")
    val shareName = Str("名字（市场里的标题）", "Name (the market title)")
    val shareNameHint = Str("提交后，图库里的名字也会变成它", "Your library will use this name too")
}
