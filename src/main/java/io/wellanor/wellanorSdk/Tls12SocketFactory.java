/*
 * Wraps another SSLSocketFactory so that every SSLSocket it hands out has only TLSv1.2 enabled.
 * Each createSocket overload forwards its arguments unchanged to the delegate and then passes the
 * result through applyProtocols.
 */
package io.wellanor.wellanorSdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class Tls12SocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = new String[]{"TLSv1.2"};

    private final SSLSocketFactory delegate;

    Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Non-SSL sockets come back untouched. For SSL sockets the enabled list is replaced, not
     * extended, so any other protocol the delegate enabled is turned off.
     */
    private Socket applyProtocols(Socket socket) {
        if(socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return applyProtocols(        delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return applyProtocols(
                delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return applyProtocols(
                delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return applyProtocols(
                delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Layers TLS over the already-connected socket s. With autoClose true, closing the returned
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return applyProtocols(
                delegate.createSocket(s, host, port, autoClose));
    }

    /**
     * Cipher suite lists come straight from the delegate; only the protocol is restricted.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
