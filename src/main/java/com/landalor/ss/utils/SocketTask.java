/*
 * Sends one UDP datagram on a background thread and returns the single reply as text, or an empty
 * string when resolving, sending or waiting fails. params[1] is the host, params[2] the port and
 * params[3] the payload, while params[0] is not read.
 */
package com.landalor.ss.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP datagram to the strip and returns its answer.
 * Params: "SendViaUDP", ip address, port, data.
 */
public class SocketTask extends AsyncTask<String, Void, String> {
    private static final String TAG = SocketTask.class.getName();
    private static final int TIMEOUT_MS = 5000;

    @Override
    protected String doInBackground(String... params) {
        // try-with-resources closes the socket on the success path and on the error path.
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = params[3].getBytes();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(params[1]), Integer.parseInt(params[2])));
            // Set before receive, so an absent reply ends with a SocketTimeoutException, which is
            // caught below as an IOException, after 5 seconds.
            socket.setSoTimeout(TIMEOUT_MS);
            // Replies longer than 1024 bytes are cut to 1024.
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            socket.receive(answer);
            // getLength limits the string to the bytes actually received, not the whole buffer.
            return new String(answer.getData(), 0, answer.getLength());
        } catch (IOException e) {
            Log.e(TAG, "Error SendViaUDP : ", e);
            return "";
        }
    }
}
