// Stand-in for the Torch SDK's holder of an ad request's context.
package com.ak.torch.base.context;

public class AdContextHolder {
    public static class AdContext {
        /** The plug-in network's ad space id. */
        public String adSourceSpaceId;
    }
}
