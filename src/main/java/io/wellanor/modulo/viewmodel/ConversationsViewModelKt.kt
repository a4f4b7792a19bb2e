/*
 * Page size shared by the view model's invitation, user and channel requests.
 */
package io.wellanor.modulo.viewmodel

internal const val CONVERSATIONS_PER_PAGE = 100
