// Stand-in for the Torch SDK's ad id maker.
package com.ak.torch.core.util;

public class AdIdGenerator {
    public static String generate(String key, String salt, int actionType) {
        return key + "_" + salt + "_" + actionType;
    }
}
