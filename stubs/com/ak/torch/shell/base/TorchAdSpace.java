// Stand-in for the Torch SDK's ad space (slot) of a request.
package com.ak.torch.shell.base;

public class TorchAdSpace {
    private int adNum = 1;

    public TorchAdSpace(String adSpaceId) {
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public int getAdNum() {
        return adNum;
    }
}
