/*
 * Holds one shared socket reference; close disconnects and closes it, prints any exception, and
 * always resets the reference to null.
 */
package com.draverel.driver.socket

import io.socket.client.Socket

class SocketHolder {

    companion object {
        var socket: Socket? = null

        fun close() {
            if (socket != null) {
                try {
                    socket!!.disconnect()
                    socket!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    socket = null
                }
            }
        }
    }
}
