/*
 * Adapts Bouncy Castle JSSE sockets to the SocketAdapter interface so ALPN can be set and read
 * back. FACTORY accepts a socket only when the Bouncy Castle platform is supported and the socket
 * is a BCSSLSocket, and then creates an adapter. configureTls writes the protocol names before the
 * handshake, and getSelectedProtocol reads the negotiated result after it.
 */
package net.selladex.provider

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform
import org.bouncycastle.jsse.BCSSLSocket

class BouncyCastleSocketAdapter : SocketAdapter {
    companion object {
        val FACTORY: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return BouncyCastleSocketAdapter()
            }

            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket
            }
        }
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun isAvailable(): Boolean {
        return BouncyCastlePlatform.isSupported
    }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            // The parameters object is edited and then assigned back to the socket so that the
            // ALPN list is applied.
            val jsseParameters = (sslSocket as BCSSLSocket).parameters
            jsseParameters.setApplicationProtocols(Platform.alpnProtocolNames(protocols).toTypedArray())
            sslSocket.parameters = jsseParameters
        }
    }

    // An empty protocol means none was negotiated
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // The cast is unchecked, so only BCSSLSocket instances may be passed here.
        return (sslSocket as BCSSLSocket).applicationProtocol.let {
            if ("".equals(it)) {
                null
            } else {
                it
            }
        }
    }
}
