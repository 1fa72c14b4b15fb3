// Stand-in for the Torch SDK's base of a plug-in module's declaration.
package com.ak.torch.base.config;

public abstract class SdkConfigBase {
    public abstract int getModuleType();

    public abstract String onModuleVersion();
}
