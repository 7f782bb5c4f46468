/*
 * Adapts Conscrypt sockets to the SocketAdapter interface for ALPN setup and lookup. FACTORY
 * accepts a socket only when the Conscrypt platform is supported and Conscrypt recognises the
 * socket. configureTls then enables session tickets and sets the protocol names, and
 * getSelectedProtocol reads back the negotiated one.
 */
package net.selladex.provider

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt

class ConscryptSocketAdapter : SocketAdapter {
    companion object {
        val FACTORY: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return ConscryptSocketAdapter()
            }

            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)
            }
        }
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return Conscrypt.isConscrypt(sslSocket)
    }

    override fun isAvailable(): Boolean {
        return ConscryptPlatform.isSupported
    }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // Sockets that Conscrypt does not recognise are left untouched rather than rejected.
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            val names = Platform.alpnProtocolNames(protocols).toTypedArray()
            Conscrypt.setApplicationProtocols(sslSocket, names)
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Unlike the Bouncy Castle adapter, a socket of another type yields null instead of
        // failing a cast.
        return if (matchesSocket(sslSocket)) {
            Conscrypt.getApplicationProtocol(sslSocket)
        } else {
            null
        }
    }
}
