package config

/** An entry of a configuration looked up by its id (an [Asset]). */
interface ConfigItem
