package lookup

import config.ConfigItem

/** Finds configuration entries by id (an asset list). */
interface ConfigLookup<T : ConfigItem> {
    fun get(id: String?): T?
}
