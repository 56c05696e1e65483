package com.wellebex.message.template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Reads a protocol template: one line per record, "biz:module:record=fieldIdType,...", where
 * Type is a HsFieldItem type letter (i, l, s, q), e.g. "3:3001:0=48s,31l,20030q". Lines starting
 * with '#' are comments.
 */
public class TemplateParser {

    private final String path;

    /** @param path the cached template file (the session's template key) */
    public TemplateParser(String path) {
        this.path = path;
    }

    /** Null when the file is missing, unreadable or malformed. */
    public HashMap<String, HsBiz> parse() {
        if (path == null) {
            return null;
        }
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return parse(reader);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static HashMap<String, HsBiz> parse(Reader source) throws IOException {
        BufferedReader reader = new BufferedReader(source);
        HashMap<String, HsBiz> bizs = new HashMap<>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int equals = line.indexOf('=');
            String[] codes = line.substring(0, equals).split(":");
            HsRecordTemplate template = new HsRecordTemplate();
            for (String field : line.substring(equals + 1).split(",")) {
                field = field.trim();
                if (!field.isEmpty()) {
                    template.setType(Integer.parseInt(field.substring(0, field.length() - 1)),
                            (byte) field.charAt(field.length() - 1));
                }
            }
            HsBiz biz = bizs.get(codes[0].trim());
            if (biz == null) {
                biz = new HsBiz();
                bizs.put(codes[0].trim(), biz);
            }
            biz.addRecordTemplate(Integer.parseInt(codes[1].trim()), Integer.parseInt(codes[2].trim()), template);
        }
        return bizs;
    }
}
