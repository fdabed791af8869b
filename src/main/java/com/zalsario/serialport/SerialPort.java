package com.zalsario.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial port opened as its device file, for reading and writing. The line settings (baud
 * rate, stop bits, data bits, parity, flow control, flags) are those the device file already
 * has; they are taken for the callers' sake and not applied here.
 */
public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudRate, int stopBits, int dataBits, int parity, int flowCon, int flags) throws IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new IOException("No read/write access to " + device);
        }
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public FileInputStream getInputStream() {
        return inputStream;
    }

    public FileOutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
