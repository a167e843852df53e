package ly.img.android.lannovo.ui.activity

/** The editor activities' base under the name the sticker fragments use. */
typealias ImgLyActivity = BaseActivity
