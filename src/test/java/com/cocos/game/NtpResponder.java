/*
 * Answers NTP requests on the loopback address with a clock shifted by skewMillis, so a client
 * computes an offset near that skew. The constructor binds the socket and starts a daemon thread
 * running serve(). close() closes the socket, which makes the blocked receive throw and ends the
 * loop.
 */
package com.cocos.game;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

/** An NTP server on UDP 127.0.0.1:123 whose clock is skewMillis ahead of this machine's. */
final class NtpResponder implements AutoCloseable {
    private final DatagramSocket socket;
    private final long skewMillis;

    NtpResponder(long skewMillis) throws IOException {
        this.skewMillis = skewMillis;
        // Port 123 is below 1024 and may need elevated rights on some systems. A second responder
        // open at the same time fails with BindException.
        socket = new DatagramSocket(NtpV3Packet.NTP_PORT, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-responder");
        // The thread is a daemon, so a thread left blocked in receive never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        NtpV3Impl request = new NtpV3Impl();
        try {
            while (true) {
                // The request's own packet buffer is reused for every receive, so the request
                // fields read below belong to the latest packet.
                DatagramPacket received = request.getDatagramPacket();
                socket.receive(received);
                // Receive, reference and transmit times are the same skewed instant. The client's
                // offset, ((T2−T1)+(T3−T4))/2, then comes out at about skewMillis.
                TimeStamp now = TimeStamp.getNtpTime(System.currentTimeMillis() + skewMillis);
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(NtpV3Packet.VERSION_3);
                reply.setStratum(1);
                // Echoing the client's transmit time as the originate time lets the client pair
                // the reply with its request.
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(now);
                reply.setReferenceTime(now);
                reply.setTransmitTime(now);
                DatagramPacket answer = reply.getDatagramPacket();
                answer.setSocketAddress(received.getSocketAddress());
                socket.send(answer);
            }
        } catch (IOException closed) {
            // close() ends the server.
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
