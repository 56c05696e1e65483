package com.wellebex.winner.processor;

import com.wellebex.business.processor.OpenAPIProcessor;
import com.wellebex.common.config.HsConfiguration;

import java.util.Locale;

/**
 * "NativeData" of the open API: the value of an app setting by its key (the run-time settings,
 * then the parameters). Secrets (passwords, MAC codes, tokens) are not handed out.
 */
public class NativeDataAPIProcessor implements OpenAPIProcessor {
    private static final String[] SECRET_PARTS = {"password", "passwd", "maccode", "token", "tokrn", "secret"};

    @Override
    public String process(String key, String param) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        String lower = key.toLowerCase(Locale.ROOT);
        for (String part : SECRET_PARTS) {
            if (lower.contains(part)) {
                return null;
            }
        }
        return HsConfiguration.getInstance().getRuntimeConfig().getConfig(key);
    }
}
