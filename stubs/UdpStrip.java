/*
 * Stand-in for the smart power strip's UDP side (the device isn't here): it keeps the four sockets' states,
 * applies the commands the app texts (*1..*4 on, *5..*8 off) and answers each datagram with the states as they now are.
 * Run: java stubs/UdpStrip.java [port]   (default 6001, the app's default port; listens on 127.0.0.1)
 */
package com.landalor.ss.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpStrip {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6001;
        System.out.println("Strip stand-in listening on 127.0.0.1:" + port);
        serve(new DatagramSocket(port, InetAddress.getLoopbackAddress()));
    }

    public static void serve(DatagramSocket socket) throws IOException {
        boolean[] on = new boolean[4];
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String command = new String(packet.getData(), 0, packet.getLength()).trim();
            if (command.matches("\\*[1-8]")) {
                int n = command.charAt(1) - '1';
                on[n % 4] = n < 4;
            }
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                answer.append(i + 1).append(on[i] ? ":On " : ":Off ");
            }
            byte[] data = answer.toString().trim().getBytes();
            socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
        }
    }
}
