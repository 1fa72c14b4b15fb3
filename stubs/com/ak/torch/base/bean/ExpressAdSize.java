// Stand-in for the Torch SDK's express ad size (dp; the stand-in's express ads keep their own size).
package com.ak.torch.base.bean;

public class ExpressAdSize {
    public ExpressAdSize(int width, int height) {
    }
}
