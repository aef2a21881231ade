// Stand-in for the network receipt printer (a raw TCP "port 9100" printer): it listens on the
// loopback address, accepts connections one after another forever and appends every byte it
// receives to a file, flushed after each read so another process can follow it.
// Start it with: java -cp target/classes com.jallara.atlantaapp.printer.ReceiptPrinterStandIn out.bin [port]
package com.jallara.atlantaapp.printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ReceiptPrinterStandIn {

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "receipt-printer.bin";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9100;
        start(file, port).join();
    }

    /** Starts the printer on a daemon thread; returns once the socket is bound. */
    public static Thread start(String file, int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final OutputStream out = new FileOutputStream(file, true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try (server; out) {
                    while (true) {
                        Socket socket = server.accept();
                        try (socket; InputStream in = socket.getInputStream()) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                out.flush();
                            }
                        } catch (IOException e) {
                            System.err.println("receipt printer: connection ended: " + e);
                        }
                    }
                } catch (IOException e) {
                    System.err.println("receipt printer stopped: " + e);
                }
            }
        }, "receipt-printer-" + port);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
