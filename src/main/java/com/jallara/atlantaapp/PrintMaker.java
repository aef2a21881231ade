package com.jallara.atlantaapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends raster data to the receipt printer on port 9100 at the counter printer IP (CIP) that
 * Configuration stores in preferences "CounterIP". The PrintMaker built with first = true opens
 * the connection and initialises the printer; later ones go on through the same connection. The
 * network work runs in order on one background thread.
 */
public class PrintMaker {
    private static final ExecutorService printer = Executors.newSingleThreadExecutor();
    private static Socket socket;
    private static OutputStream outputStream;
    private byte[] data;

    public PrintMaker(Context context, boolean first) {
        if (first) {
            // CounterIP holds one CIP per floor key; the first floor's printer takes the receipt.
            SharedPreferences counterIP = context.getApplicationContext().getSharedPreferences("CounterIP", Context.MODE_PRIVATE);
            TreeMap<String, ?> floors = new TreeMap<>(counterIP.getAll());
            final String ip = floors.isEmpty() ? null : String.valueOf(floors.firstEntry().getValue());
            printer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                        socket = null;
                        outputStream = null;
                        if (ip == null) {
                            throw new IOException("no CounterIP stored");
                        }
                        socket = new Socket(ip, 9100);
                        outputStream = socket.getOutputStream();
                        // ESC @ initialises the printer
                        outputStream.write(new byte[]{0x1B, 0x40});
                    } catch (IOException | IllegalArgumentException e) {
                        Log.v("PrintMaker", "Printer not reachable at " + ip + ": " + e.getMessage());
                    }
                }
            });
        }
    }

    public void printData(byte[] data) {
        this.data = data;
    }

    public void Print() {
        final byte[] bytes = data;
        printer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (outputStream != null) {
                        outputStream.write(bytes);
                        outputStream.flush();
                    }
                } catch (IOException e) {
                    Log.v("PrintMaker", "Print failed: " + e.getMessage());
                }
            }
        });
    }
}
