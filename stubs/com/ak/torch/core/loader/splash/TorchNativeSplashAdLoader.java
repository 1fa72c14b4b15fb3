// Stand-in for the Torch SDK's native splash ad loader (only named by its callers).
package com.ak.torch.core.loader.splash;

public class TorchNativeSplashAdLoader {
}
