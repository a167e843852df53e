package export

/** When accepting the editor renders an export. */
enum class ExportMode {
    EXPORT_IF_NECESSARY,
    EXPORT_ALWAYS,
    EXPORT_ONLY_SETTINGS_LIST,
}
