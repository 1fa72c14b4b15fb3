/*
 * Supplies the fixed module type code and the version string that this plugin reports to the base
 * SDK configuration.
 */
package com.ak.torch.plgdtsdk;

import com.ak.torch.base.config.SdkConfigBase;

public class GdtSdkConfig extends SdkConfigBase {

    @Override
    public int getModuleType() {
        return 0x10;
    }

    @Override
    public String onModuleVersion() {
        return "5.12.3140";
    }
}
