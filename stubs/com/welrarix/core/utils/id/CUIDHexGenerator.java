/* Stand-in for the platform's id generator: unique hex ids, prefixed by their table. */
package com.welrarix.core.utils.id;

import java.util.UUID;

public class CUIDHexGenerator {
    private static final CUIDHexGenerator INSTANCE = new CUIDHexGenerator();

    public static CUIDHexGenerator getInstance() {
        return INSTANCE;
    }

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** TABLE-hex, so an id tells its table. */
    public String generate(String tableName) {
        return tableName + "-" + generate();
    }
}
