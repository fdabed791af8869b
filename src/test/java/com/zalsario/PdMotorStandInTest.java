package com.zalsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalsario.serialport.SerialPort;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The PD motor stand-in program (target/native/pdmotor) over its pseudo-terminal, opened as the SDK
 * opens its serial port.
 */
public class PdMotorStandInTest {

    /** Sends one command and reads reply lines until one equals last, for at most 5 s. */
    private static List<String> send(SerialPort port, String command, String last) throws Exception {
        port.getOutputStream().write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (port.getInputStream().available() == 0) {
                Thread.sleep(10);
                continue;
            }
            char c = (char) port.getInputStream().read();
            if (c == '\n') {
                lines.add(line.toString().trim());
                if (line.toString().trim().equals(last)) {
                    break;
                }
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
        return lines;
    }

    @Test
    public void motorMovesToTheSetPositionAndKeepsIt() throws Exception {
        File port = new File(Files.createTempDirectory("motor").toFile(), "ttyS2");
        String program = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "pdmotor").getPath();
        Process motor = new ProcessBuilder(program, port.getPath()).redirectErrorStream(true).start();
        try {
            assertEquals("pdmotor: " + port.getPath(),
                    new BufferedReader(new InputStreamReader(motor.getInputStream())).readLine().replaceAll(" -> .*", ""));
            SerialPort serial = new SerialPort(port, 9600, 1, 8, 0, 0, 0);

            assertEquals(List.of("ver:pdmotor-standin-1.0"), send(serial, "ver", "ver:pdmotor-standin-1.0"));
            assertEquals(List.of("ok", "sdone 450"), send(serial, "set 450", "sdone 450"));
            assertEquals(List.of("450"), send(serial, "get", "450"));
            assertEquals(List.of("error"), send(serial, "set 5000", "error"));
            assertEquals(List.of("ok", "zdone 600"), send(serial, "zero", "zdone 600"));
            assertEquals(List.of("600"), send(serial, "get", "600"));
            serial.close();
        } finally {
            motor.destroy();
            motor.waitFor();
        }
        assertFalse(Files.exists(port.toPath(), LinkOption.NOFOLLOW_LINKS));
    }
}
