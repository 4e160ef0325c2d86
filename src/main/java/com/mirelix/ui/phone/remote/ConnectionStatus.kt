/*
 * The three states a phone remote's link to its paired TV can be in.
 */
package com.mirelix.ui.phone.remote

enum class ConnectionStatus {
    CONNECTED, CHECKING, DISCONNECTED
}
