package io.wellanor.modulo.viewmodel.list

/**
 * The title of a section in a sectioned list. A data class, since list entries compare their data
 * to tell items apart.
 */
data class SectionHeaderModel(val title: String)
