// Stand-in for the Torch SDK's callback of a click's action.
package com.ak.torch.common.base;

public interface ActionCallBack {
}
