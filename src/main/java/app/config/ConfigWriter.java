/*
 * Serialises a Gson JsonObject as UTF-8 JSON text onto a stream the caller supplies.
 */
package app.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a config as JSON text.
 */
public class ConfigWriter {
    public void write(OutputStream stream, JsonObject config) throws IOException {
        // Closing the writer flushes the buffered text and also closes the caller's stream, so
        // that stream cannot be written after this call.
        try (Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8)) {
            new Gson().toJson(config, writer);
        }
    }
}
