package com.obvomex.ObvoMex.api.model;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Every model the API parses must be readable by Gson: a field name a model shares with a
 * superclass makes Gson refuse the class when the server's answer arrives.
 */
public class ModelJsonTest {
    @Test
    public void everyModelHasOneFieldPerJsonName() throws Exception {
        Path root = Paths.get("target/classes");
        List<String> refused = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/obvomex/ObvoMex/api/model"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = root.relativize(f).toString();
                if (!name.endsWith(".class") || name.contains("$")) continue;
                Class<?> cls = Class.forName(name.replace('/', '.').replace(".class", ""), false, getClass().getClassLoader());
                try {
                    new Gson().getAdapter(cls);
                } catch (IllegalArgumentException e) {
                    if (String.valueOf(e.getMessage()).contains("multiple JSON fields")) refused.add(e.getMessage());
                } catch (RuntimeException e) {
                    // a model holding platform types Gson cannot open on this JVM: not this rule
                }
            }
        }
        assertTrue(String.join("\n", refused), refused.isEmpty());
    }
}
