/*
 * Reads the R.txt symbol list found beside the resource APK named in test_config.properties, and
 * checks each int symbol, styleables skipped, against the static field of the same type and name
 * in the app's R class, found by reflection. Mismatches and missing fields are gathered so one
 * failure shows every wrong line; the count check keeps an empty or unmatched file from passing.
 */
package com.ralrorix.quechao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Every symbol aapt wrote must carry the number the project's own R.java gives it, as public.xml pins.
 */
public class ResourceNumbersTest {

    @Test
    public void aaptSymbolsMatchRJava() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File rTxt = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "R.txt");
        List<String> wrong = new ArrayList<String>();
        int checked = 0;
        for (String line : Files.readAllLines(rTxt.toPath(), StandardCharsets.UTF_8)) {
            // Limit 4 gives type marker, resource type, name and value; "int id title 0x7f0a0001"
            // splits into four such parts.
            String[] parts = line.split(" ", 4);
            if (!parts[0].equals("int") || parts[1].equals("styleable")) {
                continue;
            }
            int aapt = Integer.decode(parts[3]);
            try {
                int own = Class.forName("com.ralrorix.quechao.R$" + parts[1]).getField(parts[2]).getInt(null);
                if (own != aapt) {
                    wrong.add(line + " (R.java: 0x" + Integer.toHexString(own) + ")");
                }
            } catch (ReflectiveOperationException e) {
                wrong.add(line + " (not in R.java)");
            }
            checked++;
        }
        assertTrue(checked > 0);
        // Comparing against the empty string prints every collected line in the failure message.
        assertEquals("", String.join("\n", wrong));
    }
}
