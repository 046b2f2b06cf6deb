// Plain stand-in of libVLC's VLCUtil: machine specs read from the host's /proc/cpuinfo.
package org.videolan.libvlc.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Every cpuinfo line is scanned: the architecture flags are OR-ed together, and the first nonzero
 * CPU MHz and BogoMIPS values are kept. The processor count comes from the Java runtime.
 */
public class VLCUtil {
    public static class MachineSpecs {
        public boolean hasArmV6, hasArmV7, hasMips;
        public float frequency, bogoMIPS;
        public int processors;
    }

    /** Null when /proc/cpuinfo cannot be read. */
    public static MachineSpecs getMachineSpecs() {
        MachineSpecs m = new MachineSpecs();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
                String lower = line.toLowerCase(Locale.US);
                m.hasArmV6 |= line.contains("ARMv6");
                m.hasArmV7 |= line.contains("ARMv7") || lower.matches("cpu architecture\\s*:\\s*([7-9]|aarch64).*");
                m.hasMips |= lower.contains("mips") && !lower.contains("bogomips");
                if (lower.startsWith("cpu mhz") && m.frequency == 0)
                    m.frequency = value(line);
                else if (lower.startsWith("bogomips") && m.bogoMIPS == 0)
                    m.bogoMIPS = value(line);
            }
        } catch (IOException e) {
            return null;
        }
        m.processors = Runtime.getRuntime().availableProcessors();
        return m;
    }

    private static float value(String line) {
        try {
            return Float.parseFloat(line.substring(line.indexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
